/*
 * Shows a calculator label's text in a black text view. The text is bold when the control's
 * cfLeftLabelBold flag bit is set, and the label is laid out from percentage widths like the other
 * views.
 */
package pelsaTra.vReader.CalculatorViewController;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;

public class CalculatorLabelView extends AbstractView
{
	private TextView label;

	public CalculatorLabelView(CalculatorDocumentActivity main, CalculatorDocument.Control control)
	{
		super(main,control);
		CalculatorDocument.Labelbox lc = (CalculatorDocument.Labelbox) control;
		label = new TextView(main);
		label.setText(lc.GetValue());
		label.setGravity(Gravity.CENTER_VERTICAL);
		label.setTextColor(Color.BLACK);
		// Tests a single flag bit, so the other flag bits have no effect on the typeface.
		if((lc.GetFlags() & CalculatorDocument.ControlFlags.cfLeftLabelBold.i) != 0)
		{
			label.setTypeface(Typeface.DEFAULT_BOLD);
	    }
		label.setTextSize(14);
       
        // The line count uses the full height, while the layout below may give the label one row
        // less.
        label.setLines(control.GetHeight());
		main.contentView.addView(label);
	}

	@Override
	public void layoutWithViewController(CalculatorDocumentActivity main)
	{
		int fullwidth = (control.GetWidth() * main.width) / 100;
		int left = (control.GetLWidth() * fullwidth) / 100;
		int right = (control.GetRWidth() * fullwidth) / 100;
		int width = fullwidth - left - right;
		int localHeight = control.GetHeight();
		// A label taller than one row gives up one row. With rowHeight 40, a height of 3 gives 2 *
		// 40 - 4 = 76 pixels, and a height of 1 gives 36.
		if(localHeight > 1)
			localHeight--;
		int height = (main.rowHeight * localHeight) - 4; 
		label.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, main.cursor.x + left, main.cursor.y + 2));
	}

	@Override
	public void moveBy(int deltaX, int deltaY)
	{
		// Moves the label by changing x and y on its current absolute layout params.
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) label.getLayoutParams();
		lp.x += deltaX;
		lp.y += deltaY;
	}
}
