/*
 * Edits a height or length with a unit choice: inches, centimetres, and metres when a document
 * flag asks for it. Inches also take an eighths fraction. Two dialogs feed setCoeffIndex and
 * setEighthsIndex, and both of these end in renderValue, as do losing focus and editor actions.
 * renderValue parses the field, adds the eighths for inches, saves the entry as the shared default
 * height and notifies observers. setDefaultValue prefers that saved default to the document's
 * value, so a later height box starts from the last entry.
 */
package pelsaTra.vReader.CalculatorViewController;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;
import pelsaTra.vReader.PelsaTraReader;

public class HeightboxController extends NumericWithCoeffController {
	public HeightboxController(final CalculatorDocumentActivity main, CalculatorDocument.Control control) {
		super(main, control);
		view=new ControlView(main, new CalculatorEditTwoButtonView(main,control));
		hb=(CalculatorDocument.Heightbox)control;
		// Runs before the dialogs are built, so showMetres_ has already been read from the flags
		// when the unit list is chosen.
		setDefaultValue();
		((CalculatorEditTwoButtonView)view.view).edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) renderValue();
		}});
		((CalculatorEditTwoButtonView)view.view).edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				renderValue();
				InputMethodManager in =  (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
   				in.hideSoftInputFromWindow(v.getApplicationWindowToken(),
   						InputMethodManager.HIDE_NOT_ALWAYS);
   				// Returning true marks the action as handled once the keyboard has been hidden.
   				return true;
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(main);
		builder.setCancelable(true);
		builder.setTitle("Height/Length");
		String sList[];
		// Item positions double as unit indexes: 0 is inches, 1 is centimetres and 2 is metres, as
		// setCoeffIndex reads them.
		if (showMetres_) sList = new String[]{"in","cm","m"};
		else sList = new String[]{"in","cm"};
		builder.setItems(sList, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				setCoeffIndex(item);
			}
		});
		dialogCoeff = builder.create();
		
		builder = new AlertDialog.Builder(main);
		builder.setCancelable(true);
		builder.setTitle("Height/Length");
		// The position is the number of eighths, from 0 to 7.
		sList = new String[]{"0/8","1/8","1/4","3/8","1/2","5/8","3/4","7/8"};
		builder.setItems(sList, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				setEighthsIndex(item);
			}
		});
		dialogEighths = builder.create();
		
		
		((CalculatorEditTwoButtonView)view.view).buttonFirst.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				dialogCoeff.show();
			}
		});
		((CalculatorEditTwoButtonView)view.view).buttonSecond.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogEighths.show();
			}
		});
	}
	
	public void renderValue(){
		try {
			value_ = Double.parseDouble(((CalculatorEditTwoButtonView)view.view).edit.getText().toString());
			valid_=true;
			empty_=false;
		} catch (NumberFormatException e){
			value_ = 0;
			empty_=true;
			valid_ = valid_when_empty_;
		}
		if (valid_){
			// The default keeps the typed value, which the next height box shows with the eighths
			// apart.
			PelsaTraReader.DefaultWeightOrHeight defaultHeight= new PelsaTraReader.DefaultWeightOrHeight();
			defaultHeight.value_=value_;
			// Only inches, with coefficient 2.54, carry eighths. Example: typing 5 with
			// eighthsIndex_ 3 gives value_ 5.375, while the saved default keeps 5 and index 3.
			if (Math.abs(coefficient_-2.54)<0.0001) {
				value_+=(eighthsIndex_/8.0);
			}
			defaultHeight.unitsIndex_=coeffIndex_;
			defaultHeight.partsIndex_=eighthsIndex_;
			PelsaTraReader.getInstance().SetDefaultHeight(defaultHeight);
			notifyObservers();
		}
	}
	
	/**
	 * coefficient_ is centimetres per unit: 2.54 for inches, 1 for centimetres and 100 for metres.
	 * Any index above 1 is treated as metres.
	 */
	public void setCoeffIndex(int c){
		coeffIndex_=c;
		String title;
		if (c==0) {
			double oldCoefficient= coefficient_; 
			coefficient_=2.54;
			title="in";
			// Moving back to inches from another unit rewrites the fraction button's caption. The
			// eighths index was kept while the button was hidden.
			if (Math.abs(oldCoefficient-2.54)>0.0001) {
				if (eighthsIndex_==2) title="1/4";
				else if (eighthsIndex_==4) title="1/2";
				else if (eighthsIndex_==6) title="3/4";
				else title=eighthsIndex_+"/8";
				((CalculatorEditTwoButtonView)view.view).buttonSecond.setText(title);
			}
		}
		else if (c==1) {
			title="cm";
			coefficient_=1;
		}
		else {
			title="m";
			coefficient_=100;
		}
		((CalculatorEditTwoButtonView)view.view).buttonFirst.setText(title);
		((CalculatorEditTwoButtonView)view.view).buttonSecond.setVisibility(c!=0?View.INVISIBLE : View.VISIBLE);
		// Parses the field again, so the saved default and the observers get the new unit index.
		renderValue();		
	}
	
	public void setEighthsIndex(int e){
		eighthsIndex_=e;
		String title;
		// Two, four and six eighths are shown as quarters and halves, and other counts stay as
		// eighths; for example, 3 shows as 3/8.
		if (eighthsIndex_==2) title="1/4";
		else if (eighthsIndex_==4) title="1/2";
		else if (eighthsIndex_==6) title="3/4";
		else title=eighthsIndex_+"/8";
		((CalculatorEditTwoButtonView)view.view).buttonSecond.setText(title);
		renderValue();
	}
	
	@Override
	public void setDefaultValue(){
		valid_when_empty_=(hb.GetFlags() & CalculatorDocument.ControlFlags.cfValidWhenEmpty.i) != 0;
		showMetres_=(hb.GetFlags() & CalculatorDocument.ControlFlags.cfHeightboxShowMeters.i) != 0;
		coeffIndex_=0;
		eighthsIndex_=0;
		PelsaTraReader.DefaultWeightOrHeight defaultHeight= new PelsaTraReader.DefaultWeightOrHeight();
		// A saved default wins over the document's value, and its unit and eighths indexes are
		// applied again through the setters.
		if (PelsaTraReader.getInstance().GetDefaultHeight(defaultHeight)){
			valid_ = true;
			empty_ = false;
			value_ = defaultHeight.value_;
			// A zero value is shown as an empty field.
			if (value_==0) ((CalculatorEditTwoButtonView)view.view).edit.setText("");
			else ((CalculatorEditTwoButtonView)view.view).edit.setText(editText(value_));
			setCoeffIndex(defaultHeight.unitsIndex_);
			setEighthsIndex(defaultHeight.partsIndex_);
		}else{
			if ((hb.GetFlags() & CalculatorDocument.ControlFlags.cfHasValue.i)!=0){
				valid_ = true;
				empty_ = false;
				value_=hb.GetValue();
				if (value_==0) ((CalculatorEditTwoButtonView)view.view).edit.setText("");
				else ((CalculatorEditTwoButtonView)view.view).edit.setText(editText(value_));
			} else { 
				empty_ = true;
				valid_ = valid_when_empty_;
				((CalculatorEditTwoButtonView)view.view).edit.setText("");
			}
			setCoeffIndex(hb.GetUnits());
			setEighthsIndex(0);
		}
	}
	
	@Override
	public void setDefaultValue(boolean clean){
		// With clean false nothing changes. With clean true the field is cleared and the units are
		// reset, and the renderValue calls inside judge the empty field by the valid-when-empty
		// flag.
		if (clean) {
			((CalculatorEditTwoButtonView)view.view).edit.setText("");
			setCoeffIndex(hb.GetUnits());
			setEighthsIndex(0);
		}
	}
	
	
	private boolean showMetres_;
	public int coeffIndex_;
	public int eighthsIndex_;
	private AlertDialog dialogCoeff;
	private AlertDialog dialogEighths;
	private CalculatorDocument.Heightbox hb;
}
