/*
 * Exercises calculator documents in a reader test book. setUp rewrites the book's database so its
 * index lists two calculators, then inserts their controls, list items, parameter bindings and
 * JavaScript programs. Each test opens the book once on its module, taps a row, and drives the
 * resulting CalculatorDocumentActivity by typing into edits, choosing from dialogs and reading the
 * HTML an output view was given. Leaving a calculator passes its result code back to the module
 * through returnToModule, and the module's state decides whether the next open works. Several
 * tests check that height and weight carry from one calculator to the next.
 */
package pelsaTra.vReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import pelsaTra.iface.vReader.DocumentId;
import pelsaTra.iface.vReader.NavigationEntry;
import pelsaTra.iface.vReader.NavigationStack;
import pelsaTra.iface.vReader.NoteDatabase;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;
import pelsaTra.vReader.Activities.ModuleActivity;
import pelsaTra.vReader.CalculatorViewController.AbstractView;
import pelsaTra.vReader.CalculatorViewController.CalculatorButtonView;
import pelsaTra.vReader.CalculatorViewController.CalculatorCheckboxView;
import pelsaTra.vReader.CalculatorViewController.CalculatorEditTwoButtonView;
import pelsaTra.vReader.CalculatorViewController.CalculatorEditboxView;
import pelsaTra.vReader.CalculatorViewController.CalculatorWebView;
import pelsaTra.vReader.CalculatorViewController.NumericController;

import zalnorix.medical.views.R;

/**
 * Calculator documents on the reader's test book, which gets two calculators: "BMI" with every
 * kind of control and two outputs, and "Body" with a weight, a height and an output.
 */
@RunWith(RobolectricTestRunner.class)
public class CalculatorDocumentTest {

	/**
	 * Document ids used in the index entry, the document row and every calc table row of the two
	 * calculators.
	 */
	static final int CALC_BMI = 0x07000001, CALC_BODY = 0x07000002;
	/**
	 * Program 1 divides weight by its coefficient and squares the height in metres, as the
	 * calc_param rows bind them; e.g. 70 / 1 / (175 × 1 / 100)² = 22.86, shown by toFixed(1) as
	 * "BMI 22.9".
	 */
	static final String BMI = "'BMI ' + (params[0] / params[1] / Math.pow(params[2] * params[3] / 100, 2)).toFixed(1)";

	private TestBook book;
	private ActivityController<ModuleActivity> module;

