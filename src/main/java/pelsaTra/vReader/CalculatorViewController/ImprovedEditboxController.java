/*
 * Builds a text edit field for an ImprovedEditbox control and sets value_, empty_ and valid_ from
 * the control's flags and initial value. It reads the text again whenever the field loses focus or
 * an editor action fires, and each read updates the empty and valid state before observers may be
 * notified.
 */
package pelsaTra.vReader.CalculatorViewController;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;

/**
 * Free-text edit field; value_ is the raw string with no parsing.
 */
public class ImprovedEditboxController extends EditStringController {
	public ImprovedEditboxController(final CalculatorDocumentActivity main,final CalculatorDocument.Control control) {
		super(main, control);
		// The view must exist before its edit field gets the input type and the listeners below.
		view = new ControlView(main, new CalculatorEditboxView(main,control));
		((CalculatorEditboxView)view.view).edit.setInputType(InputType.TYPE_CLASS_TEXT);
		
		CalculatorDocument.ImprovedEditbox eb = (CalculatorDocument.ImprovedEditbox)control;
		// The flags are bit masks, and the field counts as valid when empty only if the
		// cfValidWhenEmpty bit is set.
		valid_when_empty_=(eb.GetFlags() & CalculatorDocument.ControlFlags.cfValidWhenEmpty.i) != 0;
		// With cfHasValue set, the field starts valid and non-empty even if GetValue returns an
		// empty string.
		if ((eb.GetFlags() & CalculatorDocument.ControlFlags.cfHasValue.i)!=0){
			empty_=false;
			valid_ = true;
			value_=eb.GetValue();
			((CalculatorEditboxView)view.view).edit.setText(value_);
		} else { 
			empty_=true;
			valid_=valid_when_empty_;
			// With no initial value, value_ is the empty string rather than null, so renderValue
			// and equals checks still work.
			value_="";
		}
		
		((CalculatorEditboxView)view.view).edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// Leaving the field commits its text, so a change is picked up even without an
				// editor action.
				if (!hasFocus) renderValue();
		}});
		((CalculatorEditboxView)view.view).edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				renderValue();
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs.
				return false;
			}
		});
	}
	private void renderValue(){
		value_ = ((CalculatorEditboxView)view.view).edit.getText().toString();
		// Only a completely empty string counts as empty; whitespace is a valid value.
		if (value_.equals("")) {
			empty_= true;
			valid_ = valid_when_empty_; 
		} else {
			valid_=true;
			empty_=false;
		}
		// Observers are notified only when the field is valid.
		if (valid_)	{
			notifyObservers();
		}
	}
}
