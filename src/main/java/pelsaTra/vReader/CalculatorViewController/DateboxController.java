package pelsaTra.vReader.CalculatorViewController;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;

public class DateboxController extends NumericController {
	/**
	 * Keeps a picked date as a whole day count. A button shows the date, and a click opens a
	 * DatePickerDialog seeded from current. Both the start time and the picked date go through
	 * updateValue, which stores the day count, keeps the millisecond time, updates the button text
	 * and notifies observers.
	 */
	public DateboxController(final CalculatorDocumentActivity main, CalculatorDocument.Control control) {
		super(main, control);
		valid_=true;
		view=new ControlView(main, new CalculatorButtonView(main,control));
			updateValue(new Date().getTime());
			final DatePickerDialog.OnDateSetListener mDateSetListener =
					new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, 
						int monthOfYear, int dayOfMonth) {
					// Date counts years from 1900 and months from 0, which matches the picker's
					// zero-based month.
					updateValue(new Date(year-1900,monthOfYear,dayOfMonth).getTime());
				}
			};
			((CalculatorButtonView)view.view).but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Date tmp = new Date(current);
				DatePickerDialog dpd = new DatePickerDialog(main,
						mDateSetListener,
						tmp.getYear()+1900,tmp.getMonth(),tmp.getDate());
				dpd.show();
			}
		});
	}
	
	@Override
	public void setDefaultValue(){
		super.setDefaultValue();
	}
	
	public void updateValue(long value){
		// Local times on both sides, so a summer-time offset does not cut a day short.
		value_=(new Date(value)).getTime()+TimeZone.getDefault().getOffset(value)
				-(new Date(4,0,1)).getTime()-TimeZone.getDefault().getOffset((new Date(4,0,1)).getTime());
		// whole days since 1904-01-01
		value_=(long)value_/86400000L;
		// The raw millisecond time is kept so that the dialog reopens on the same date.
		current=value;
		((CalculatorButtonView)view.view).but.setText(new SimpleDateFormat("yyyy MMMMM d").format(current));
		notifyObservers();
	}
	
	
	private long current;
}