	@Before
	public void setUp() throws Exception {
		book = new TestBook(Robolectric.buildActivity(Activity.class).get(), "calc");
		// Clears module 2 and every index entry, then lists BMI at row 0 and Body at row 1, which
		// open(0) and open(1) tap.
		book.sql("DELETE FROM module WHERE module_id=2").sql("DELETE FROM index_entry")
				.sql("INSERT INTO index_entry VALUES (1, 0, 'BMI', ?), (1, 1, 'Body', ?)", CALC_BMI, CALC_BODY)
				.sql("INSERT INTO document VALUES (?, 'bmi', 'BMI', NULL), (?, 'body', 'Body', NULL)", CALC_BMI, CALC_BODY);
		// Every control ends its line (flag 16). Types: 1 label, 2 checkbox, 3 number, 4 text,
		// 5 height, 6 weight, 7 list, 8 date, 9 time, 10 output.
		control(CALC_BMI, 0, 1, 16, null, "text", "Body mass index");
		control(CALC_BMI, 1, 6, 16, "Weight", "units", 1);
		control(CALC_BMI, 2, 5, 16 | 256, "Height", "units", 1);
		control(CALC_BMI, 3, 7, 16, "Sex", "selected", 0);
		control(CALC_BMI, 4, 3, 16, "Age", "value", null);
		control(CALC_BMI, 5, 8, 16, "Date", "value", null);
		control(CALC_BMI, 6, 9, 16, "Time", "value", null);
		control(CALC_BMI, 7, 2, 16, "Smoker", "value", null);
		control(CALC_BMI, 8, 4, 16 | 32, "Name", "value", null);
		// The two outputs name calc_program 1 and 2 through the function column.
		control(CALC_BMI, 9, 10, 16, null, "function", 1);
		control(CALC_BMI, 10, 10, 16, null, "function", 2);
		// List items for the Sex control: Male with value 1 and Female with 0.9, which scale the
		// age in program 2.
		book.sql("INSERT INTO calc_listitem VALUES (?, 0, 3, 0, 'Male', 1), (?, 0, 3, 1, 'Female', 0.9)", CALC_BMI, CALC_BMI)
				.sql("INSERT INTO calc_param VALUES (?, 0, 9, 0, 0, 1, 0, 0), (?, 0, 9, 1, 0, 1, 0, 2), (?, 0, 9, 2, 0, 2, 0, 0),"
						+ " (?, 0, 9, 3, 0, 2, 0, 2), (?, 0, 10, 0, 0, 4, 0, 0), (?, 0, 10, 1, 0, 3, 0, 0), (?, 0, 10, 2, 0, 7, 1, 0),"
						+ " (?, 0, 10, 3, 0, 3, 2, 0), (?, 0, 10, 4, 0, 8, 2, 0)",
						CALC_BMI, CALC_BMI, CALC_BMI, CALC_BMI, CALC_BMI, CALC_BMI, CALC_BMI, CALC_BMI, CALC_BMI)
				.sql("INSERT INTO calc_program VALUES (1, ?), (2, ?)", BMI,
						"params[4] + ' (' + params[3] + '): score ' + (params[0] * params[1] + (params[2] ? 10 : 0))");
		// Body has its own weight and height at positions 0 and 1 and one output that reuses
		// program 1.
		control(CALC_BODY, 0, 6, 16, "Weight", "units", 1);
		control(CALC_BODY, 1, 5, 16, "Height", "units", 1);
		control(CALC_BODY, 2, 10, 16, null, "function", 1);
		book.sql("INSERT INTO calc_param VALUES (?, 0, 2, 0, 0, 0, 0, 0), (?, 0, 2, 1, 0, 0, 0, 2), (?, 0, 2, 2, 0, 1, 0, 0),"
				+ " (?, 0, 2, 3, 0, 1, 0, 2)", CALC_BODY, CALC_BODY, CALC_BODY, CALC_BODY);
	}

	/** A control on page 0, with a left label taking 40% when label is set. */
	private void control(int doc, int position, int type, int flags, String label, String column, Object value) {
		// The value goes into the column the caller names, so each type fills its own field; a
		// null label gives lwidth 0.
		book.sql("INSERT INTO calc_control (document_id, page, position, type, lwidth, flags, llabel, " + column
				+ ") VALUES (?, 0, ?, ?, ?, ?, ?, ?)", doc, position, type, label == null ? 0 : 40, flags, label, value);
	}

	/** Opens the book on its module (first time only) and taps the calculator at that row. */
	private CalculatorDocumentActivity open(int row) throws Exception {
		// The module is kept across calls, so later opens tap the same module that earlier
		// calculators returned to.
		if (module == null)
			module = Robolectric.buildActivity(ModuleActivity.class, shadowOf(book.open()).getNextStartedActivity()).setup();
		shadowOf(TestBook.waitForIndex(module.get())).performItemClick(row);
		// Pausing and stopping the module mirrors it going behind the calculator; returnToModule
		// restarts it.
		module.pause().stop();
		return TestBook.next(module.get());
	}

	/** Hands the finished calculator's result to the module, which comes back unless it leaves too. */
	private void returnToModule(CalculatorDocumentActivity calc) {
		assertTrue(calc.isFinishing());
		// Delivers the calculator's result code as an activity result; the module then decides
		// whether to finish.
		shadowOf(module.get()).receiveResult(new Intent(module.get(), CalculatorDocumentActivity.class), shadowOf(calc).getResultCode(), null);
		// Only a module still running is brought back to the front.
		if (!module.get().isFinishing())
			module.restart().resume();
	}

	private static AbstractView view(CalculatorDocumentActivity calc, int index) {
		return calc.controlAtIndexOnPage(index, 0).view.view;
	}

	private static EditText edit(CalculatorDocumentActivity calc, int index) {
		AbstractView v = view(calc, index);
		// Weight and height use two-button edits and the other fields use plain edit boxes; any
		// other view fails the cast.
		return v instanceof CalculatorEditTwoButtonView ? ((CalculatorEditTwoButtonView) v).edit : ((CalculatorEditboxView) v).edit;
	}

