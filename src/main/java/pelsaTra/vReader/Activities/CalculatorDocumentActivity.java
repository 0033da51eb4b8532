/*
 * Builds a calculator screen from the document on top of the navigation stack and hosts the
 * toolbar actions for notes, clearing, index and library. onCreate loads the document, sets the
 * layout fields and then calls setControls, which makes one controller per document control in a
 * single flat list in page order and afterwards wires output controllers to their subjects. The
 * public layout fields (width, rowHeight, checkboxSide, cursor, rowCount) are shared with the
 * controllers, which receive this activity. setDisplayProperty resets those fields, and
 * handleNewline moves the cursor down one row. The two clear actions reset the controllers, and
 * only the full clear also resets the shared default height and weight.
 */
package pelsaTra.vReader.Activities;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.Vector;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.iface.vReader.DocumentId;
import pelsaTra.iface.vReader.DocumentNavigationEntry;
import pelsaTra.iface.vReader.NavigationStack;
import pelsaTra.iface.vReader.NoteDatabase;
import pelsaTra.vReader.CalculatorViewController.AbstractController;
import pelsaTra.vReader.CalculatorViewController.CheckboxController;
import pelsaTra.vReader.CalculatorViewController.DateboxController;
import pelsaTra.vReader.CalculatorViewController.EditboxController;
import pelsaTra.vReader.CalculatorViewController.HeightboxController;
import pelsaTra.vReader.CalculatorViewController.ImprovedEditboxController;
import pelsaTra.vReader.CalculatorViewController.LabelController;
import pelsaTra.vReader.CalculatorViewController.ListboxController;
import pelsaTra.vReader.CalculatorViewController.OutputController;
import pelsaTra.vReader.CalculatorViewController.TimeboxController;
import pelsaTra.vReader.CalculatorViewController.WeightboxController;
import pelsaTra.vReader.PelsaTraReader;

import zalnorix.medical.views.R;

