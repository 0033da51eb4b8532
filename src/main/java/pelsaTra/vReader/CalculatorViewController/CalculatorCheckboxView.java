/*
 * Adds a CheckBox for a calculator control to the activity's content view at construction, then
 * places and moves it through absolute layout parameters.
 */
package pelsaTra.vReader.CalculatorViewController;

import android.widget.AbsoluteLayout;
import android.widget.CheckBox;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;

public class CalculatorCheckboxView extends AbstractView
{
	public CheckBox check;

	public CalculatorCheckboxView(CalculatorDocumentActivity main, CalculatorDocument.Control control)
	{
		super(main,control);
		check = new CheckBox(main);
		main.contentView.addView(check);
	}

	@Override
	public void layoutWithViewController(CalculatorDocumentActivity main)
	{
		// A square of main.checkboxSide, after the left label and 2 px below the cursor.
		int fullwidth = (control.GetWidth() * main.width) / 100;
		int left = (control.GetLWidth() * fullwidth) / 100;
		check.setLayoutParams(new AbsoluteLayout.LayoutParams(main.checkboxSide, main.checkboxSide, main.cursor.x + left, main.cursor.y + 2));
	}

	@Override
	public void moveBy(int deltaX, int deltaY)
	{
		// The existing params are changed in place, and no new layout pass is requested here.
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) check.getLayoutParams();
		lp.x += deltaX;
		lp.y += deltaY;
	}
}
