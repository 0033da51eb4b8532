/*
 * Places one black-text button for a calculator control in the activity's absolute layout, sized
 * from the control's percentages at the current cursor.
 */
package pelsaTra.vReader.CalculatorViewController;

import android.graphics.Color;
import android.widget.AbsoluteLayout;
import android.widget.Button;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;

import zalnorix.medical.views.R;

public class CalculatorButtonView extends AbstractView
{
	public Button but;
	public CalculatorButtonView(CalculatorDocumentActivity main,CalculatorDocument.Control control)
	{
		super(main,control);
		but = new Button(main);
		but.setTextColor(Color.BLACK);
		but.setTextSize(16);
		but.setBackgroundResource(R.drawable.vreader_button_selector);
		but.setPadding(5, 0, 5, 0);
		main.contentView.addView(but);
	}

	@Override
	public void layoutWithViewController(CalculatorDocumentActivity main)
	{
		// Widths are percentages. With main.width 480 and GetWidth 50, fullwidth is 240. LWidth 10
		// and RWidth 5 then give left 24, right 12 and width 204.
		int fullwidth = (control.GetWidth() * main.width) / 100;
		int left = (control.GetLWidth() * fullwidth) / 100;
		int right = (control.GetRWidth() * fullwidth) / 100;
		int width = fullwidth - left - right;
		// The button is 8 pixels shorter than its rows and shifted down 8/4 = 2 pixels.
		but.setLayoutParams(new AbsoluteLayout.LayoutParams(width, (main.rowHeight * control.GetHeight()-8), main.cursor.x + left, main.cursor.y + 8/4));

	}
	
	@Override
	public void moveBy(int deltaX, int deltaY)
	{
		// Shifts the x and y of the layout params object that layoutWithViewController set.
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) but.getLayoutParams();
		lp.x += deltaX;
		lp.y += deltaY;
	}
}
