/*
 * Shows a calculator label control as a TextView holding the control's value, in bold when its
 * flags include cfLeftLabelBold. It is positioned absolutely in the activity's contentView like
 * the other control views.
 */
package pelsaTra.vReader_7.zalnorix.vReader.CalculatorViewController;

import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import pelsaTra.vReader_7.iface.vReader.CalculatorDocument;
import pelsaTra.vReader_7.zalnorix.vReader.Activities.CalculatorDocumentActivity;

public class CalculatorLabelView extends AbstractView {
	private TextView label;
	
	public CalculatorLabelView(final CalculatorDocumentActivity main, final CalculatorDocument.Control control) {
		super(main, control);
		
		// The control must be a Labelbox; otherwise the cast throws.
		CalculatorDocument.Labelbox lc = (CalculatorDocument.Labelbox) control;
		label = new TextView(main); 
		label.setText(lc.GetValue());
		label.setTextColor(Color.BLACK);
		
		// Bold only when the cfLeftLabelBold bit is set in the flags; otherwise the default
		// typeface stays.
		if ((lc.GetFlags() & CalculatorDocument.ControlFlags.cfLeftLabelBold.i) != 0) 
			label.setTypeface(Typeface.DEFAULT_BOLD);
		
		label.setTextSize(14.0f);
		main.contentView.addView(label);
	}

	public void layoutWithViewController(final CalculatorDocumentActivity main) {
		// The same percentage layout as the other controls: GetWidth percent of main.width, minus
		// left and right margins that are percentages of that result.
		int fullwidth = control.GetWidth() * main.width / 100;
		int left = fullwidth * control.GetLWidth() / 100;
		int right = fullwidth * control.GetRWidth() / 100;
		int width = fullwidth - (left + right);
		AbsoluteLayout.LayoutParams label_param = new AbsoluteLayout.LayoutParams(width, main.rowHeight * control.GetHeight() - 4, 
				main.cursor.x + left, main.cursor.y + 2);
		label.setLayoutParams(label_param);
	}


	public void moveBy(int x, int y) {
		// Shifts the params from layoutWithViewController without creating new ones, so layout
		// must have run first.
		AbsoluteLayout.LayoutParams label_param = (AbsoluteLayout.LayoutParams) label.getLayoutParams();
		label_param.x += x;
		label_param.y += y;
	}
	
}
