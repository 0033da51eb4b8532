/*
 * Lays out a numeric edit box followed by two fixed-width buttons on one row of a calculator
 * control, all sharing the control's percentage width.
 */
package pelsaTra.vReader.CalculatorViewController;

import android.graphics.Color;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;

import zalnorix.medical.views.R;

public class CalculatorEditTwoButtonView extends AbstractView
{
	public EditText edit;
	public Button buttonFirst;
	public Button buttonSecond;
	
	public CalculatorEditTwoButtonView(CalculatorDocumentActivity main,CalculatorDocument.Control control)
	{
		super(main,control);
		edit = new EditText(main);
		edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// Accepts digits with a decimal point, and the keyboard shows a Done action.
		edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		edit.setTextColor(Color.BLACK);
		edit.setTextSize(14);
		buttonFirst = new Button(main);
		buttonFirst.setTextColor(Color.BLACK);
		buttonFirst.setTextSize(16);
		buttonFirst.setPadding(0, 0, 0, 0);
		buttonFirst.setBackgroundResource(R.drawable.vreader_button_selector);
		buttonSecond = new Button(main);
		buttonSecond.setTextColor(Color.BLACK);
		buttonSecond.setTextSize(11);
		buttonSecond.setPadding(0, 0, 0, 0);
		buttonSecond.setBackgroundResource(R.drawable.vreader_button_selector);
		main.contentView.addView(edit);
		main.contentView.addView(buttonFirst);
		main.contentView.addView(buttonSecond);
	}

	@Override
	public void layoutWithViewController(CalculatorDocumentActivity main)
	{
		int fullwidth = (control.GetWidth() * main.width) / 100;
		int left = (control.GetLWidth() * fullwidth) / 100;
		int right = (control.GetRWidth() * fullwidth) / 100;
		int width = fullwidth - left - right;
		int buttonFirstWidth = 54;
		int buttonSecondWidth = 50;
		int spacerWidth = 1;
		// The edit box takes what the fixed buttons (54 and 50) and two 1-pixel spacers leave. A
		// width of 300 gives editWidth 194, so editWidth stays non-negative only for a width of at
		// least 106.
		int editWidth =  width - buttonFirstWidth - buttonSecondWidth - 2;
		edit.setLayoutParams(new AbsoluteLayout.LayoutParams(editWidth, (main.rowHeight * control.GetHeight()-4), main.cursor.x + left, main.cursor.y + 2));
		// With width 300, the first button starts 195 pixels past left, after the edit box and one
		// spacer.
		buttonFirst.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonFirstWidth, (main.rowHeight * control.GetHeight() - 8), main.cursor.x + left + editWidth + spacerWidth, main.cursor.y + 8/4));		
		// It starts at 194 + 54 + 2 = 250 pixels past left, one spacer after the first button
		// ends.
		buttonSecond.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonSecondWidth, (main.rowHeight * control.GetHeight() -8), main.cursor.x + left + editWidth +buttonFirstWidth + spacerWidth*2, main.cursor.y + 8/4));
    }
	
	
	/**
	 * All three views move together by the same delta, so their spacing is kept.
	 */
	public void moveBy(int deltaX, int deltaY)
	{
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) edit.getLayoutParams();
		lp.x += deltaX;
		lp.y += deltaY;
		lp = (AbsoluteLayout.LayoutParams) buttonFirst.getLayoutParams();
		lp.x += deltaX;
		lp.y += deltaY;
		lp = (AbsoluteLayout.LayoutParams) buttonSecond.getLayoutParams();
		lp.x += deltaX;
		lp.y += deltaY;
	}
}