public class CalculatorDocumentActivity extends StackPopActivity {
	/**
	 * Left x offset that the cursor goes back to on every new row, in handleNewline and in
	 * setDisplayProperty.
	 */
	public final int border = 2;
	/**
	 * Row height in pixels: setDisplayProperty sets it back to 40 and scales it by screen density,
	 * so a density of 1.5 gives (int)(40*1.5+0.5) = 60.
	 */
	public int rowHeight = 40;
	public int checkboxSide = 40;
	public AbsoluteLayout contentView;
	public int width = 0;
	/**
	 * Position for the next control; each handleNewline moves it down by one rowHeight.
	 */
	public Point cursor = new Point(border, 0);
	public int rowCount = 0;
	/**
	 * One entry per document control across all pages in page order, null where the control type
	 * is undefined.
	 */
	private Vector<AbstractController> controls_ = new Vector<AbstractController>();
	public CalculatorDocument doc;
	
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vreader_calculatordocumentactivity);
		
		// The screen needs a current navigation entry, so without one it closes before reading any
		// document.
		if (NavigationStack.GetInstance().Current() == null){
			finish();
			return;
		}
		
		ImageView noteButton = (ImageView)findViewById(R.id.ImageButtonNotes);
		ImageView clearButton = (ImageView)findViewById(R.id.ImageButtonClear);
		ImageView indexButton = (ImageView)findViewById(R.id.ImageButtonIndex);
		ImageView libbutton = (ImageView)findViewById(R.id.ImageButtonLibrary);
		contentView = (AbsoluteLayout)findViewById(R.id.AbsoluteLayout01_CalculatorDocument);

		// Runs before setControls so the layout fields already hold scaled values when the
		// controllers are built with this activity.
		setDisplayProperty();
		// The cast requires the top entry to be a DocumentNavigationEntry and throws
		// ClassCastException otherwise.
		DocumentNavigationEntry entry = ((DocumentNavigationEntry)NavigationStack.GetInstance().Current()); // Non Null
		DocumentId document_id = entry.document_id_;
		doc = new CalculatorDocument(document_id);
		doc.calcRefCount();
		
		setControls();
		
		setTitle(doc.title());
		
		clearButton.setOnClickListener( clearClickListener );
		// When this document is the only entry on the stack, the parent views of the index and
		// notes buttons are hidden.
		if (NavigationStack.GetInstance().Size() == 1){
			((View)indexButton.getParent()).setVisibility(View.GONE);
			((View)noteButton.getParent()).setVisibility(View.GONE);
		}
		
		indexButton.setOnClickListener(new OnClickListener() {
		    public void onClick(View v) {
		    	navigateToTop();
		    }
		  });
		
		noteButton.setOnClickListener( noteClickListener );
		libbutton.setOnClickListener( libClickListener );
	}
	
	@Override public void onStart() {
		super.onStart();
		// Runs each time the screen becomes visible, so the icon follows notes changed elsewhere;
		// a stored note equal to "" selects the empty-notes icon.
		if (NoteDatabase.getNote(doc.documentId()).equals(""))
			((ImageView) findViewById(R.id.ImageButtonNotes))
					.setImageResource(R.drawable.vreader_empty_notes_selector);
		else
			((ImageView) findViewById(R.id.ImageButtonNotes))
					.setImageResource(R.drawable.vreader_full_notes_selector);
	}
	
	private void setControls(){
		int pageCount =  doc.formpageCount();
		// Replaces the list, so calling this again drops the earlier controllers.
		controls_ = new Vector<AbstractController>();
		for (int i = 0; i < pageCount; i++){
			CalculatorDocument.Formpage formPage = doc.formpageAtIndex(i);
			int numControls = formPage.controlCount();
			for (int j = 0; j < numControls; j++){
				CalculatorDocument.Control control = formPage.controlAtIndex(j);
				AbstractController c = null;
				switch (control.GetType()){
				case ctListbox: c = new ListboxController(this, control); break;
				case ctEditbox: c = new EditboxController(this, control); break;
				case ctWeightbox: c = new WeightboxController(this, control); break;
				case ctHeightbox: c = new HeightboxController(this, control); break;
				case ctDatebox: c = new DateboxController(this, control); break;
				case ctTimebox: c = new TimeboxController(this, control); break;
				case ctCheckbox: c = new CheckboxController(this, control); break;
				case ctLabelbox: c = new LabelController(this, control); break;
				case ctOutputbox: c = new OutputController(this, control); break;
				case ctImprovedEditbox: c = new ImprovedEditboxController(this, control); break;
				case ctUndefined: c = null; break;
				}
				// A control of undefined type keeps its place as null, so the indexes of the
				// controls after it stay right; the loops below pass it over.
				controls_.add(c);
			}
		}
		// Set subjects for OutputControllers
		for (int j = 0; j < controls_.size(); j++){
			// With page 0 this is the same as controls_.get(j).
			AbstractController control = controlAtIndexOnPage(j, 0);
			// The cast relies on only OutputController instances having isOutput set.
			if (control != null && control.isOutput){
				OutputController oc = ((OutputController) control);
				oc.attachSubjects(this);
				// Called once right after attaching, before any input has changed.
				oc.subjectChanged();
			}
		}
	}
	
	@Override public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Layout fields are reset for the new display width and density before every controller
		// redraws.
		setDisplayProperty();
		redrawView();
	}
	
	private void redrawView() {
		if ( controls_ != null){
			for (int i = 0; i < controls_.size(); i++){
				if (controls_.get(i) != null)
					controls_.get(i).redrawControllerView(this);
			}
		}
	}
	
	private void clearControls() {
		// Also resets the shared default height and weight, which clearJustControls leaves
		// untouched.
		PelsaTraReader.getInstance().SetDefaultHeight(null);
		PelsaTraReader.getInstance().SetDefaultWeight(null);
		if ( controls_ != null){
			for (int i = 0; i <controls_.size(); i++){
				if (controls_.get(i) != null) {
					// Each controller is set to its default and redrawn at once.
					controls_.get(i).setDefaultValue();
					controls_.get(i).redrawControllerView(this);
				}
			}
		}

	}
	
	/**
	 * Resets every controller through both setDefaultValue overloads; the shared default height
	 * and weight keep their values.
	 */
	private void clearJustControls() {
		if ( controls_ != null){
			for (int i = 0; i <controls_.size(); i++){
				if (controls_.get(i) != null) {
					controls_.get(i).setDefaultValue();
					controls_.get(i).setDefaultValue(true);
				}
			}
		}
	}

	/**
	 * rowHeight and checkboxSide are set back to 40 before scaling, so repeated calls after
	 * rotation do not compound, e.g. density 2 gives 80 every time rather than 80 then 160.
	 */
	private void setDisplayProperty() {
		width = getWindowManager().getDefaultDisplay().getWidth();
		rowHeight = 40;
		rowCount = 0;
		checkboxSide = 40;
		cursor = new Point(border, 0);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		rowHeight = (int)(rowHeight * dm.density + 0.5f);
		checkboxSide = (int)(checkboxSide * dm.density + 0.5f);
	}

	/**
	 * Starts a new row: with rowHeight 60 and the cursor at y 0, three calls leave y at 180 and
	 * rowCount at 3.
	 */
	public void handleNewline() {
		cursor.x = border;
		cursor.y += rowHeight;
		rowCount++;
	}
	
	View.OnClickListener libClickListener = new View.OnClickListener() {
		@Override public void onClick(View v) {
			exitComponent();
		}
	};
	
	/**
	 * Opens a note dialog filled with the stored note; OK saves or deletes it and updates the
	 * icon, and Close dismisses without saving.
	 */
	View.OnClickListener noteClickListener = new View.OnClickListener() {
		@Override public void onClick(View v) {
			final Dialog dialogBox = new Dialog(CalculatorDocumentActivity.this);
			dialogBox.setContentView(R.layout.vreader_alert_note_layout);
			dialogBox.setTitle(R.string.dialog_title_note);
			dialogBox.setCancelable(true);
			final EditText descriptionView = ((EditText) dialogBox
					.findViewById(R.id.EditTextNote));

			descriptionView.setText(NoteDatabase.getNote(doc.documentId()));
			Button okButton = (Button) dialogBox
					.findViewById(R.id.ButtonNoteCustomDialogOk);
			okButton.setOnClickListener(new OnClickListener() {
						@Override public void onClick(View v) {
							String text = descriptionView.getText().toString();
							// Non-empty text is stored and shows the full-notes icon; empty text
							// deletes the note and shows the empty-notes icon.
							if (text.length() > 0) {
								NoteDatabase.setNote(doc.documentId(), text);
								((ImageView) findViewById(R.id.ImageButtonNotes))
										.setImageResource(R.drawable.vreader_full_notes_selector);

							} else {
								NoteDatabase.deleteNote(doc.documentId());
								((ImageView) findViewById(R.id.ImageButtonNotes))
										.setImageResource(R.drawable.vreader_empty_notes_selector);

							}

							dialogBox.dismiss();
						}

					});
			Button button = ((Button) dialogBox.findViewById(R.id.customCloseButtonNote));
			button.setOnClickListener(new OnClickListener() {
				@Override public void onClick(View v) {
					dialogBox.dismiss();
				}
			});
			dialogBox.show();
		}
	};
	
	/**
	 * Offers three choices: clear all, whose label ends with the book name, clear this, or cancel.
	 */
	View.OnClickListener  clearClickListener = new View.OnClickListener() {
		@Override public void onClick(View v) {
			final Dialog dialog = new Dialog(CalculatorDocumentActivity.this, R.style.DialogStyle);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.vreader_clear_dialog);
			Button dialog_all_clear = (Button) dialog.findViewById(R.id.dialog_Button_all_clear);
			Button dialog_this_clear = (Button) dialog.findViewById(R.id.dialog_Button_this_clear);
			Button dialog_cancel = (Button) dialog.findViewById(R.id.dialog_Button_cansel);
			
			dialog_all_clear.setText(CalculatorDocumentActivity.this.getString(R.string.dialog_clear_all) + " " + PelsaTraReader.getInstance().bookName_);
			
			dialog_all_clear.setOnClickListener(new OnClickListener() {
				@Override public void onClick(View v) {
					// Also resets the shared default height and weight, unlike the clear-this
					// choice.
					CalculatorDocumentActivity.this.clearControls();
					dialog.dismiss();
				}
			});
			dialog_this_clear.setOnClickListener(new OnClickListener() {
				@Override public void onClick(View v) {
					CalculatorDocumentActivity.this.clearJustControls();
					dialog.dismiss();
					
				}
			});
			dialog_cancel.setOnClickListener(new OnClickListener() {
				@Override public void onClick(View v) {
					dialog.dismiss();				
				}
			});
			dialog.show();
		}
	};
	
	public int controlCount() {
		return controls_.size();
	}
	
	/**
	 * Turns a page-relative index into a flat index by adding the control counts of all earlier
	 * pages, e.g. pages of 3 and 5 controls with index 2 on page 1 give 2+3 = 5; an index out of
	 * range makes Vector.get throw ArrayIndexOutOfBoundsException.
	 */
	public AbstractController controlAtIndexOnPage(int index, int page) {
		for (int p = 0; p < page; p++)
			index += doc.formpageAtIndex(p).controlCount();
		return controls_.get(index);
	}

	public void updateControls() {

		for (AbstractController control : controls_) {
			if (control == null)
				continue;
			// Exact class match, not instanceof, so only HeightboxController and
			// WeightboxController instances themselves re-render, and subclasses are skipped.
			if (control.getClass().equals(HeightboxController.class)) {
				HeightboxController con = (HeightboxController) control;
				con.renderValue();
			} else if (control.getClass().equals(WeightboxController.class)) {
				WeightboxController con = (WeightboxController) control;
				con.renderValue();
			}

		}
	}
}