	/** Types text into an edit box and presses Done. */
	private static void type(CalculatorDocumentActivity calc, int index, String text) {
		edit(calc, index).setText(text);
		// Pressing Done after setText is the step these tests use to commit a value and trigger
		// recomputation.
		edit(calc, index).onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	private static void choose(Button button, int item) {
		button.performClick();
		// Picks the item from the latest alert dialog, which is the list that the button click
		// opened.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** The HTML body an output box shows, "" when nothing was computed yet. */
	private static String output(CalculatorDocumentActivity calc, int index) {
		ShadowWebView.LoadDataWithBaseURL data = shadowOf(((CalculatorWebView) view(calc, index)).view).getLastLoadDataWithBaseURL();
		// Keeps only the text between the body tags, with (?s) letting . match newlines; e.g.
		// "<html><body>BMI 22.9</body></html>" gives "BMI 22.9".
		return data == null ? "" : data.data.replaceAll("(?s).*<body[^>]*>(.*)</body>.*", "$1");
	}

	private static Dialog clearDialog(CalculatorDocumentActivity calc) {
		calc.findViewById(R.id.ImageButtonClear).performClick();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void formLaysOutItsControls() throws Exception {
		CalculatorDocumentActivity calc = open(0);
		assertEquals("Pocket Guide\nBMI", ((TextView) calc.findViewById(R.id.TextView01_TitleBar)).getText().toString());
		AbsoluteLayout form = calc.contentView;
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < form.getChildCount(); i++)
			if (form.getChildAt(i) instanceof TextView)
				texts.add(((TextView) form.getChildAt(i)).getText().toString());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Body mass index", "Weight", "kg", "Height", "cm", "Sex", "Male",
				"Age", "Date", "Time", "Smoker", "Name")));
		assertTrue(view(calc, 7) instanceof CalculatorCheckboxView);
		assertTrue(view(calc, 9) instanceof CalculatorWebView && view(calc, 10) instanceof CalculatorWebView);
		// The date button shows text before any date is picked.
		assertFalse(((CalculatorButtonView) view(calc, 5)).but.getText().toString().isEmpty());

