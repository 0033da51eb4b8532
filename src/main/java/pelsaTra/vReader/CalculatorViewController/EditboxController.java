/*
 * Binds a numeric edit field to value_. The text is parsed when the field loses focus or when an
 * editor action fires. The document's flags decide the starting value and whether an empty field
 * counts as valid.
 */
package pelsaTra.vReader.CalculatorViewController;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;

public class EditboxController extends EditableNumericController {
	public EditboxController(final CalculatorDocumentActivity main, CalculatorDocument.Control control) {
		super(main, control);
		view=new ControlView(main, new CalculatorEditboxView(main,control));
		eb=(CalculatorDocument.Editbox)control;
		// Must run after view and eb are assigned, because it reads eb's flags and writes into the
		// edit field.
		setDefaultValue();
		((CalculatorEditboxView)view.view).edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) renderValue();
		}});
		((CalculatorEditboxView)view.view).edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				renderValue();
				// Returning false lets the default editor action go on after parsing.
				return false;
			}
		});
	}
	
	@Override
	public void setDefaultValue(){
		valid_when_empty_=(eb.GetFlags() & CalculatorDocument.ControlFlags.cfValidWhenEmpty.i) != 0;
		if ((eb.GetFlags() & CalculatorDocument.ControlFlags.cfHasValue.i)!=0){
			empty_=false;
			valid_ = true;
			value_=eb.GetValue();
			((CalculatorEditboxView)view.view).edit.setText(editText(value_));
		} else { 
			empty_=true;
			valid_=valid_when_empty_;
			((CalculatorEditboxView)view.view).edit.setText("");
		}
	}
	
	private void renderValue(){
		try {
			// Any text that does not parse, an empty field included, lands in the catch. There
			// value_ becomes 0 and validity follows the valid-when-empty flag.
			value_ = Double.valueOf(((CalculatorEditboxView)view.view).edit.getText().toString());
			valid_=true;
			empty_=false;
		} catch (NumberFormatException e){
			value_ = 0;
			empty_=true;
			valid_ = valid_when_empty_;
		}
		// Observers are told only about valid values, so they are not notified when an entry turns
		// invalid.
		if (valid_)	notifyObservers();
	}
	
	
	private CalculatorDocument.Editbox eb;
}
