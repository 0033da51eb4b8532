/*
 * Shows one calculator control as a styled Button added to the activity's contentView. The button
 * is placed at absolute coordinates worked out from the control's percentage widths and the row
 * height, and is shifted when controls above it change size.
 */
package pelsaTra.vReader_7.zalnorix.vReader.CalculatorViewController;

import android.graphics.Color;
import android.widget.AbsoluteLayout;
import android.widget.Button;

import pelsaTra.vReader_7.iface.vReader.CalculatorDocument;
import pelsaTra.vReader_7.zalnorix.vReader.Activities.CalculatorDocumentActivity;

import zalnorix.medical.views.R;

public class CalculatorButtonView extends AbstractView {
	public Button but;
	
	public CalculatorButtonView(final CalculatorDocumentActivity main, final CalculatorDocument.Control control) {
		super(main, control);
				
		but = new Button(main);
		but.setTextColor(Color.BLACK);
		but.setTextSize(16);
		but.setPadding(5, 0, 5, 0);
		but.setBackgroundResource(R.drawable.vreader_button_selector);
		
		main.contentView.addView(but);
	}


	public void layoutWithViewController(final CalculatorDocumentActivity main) {
		// Widths are percentages, with integer truncation: with main.width 320 and GetWidth 50,
		// fullwidth is 160; LWidth 10 and RWidth 5 give margins of 16 and 8, leaving 136.
		int fullwidth = control.GetWidth() * main.width / 100;
		int left = fullwidth * control.GetLWidth() / 100;
		int right = fullwidth * control.GetRWidth() / 100;
		int width = fullwidth - (left + right);
		
		// The height spans GetHeight rows less 8 pixels, and the button sits 2 pixels below the
		// top of the cursor row.
		AbsoluteLayout.LayoutParams but_param = new AbsoluteLayout.LayoutParams(width, main.rowHeight * control.GetHeight() - 8, 
				main.cursor.x + left, main.cursor.y + 2);
        but.setLayoutParams(but_param);
	}


	public void moveBy(int x, int y) {
		// Shifts by editing the x and y of the params already set by layoutWithViewController, so
		// that method must have run first.
		AbsoluteLayout.LayoutParams but_param = (AbsoluteLayout.LayoutParams) but.getLayoutParams();
        but_param.x += x;
        but_param.y += y;
	}

}