		// One row each, the inputs after their 40% labels.
		for (int row = 1; row <= 2; row++) {
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) edit(calc, row).getLayoutParams();
			// Row r sits at r × rowHeight plus 2, so the weight edit in row 1 has y = rowHeight +
			// 2.
			assertEquals(row * calc.rowHeight + 2, lp.y);
			// x is the border plus the 40% of the width taken by the label.
			assertEquals(calc.border + calc.width * 40 / 100, lp.x);
		}
		// The height offers metres (flag 256), the weight no grams.
		((CalculatorEditTwoButtonView) view(calc, 2)).buttonFirst.performClick();
		assertEquals(3, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
		((CalculatorEditTwoButtonView) view(calc, 1)).buttonFirst.performClick();
		assertEquals(2, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
	}

	@Test
	public void changingAnInputRecomputesTheOutputsThatReadIt() throws Exception {
		CalculatorDocumentActivity calc = open(0);
		assertEquals("", output(calc, 9));
		// Weight alone is not enough for the BMI program, so the output stays empty until height
		// arrives.
		type(calc, 1, "70");
		assertEquals("", output(calc, 9));
		type(calc, 2, "175");
		assertEquals("BMI 22.9", output(calc, 9));
		// In pounds the program divides by the unit coefficient.
		choose(((CalculatorEditTwoButtonView) view(calc, 1)).buttonFirst, 0);
		// 70 in pounds divided by a coefficient near 2.2 gives about 31.8 kg, hence "BMI 10.4";
		// 154 lb gives 22.9 again.
		assertEquals("BMI 10.4", output(calc, 9));
		type(calc, 1, "154");
		assertEquals("BMI 22.9", output(calc, 9));
		// An empty or invalid required input leaves the output as it was.
		type(calc, 2, "");
		type(calc, 1, "180");
		assertEquals("BMI 22.9", output(calc, 9));

		assertEquals("", output(calc, 10));
		type(calc, 4, "40");
		// Name is empty and sex defaults to Male (1): 40 × 1 + 0 = 40.
		assertEquals(" (Male): score 40", output(calc, 10));
		type(calc, 8, "Anna");
		choose(((CalculatorButtonView) view(calc, 3)).but, 1);
		// Female is 0.9: 40 × 0.9 = 36.
		assertEquals("Anna (Female): score 36", output(calc, 10));
		((CalculatorCheckboxView) view(calc, 7)).check.setChecked(true);
		// Smoker adds 10: 36 + 10 = 46; output 9 does not read the checkbox and stays as it was.
		assertEquals("Anna (Female): score 46", output(calc, 10));
		assertEquals("BMI 22.9", output(calc, 9));
	}

	@Test
	public void clearDialogAndHeightAndWeightCarriedToTheNextCalculator() throws Exception {
		CalculatorDocumentActivity calc = open(0);
		type(calc, 1, "70");
		type(calc, 2, "175");
		type(calc, 4, "40");
		Dialog dialog = clearDialog(calc);
		assertEquals("Clear all values in Pocket Guide", ((Button) dialog.findViewById(R.id.dialog_Button_all_clear)).getText().toString());
		// Cancel closes the dialog and leaves every value in place.
		dialog.findViewById(R.id.dialog_Button_cansel).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("70 175 40", edit(calc, 1).getText() + " " + edit(calc, 2).getText() + " " + edit(calc, 4).getText());

		// "This" clear empties the current calculator's fields.
		clearDialog(calc).findViewById(R.id.dialog_Button_this_clear).performClick();
		assertEquals("  ", edit(calc, 1).getText() + " " + edit(calc, 2).getText() + " " + edit(calc, 4).getText());

		// Clear this keeps the height and weight for the next calculator.
		calc.onBackPressed();
		returnToModule(calc);
		CalculatorDocumentActivity body = open(1);
		// Body shows the carried 70 and 175, and its copy of program 1 gives the same 22.9.
		assertEquals("70 175", edit(body, 0).getText() + " " + edit(body, 1).getText());
		assertEquals("BMI 22.9", output(body, 2));

		// Clear all drops them.
		clearDialog(body).findViewById(R.id.dialog_Button_all_clear).performClick();
		assertEquals(" ", edit(body, 0).getText() + " " + edit(body, 1).getText());
		body.onBackPressed();
		returnToModule(body);
		calc = open(0);
		// After "all" clear, BMI opens with empty weight and height and no output.
		assertEquals(" ", edit(calc, 1).getText() + " " + edit(calc, 2).getText());
		assertEquals("", output(calc, 9));
	}

	@Test
	public void noteIsKeptAndIndexAndLibraryLeave() throws Exception {
		CalculatorDocumentActivity calc = open(0);
		View notes = calc.findViewById(R.id.ImageButtonNotes);
		assertEquals(View.VISIBLE, ((View) notes.getParent()).getVisibility());
		notes.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.EditTextNote)).setText("Recheck in 3 months");
		dialog.findViewById(R.id.ButtonNoteCustomDialogOk).performClick();
		// The note is stored under the calculator's document id.
		assertEquals("Recheck in 3 months", NoteDatabase.getNote(new DocumentId(CALC_BMI)));

		// Index finishes the calculator but keeps the module, which is again on top of the
		// navigation stack.
		calc.findViewById(R.id.ImageButtonIndex).performClick();
		returnToModule(calc);
		assertFalse(module.get().isFinishing());
		assertEquals(NavigationEntry.EntryType.etModule, NavigationStack.GetInstance().Current().getType());

		calc = open(0);
		calc.findViewById(R.id.ImageButtonNotes).performClick();
		assertEquals("Recheck in 3 months", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.EditTextNote)).getText().toString());
		// Library finishes the calculator, and the module finishes after it.
		calc.findViewById(R.id.ImageButtonLibrary).performClick();
		returnToModule(calc);
		assertTrue(module.get().isFinishing());
	}

	/**
	 * Eighths count in inches and ounces in pounds, not in other units, and the next calculator
	 * shows the typed value beside them; a control of unknown type is passed over.
	 */
	@Test
	public void inchesAddTheirEighthsAndPoundsTheirOunces() throws Exception {
		// A control of type 0 is added to Body at position 3; the form must still open.
		control(CALC_BODY, 3, 0, 16, null, "value", null);
		CalculatorDocumentActivity body = open(1);
		CalculatorEditTwoButtonView weight = (CalculatorEditTwoButtonView) view(body, 0), height = (CalculatorEditTwoButtonView) view(body, 1);
		type(body, 0, "70");
		// Inches (item 0): 69 plus 4 eighths is 69.5 in, about 176.5 cm, so 70 / 1.765² gives
		// 22.5.
		choose(height.buttonFirst, 0);
		type(body, 1, "69");
		choose(height.buttonSecond, 4);
		assertEquals("BMI 22.5", output(body, 2));
		choose(height.buttonFirst, 1);
		type(body, 1, "175");
		assertEquals("BMI 22.9", output(body, 2));
		choose(weight.buttonFirst, 0);
		type(body, 0, "154");
		// Pounds: 154 lb plus 15 oz is about 154.94 lb, about 70.3 kg, so the BMI becomes 23.0.
		choose(weight.buttonSecond, 15);
		assertEquals("BMI 23.0", output(body, 2));

		body.onBackPressed();
		returnToModule(body);
		CalculatorDocumentActivity calc = open(0);
		// The BMI calculator takes over the pound unit and shows the 15 oz beside 154.
		assertEquals("154 15 oz", edit(calc, 1).getText() + " " + ((CalculatorEditTwoButtonView) view(calc, 1)).buttonSecond.getText());
		assertEquals("BMI 23.0", output(calc, 9));
		// Switching back to kg and typing 70 returns BMI 22.9.
		choose(((CalculatorEditTwoButtonView) view(calc, 1)).buttonFirst, 1);
		type(calc, 1, "70");
		assertEquals("BMI 22.9", output(calc, 9));
	}

	/** With a decimal comma in the locale, a default and a carried value still read back as shown. */
	@Test
	public void valuesShownReadBackInACommaLocale() throws Exception {
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			// Gives the Age control the default 40.5.
			book.sql("UPDATE calc_control SET flags=80, value=40.5 WHERE document_id=? AND position=4", CALC_BMI);
			CalculatorDocumentActivity calc = open(0);
			assertEquals("40.5", edit(calc, 4).getText().toString());
			edit(calc, 4).onEditorAction(EditorInfo.IME_ACTION_DONE);
			((CalculatorCheckboxView) view(calc, 7)).check.setChecked(true);
			// 40.5 × 1 + 10 = 50.5, so the default was read back as 40.5 despite the comma locale.
			assertEquals(" (Male): score 50.5", output(calc, 10));
			type(calc, 1, "70.5");
			type(calc, 2, "175.5");
			calc.onBackPressed();
			returnToModule(calc);
			CalculatorDocumentActivity body = open(1);
			assertEquals("70.5 175.5", edit(body, 0).getText() + " " + edit(body, 1).getText());
			// 70.5 / 1.755² = 22.89, shown as 22.9.
			assertEquals("BMI 22.9", output(body, 2));
		} finally {
			Locale.setDefault(locale);
		}
	}

	/** In a zone with summer time, a summer date counts whole days and a picked time shows as picked. */
	@Test
	public void pickedDateAndTimeHoldInSummerTime() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		try {
			CalculatorDocumentActivity calc = open(0);
			((CalculatorButtonView) view(calc, 5)).but.performClick();
			DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
			// Months are zero-based, so 6 is July and the date is 1 July 2024.
			date.updateDate(2024, 6, 1);
			date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// The stored value counts whole days since 1 January 1904 and is compared as a long.
			assertEquals(ChronoUnit.DAYS.between(LocalDate.of(1904, 1, 1), LocalDate.of(2024, 7, 1)),
					(long) ((NumericController) calc.controlAtIndexOnPage(5, 0)).value_);
			Button button = ((CalculatorButtonView) view(calc, 6)).but;
			button.performClick();
			TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
			time.updateTime(14, 37);
			time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// 14:37 is shown in the 12-hour format.
			assertEquals("2:37 PM", button.getText().toString());
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
