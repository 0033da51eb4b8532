/*
 * Places one numeric edit box for a calculator control, sized from the control's percentage width
 * and row height at the current cursor.
 */
package pelsaTra.vReader.CalculatorViewController;

import android.graphics.Color;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsoluteLayout;
import android.widget.EditText;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;

public class CalculatorEditboxView extends AbstractView
{
	public EditText edit;
	public CalculatorEditboxView(CalculatorDocumentActivity main, CalculatorDocument.Control control)
	{
		super(main,control);
		
		edit = new EditText(main);
		edit.setTextColor(Color.BLACK);
		edit.setTextSize(14);
		edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// Accepts digits with a decimal point, and the keyboard shows Done instead of a newline
		// action.
		edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		main.contentView.addView(edit);
		
	}

	@Override
	public void layoutWithViewController(CalculatorDocumentActivity main)
	{
		// Example: main.width 480 and GetWidth 100 give fullwidth 480. LWidth 10 and RWidth 0 then
		// leave a width of 432 starting 48 pixels right of the cursor.
		int fullwidth = (control.GetWidth() * main.width) / 100;
		int left = (control.GetLWidth() * fullwidth) / 100;
		int right = (control.GetRWidth() * fullwidth) / 100;
		int width = fullwidth - left - right;
		
		// Losing 4 pixels of height and starting 2 down leaves a 2-pixel gap above and below
		// within the control's rows.
		edit.setLayoutParams(new AbsoluteLayout.LayoutParams(width, (main.rowHeight * control.GetHeight()- 4), main.cursor.x + left, main.cursor.y + 2));
	}

	@Override
	public void moveBy(int deltaX, int deltaY)
	{
		// Moves the box by changing the x and y on the layout params it already has.
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) edit.getLayoutParams();
		lp.x += deltaX;
		lp.y += deltaY;
	}
	
}
