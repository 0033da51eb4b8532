/*
 * Weight input made of an edit field, a unit button and an ounce button, reporting a number and a
 * unit coefficient to observers. renderValue parses the typed text, adds ounces when the unit is
 * pounds, stores value and choices as the shared default weight and notifies observers.
 * setDefaultValue starts from that shared default when PelsaTraReader has one, else from the
 * control's own value and units. Each unit or ounce change re-renders.
 */
package pelsaTra.vReader.CalculatorViewController;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;
import pelsaTra.vReader.PelsaTraReader;

public class WeightboxController extends NumericWithCoeffController
{
	/**
	 * Position in the unit list: 0 lb, 1 kg, 2 g.
	 */
	public int coeffIndex_;
	private CalculatorDocument.Weightbox wb;
	/**
	 * Ounces 0 to 15, equal to the row picked in the ounce dialog.
	 */
	public int ozIndex_;
	public boolean showGrams_;
	private AlertDialog dialogCoeff;
	private AlertDialog dialogOz;
	
	public WeightboxController(final CalculatorDocumentActivity main, CalculatorDocument.Control c) {
		super(main, c);

		view = new ControlView(main, new CalculatorEditTwoButtonView(main, c));

		// Assigned before setDefaultValue, which reads its flags and units.
		wb = (CalculatorDocument.Weightbox)c;
		// Runs before the unit dialog is built, because it sets showGrams_, which decides that
		// list.
		setDefaultValue();

		((CalculatorEditTwoButtonView)(view.view)).edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus commits the typed text.
				if (!hasFocus)
					renderValue();
			}
		});
		((CalculatorEditTwoButtonView)(view.view)).edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				renderValue();
        		InputMethodManager in = (InputMethodManager) main.getSystemService(main.INPUT_METHOD_SERVICE);
        		in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				// Returning true consumes the editor action after committing the value and hiding
				// the keyboard.
				return true;
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(main);
		builder.setCancelable(true);
		builder.setTitle("Weight");
		String [] items;
        
        // Without grams, only lb and kg are listed, so the picked row still equals coeffIndex_.
        if (showGrams_)
        	items = new String [] {"lb", "kg", "g"};
        else
            items = new String [] {"lb", "kg"};  
    	builder.setItems(items, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int item) {
    			setCoeffIndex(item);
    		}
    	});
    	dialogCoeff = builder.create();

    	AlertDialog.Builder ozBuilder = new AlertDialog.Builder(main);
    	ozBuilder.setCancelable(true);
    	ozBuilder.setTitle("Weight");
    	// Sixteen rows, "0 oz" to "15 oz"; the row index is the ounce count.
    	String[] ozLabels = new String [16];
    	for (int i=0; i<ozLabels.length; i++)
    	{
    		ozLabels[i] = new StringBuilder().append(i).append(" oz").toString();
    	}
    	ozBuilder.setItems(ozLabels, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int item) {
    			setOzIndex(item);
    		}
    	});
        dialogOz = ozBuilder.create();

		((CalculatorEditTwoButtonView)(view.view)).buttonFirst.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogCoeff.show();
			}
		});

		((CalculatorEditTwoButtonView)(view.view)).buttonSecond.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				dialogOz.show();
			}
		});
	}

	public void renderValue()
	{
		try
		{
			// Empty or non-numeric text throws, which marks the box empty.
			value_ = Double.parseDouble(((CalculatorEditTwoButtonView)(view.view)).edit.getText().toString());
			valid_ = true;
			empty_ = false;
		}
		catch (NumberFormatException nfe)
		{
			value_ = 0;
			empty_ = true;
			// An empty box counts as valid only when the cfValidWhenEmpty flag is set.
			valid_ = valid_when_empty_;
		}
		if (valid_)
		{
	    	// Value, unit index and ounce index are stored together so the next weightbox starts
	    	// from them; the value is the typed one, without the ounces.
	    	PelsaTraReader.DefaultWeightOrHeight defaultWeight = new PelsaTraReader.DefaultWeightOrHeight();
	    	defaultWeight.value_ = value_;
			// Pounds are detected by the coefficient within a tolerance, since it is a double;
			// typing 150 with 4 oz gives value_ 150.25, while the stored default keeps 150.
			if (Math.abs(coefficient_ - 2.20) < 0.0001)
				value_ += ozIndex_ / 16.0;
			
	    	defaultWeight.unitsIndex_ = coeffIndex_;
	    	defaultWeight.partsIndex_ = ozIndex_;
			PelsaTraReader.getInstance().SetDefaultWeight(defaultWeight);
			
			// Observers hear only valid values.
			notifyObservers();
		}
	}

	public void setCoeffIndex(int c)
	{
		coeffIndex_ = c;
		String title;
		// Index 0 gives 2.20 (lb), 1 gives 1.0 (kg), and any other gives 1000.0 (g).
		if (c == 0)
		{
			double oldCoefficient = coefficient_;
			coefficient_ = 2.20;
			title = "lb";
			
			// The ounce label is refreshed only when switching to pounds from another unit.
			if (Math.abs(oldCoefficient - 2.20) > 0.0001)
            	((CalculatorEditTwoButtonView)(view.view)).buttonSecond.setText(new StringBuilder().append(ozIndex_).append(" oz").toString());
		}
		else if (c == 1)
		{
			coefficient_ = 1.0;
			title = "kg";
		}
		else
		{
			coefficient_ = 1000.0;
			title = "g";
		}
		((CalculatorEditTwoButtonView)(view.view)).buttonFirst.setText(title);

		((CalculatorEditTwoButtonView)(view.view)).buttonSecond.setVisibility (c == 0? View.VISIBLE: View.INVISIBLE);

		// Re-parsing the text makes observers see the new coefficient.
		renderValue();
	}

	public void setOzIndex(int o)
	{
		ozIndex_ = o;
    	((CalculatorEditTwoButtonView)(view.view)).buttonSecond.setText(new StringBuilder().append(o).append(" oz").toString());
		// Ounces are added only while the unit is pounds.
		renderValue();
	}

	public void setDefaultValue()
	{
		valid_when_empty_ = (wb.GetFlags() & CalculatorDocument.ControlFlags.cfValidWhenEmpty.i) != 0;
		showGrams_ = (wb.GetFlags() & CalculatorDocument.ControlFlags.cfWeightboxShowGrams.i) != 0;
		
		coeffIndex_ = 0;
		ozIndex_ = 0;
		
		PelsaTraReader.DefaultWeightOrHeight defaultWeight = new PelsaTraReader.DefaultWeightOrHeight();
		
		// A shared default weight takes priority over the control's own value.
		if (PelsaTraReader.getInstance().GetDefaultWeight(defaultWeight))
		{
			valid_ = true;
			empty_ = false;
			value_ = defaultWeight.value_;
			// Zero is shown as an empty field, so the renderValue inside setCoeffIndex then marks
			// the box empty.
			if (value_ == 0.0)
				((CalculatorEditTwoButtonView)(view.view)).edit.setText("");
			else
				((CalculatorEditTwoButtonView)(view.view)).edit.setText(editText(value_));
			
			// Unit is set before ounces, so the renderValue in setOzIndex uses the restored unit.
			setCoeffIndex(defaultWeight.unitsIndex_);
			setOzIndex(defaultWeight.partsIndex_);
		}
		else
		{		
			// Without cfHasValue, the box starts empty.
			if ((wb.GetFlags() & CalculatorDocument.ControlFlags.cfHasValue.i) != 0)
			{
				valid_ = true;
				empty_ = false;
				value_ = wb.GetValue();
				if (value_ == 0.0)
					((CalculatorEditTwoButtonView)(view.view)).edit.setText("");
				else
					((CalculatorEditTwoButtonView)(view.view)).edit.setText(editText(value_));
			}
			else
			{
				empty_ = true;
				valid_ = valid_when_empty_;
				((CalculatorEditTwoButtonView)(view.view)).edit.setText("");
			}
			setCoeffIndex(wb.GetUnits());
			setOzIndex(0);
		}
	}

	public void setDefaultValue(boolean clean)
	{
		// With clean false nothing changes; with clean true the field is cleared, so the following
		// renders mark it empty.
		if (clean)
		{
			((CalculatorEditTwoButtonView)(view.view)).edit.setText("");
			setCoeffIndex(wb.GetUnits());
			setOzIndex(0);
		}
	}
}
