/*
 * Lays out one calculator control as a decimal-number EditText followed by two fixed-width buttons
 * on the same row, all added to the activity's contentView. layoutWithViewController splits the
 * control's width so the edit box takes whatever remains after the buttons and spacers. moveBy
 * shifts all three views together.
 */
package pelsaTra.vReader_7.zalnorix.vReader.CalculatorViewController;

import android.graphics.Color;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;

import pelsaTra.vReader_7.iface.vReader.CalculatorDocument;
import pelsaTra.vReader_7.zalnorix.vReader.Activities.CalculatorDocumentActivity;

import zalnorix.medical.views.R;

public class CalculatorEditTwoButtonView extends AbstractView {
	public EditText edit;
	public Button buttonFirst;
	public Button buttonSecond;

	public CalculatorEditTwoButtonView(final CalculatorDocumentActivity main, final CalculatorDocument.Control control) {
		super(main, control);

		edit = new EditText(main);
		// A numeric keyboard with a decimal point and a Done action, since the box takes numeric
		// input.
		edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		edit.setTextColor(Color.BLACK);
		edit.setTextSize(14);

		// The two buttons differ only in text size, 16 versus 11.
		buttonFirst = new Button(main);
		buttonFirst.setTextColor(Color.BLACK);
		buttonFirst.setTextSize(16);
		buttonFirst.setPadding(0, 0, 0, 0);
		buttonFirst.setBackgroundResource(R.drawable.vreader_button_selector);

		buttonSecond = new Button(main);
		buttonSecond.setTextColor(Color.BLACK);
		buttonSecond.setTextSize(11);
		buttonSecond.setPadding(0, 0, 0, 0);
		buttonSecond.setBackgroundResource(R.drawable.vreader_button_selector);

		main.contentView.addView(edit);
		main.contentView.addView(buttonFirst);
		main.contentView.addView(buttonSecond);
	}

	public void layoutWithViewController(final CalculatorDocumentActivity main) {
		int fullwidth = control.GetWidth() * main.width / 100;
		int left = fullwidth * control.GetLWidth() / 100;
		int right = fullwidth * control.GetRWidth() / 100;
		int width = fullwidth - (left + right);
		int buttonFirstWidth = 54;
		int buttonSecondWidth = 50;
		int spacerWidth = 1;
		// The edit box gets the remainder: with a width of 300 it is 300 - 54 - 50 - 1 - 1 = 194.
		int editWidth = width - buttonFirstWidth - buttonSecondWidth - spacerWidth - spacerWidth;
		AbsoluteLayout.LayoutParams edit_param = new AbsoluteLayout.LayoutParams(editWidth, main.rowHeight * control.GetHeight() - 4, 
				main.cursor.x + left, main.cursor.y + 2);
		edit.setLayoutParams(edit_param);

		// The first button starts one spacer after the edit box, at cursor.x + left + 194 + 1 in
		// the example; like the second button, it is 4 pixels shorter than the edit box.
		AbsoluteLayout.LayoutParams but_param = new AbsoluteLayout.LayoutParams(buttonFirstWidth, main.rowHeight * control.GetHeight() - 8, 
				main.cursor.x + left + editWidth + spacerWidth, main.cursor.y + 2);
		buttonFirst.setLayoutParams(but_param);

		// The second button follows the first after another spacer, at left + 194 + 54 + 2 = left
		// + 250, so it ends exactly at left + width.
		AbsoluteLayout.LayoutParams b2_param = new AbsoluteLayout.LayoutParams(buttonSecondWidth, main.rowHeight * control.GetHeight() - 8, 
				main.cursor.x + left + editWidth + buttonFirstWidth + spacerWidth + spacerWidth, main.cursor.y + 2);
		buttonSecond.setLayoutParams(b2_param);
	}

	public void moveBy(int x, int y) {
		// All three params are shifted by the same offset so the row keeps its internal spacing;
		// each must already have been set by layoutWithViewController.
		AbsoluteLayout.LayoutParams edit_param = (AbsoluteLayout.LayoutParams) edit.getLayoutParams();
		edit_param.x += x;
		edit_param.y += y;

		AbsoluteLayout.LayoutParams but_param = (AbsoluteLayout.LayoutParams) buttonFirst.getLayoutParams();
		but_param.x += x;
		but_param.y += y;

		AbsoluteLayout.LayoutParams b2_param = (AbsoluteLayout.LayoutParams) buttonSecond.getLayoutParams();
		b2_param.x += x;
		b2_param.y += y;
	}
}
