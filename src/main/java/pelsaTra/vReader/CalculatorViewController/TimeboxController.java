package pelsaTra.vReader.CalculatorViewController;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;

/**
 * Time-of-day picker. value_ holds whole-minute seconds of the day in the range 0 to 86399.
 */
public class TimeboxController extends NumericController
{
	private long currentTime;
	public TimeboxController(final CalculatorDocumentActivity main, CalculatorDocument.Control c) {
		super(main, c);
		valid_ = true;
		view = new ControlView(main, new CalculatorButtonView(main, c));

		setDefaultValue();

		TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener()
        {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute)
            {
            	Date tmp = new Date();
            	tmp.setHours(hourOfDay);
            	tmp.setMinutes(minute);
            	updateValue(tmp.getTime());
            }
        };

        ((CalculatorButtonView)(view.view)).but.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){

            	// false selects 12-hour mode, matching the h:mm aa label.
            	new TimePickerDialog(main,mTimeSetListener,(new Date(currentTime)).getHours(),(new Date(currentTime)).getMinutes(),false).show();
            }
        });
	}

	/**
	 * Example at UTC+2, where getTimezoneOffset is -120: an instant at 12:37:20 UTC becomes 45420,
	 * and subtracting -7200 gives 52620, which is 14:37.
	 */
	public void updateValue(long timeInMilliseconds)
	{
		// leave only the actual time and convert to UTC
    	
    	int newValue = (int) (timeInMilliseconds / 1000); // ms to seconds
    	
		newValue = newValue % 86400; // leave seconds of day
		newValue = newValue - newValue % 60; // leave whole minutes

		// timezone is to subtract or add to convert to UTC
		int tzOffs = 60 * (new Date(timeInMilliseconds)).getTimezoneOffset();
		
		newValue -= tzOffs;
		// Wraps negative results back into the 0 to 86399 range.
		if (newValue < 0)
			newValue += 86400; // if negative, add a day
		
		value_ = newValue;

		// Adds the offset back; in the example, 52620 + -7200 = 45420, giving 45420000 ms. This
		// seeds the picker and the button label.
		long sec = (newValue + tzOffs) * 1000;
		
		currentTime = sec; 
		// sec is shown as a time of 1970-01-01, in standard time; when the picked day is in summer
		// time, its extra hour is added back.
		if (TimeZone.getDefault().inDaylightTime(new Date(timeInMilliseconds))){
			currentTime  += TimeZone.getDefault().getDSTSavings();
		}
		
        SimpleDateFormat formatter = new SimpleDateFormat("h:mm aa");
        
    	((CalculatorButtonView)(view.view)).but.setText(formatter.format(currentTime));
    	notifyObservers();		
	}
	public void setDefaultValue()
	{
		// Starts from the current time of day.
		updateValue((new Date()).getTime());
	}
}
