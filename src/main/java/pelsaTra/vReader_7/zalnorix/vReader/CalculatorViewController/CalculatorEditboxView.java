/*
 * Shows one calculator control as a decimal-number EditText added to the activity's contentView.
 * It is sized from the control's percentage widths and the row height, and can be shifted when
 * earlier content grows.
 */
package pelsaTra.vReader_7.zalnorix.vReader.CalculatorViewController;

import android.graphics.Color;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsoluteLayout;
import android.widget.EditText;

import pelsaTra.vReader_7.iface.vReader.CalculatorDocument;
import pelsaTra.vReader_7.zalnorix.vReader.Activities.CalculatorDocumentActivity;

public class CalculatorEditboxView extends AbstractView {
	public EditText edit;
	
	public CalculatorEditboxView(final CalculatorDocumentActivity main, final CalculatorDocument.Control control) {
		super(main, control);
		
		edit = new EditText(main);
        edit.setTextColor(Color.BLACK);
        edit.setTextSize(14);
        // A Done action with a number-and-decimal keyboard, for numeric entry.
        edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		main.contentView.addView(edit);

	}

	public void layoutWithViewController(final CalculatorDocumentActivity main) {
		// fullwidth is GetWidth percent of main.width, and the left and right margins are
		// percentages of that result; for example, 50 percent of 320 gives 160, and the margins
		// are taken from that.
		int fullwidth = control.GetWidth() * main.width / 100;
		int left = fullwidth * control.GetLWidth() / 100;
		int right = fullwidth * control.GetRWidth() / 100;
		int width = fullwidth - (left + right);
		// Four pixels come off the row height and the box starts 2 pixels down, so it sits inside
		// its row.
		AbsoluteLayout.LayoutParams edit_param = new AbsoluteLayout.LayoutParams(width, main.rowHeight * control.GetHeight() - 4, 
				main.cursor.x + left, main.cursor.y + 2);
        edit.setLayoutParams(edit_param);
	}


	public void moveBy(int x, int y) {
		// Edits the params set in layoutWithViewController, so layout must come first.
		AbsoluteLayout.LayoutParams edit_param = (AbsoluteLayout.LayoutParams) edit.getLayoutParams();
		edit_param.x += x;
		edit_param.y += y;
	}
}
