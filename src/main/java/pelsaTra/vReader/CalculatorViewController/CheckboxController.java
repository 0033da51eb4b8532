/*
 * Binds a checkbox control from the calculator document to a boolean value. The checkbox listener
 * copies each new check state into value_ and tells observers, and the control counts as valid
 * from the start.
 */
package pelsaTra.vReader.CalculatorViewController;

import android.widget.CompoundButton;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;

public class CheckboxController extends BooleanController {
	public CheckboxController(final CalculatorDocumentActivity main, final CalculatorDocument.Control control) {
		super(main, control);
		content = new CalculatorCheckboxView(main,control);
		view = new ControlView(main, content);
		valid_=true;
		((CalculatorCheckboxView)view.view).check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				value_=isChecked;
				notifyObservers();
			}
		});
	}
	
	@Override
	public void setDefaultValue(){
		// When the box is checked, setChecked(false) fires the listener set in the constructor,
		// which stores false and notifies observers.
		content.check.setChecked(false);
	}
	
	private CalculatorCheckboxView content;
}
