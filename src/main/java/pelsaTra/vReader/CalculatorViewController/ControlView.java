/*
 * Places a control's content view, with optional left and right text labels, on the activity's
 * absolute layout at a shared cursor. Label widths are percentages of the control width, which is
 * itself a percentage of the screen width. layoutWithViewController sizes the content and labels
 * and then moves the cursor on, either down by rows or across by the width. moveBy shifts the
 * labels and the content together.
 */
package pelsaTra.vReader.CalculatorViewController;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;

public class ControlView {
	public ControlView(final CalculatorDocumentActivity main, AbstractView content){
		view=content;
		// A zero width means no label, so leftLabel stays null and the layout and move steps skip
		// it.
		if (view.control.GetLWidth() > 0) {
			leftLabel = new TextView(main);
			leftLabel.setGravity(Gravity.CENTER_VERTICAL);
			leftLabel.setText(view.control.GetLLabel());
			leftLabel.setTextColor(Color.BLACK);
			if ((view.control.GetFlags() & CalculatorDocument.ControlFlags.cfLeftLabelBold.i) != 0) 
				leftLabel.setTypeface(Typeface.DEFAULT_BOLD);
			if ((view.control.GetFlags() & CalculatorDocument.ControlFlags.cfLeftLabelAlignRight.i)!= 0) 
				leftLabel.setGravity(Gravity.RIGHT);

			leftLabel.setTextSize(textsize);
			main.contentView.addView(leftLabel);			 
		}
		if (view.control.GetRWidth() > 0) {
			rightLabel = new TextView(main);
			rightLabel.setGravity(Gravity.CENTER_VERTICAL);
			rightLabel.setText(view.control.GetRLabel());
			rightLabel.setTextColor(Color.BLACK);
			if ((view.control.GetFlags() & CalculatorDocument.ControlFlags.cfRightLabelBold.i) != 0) 
				rightLabel.setTypeface(Typeface.DEFAULT_BOLD);
			if ((view.control.GetFlags() & CalculatorDocument.ControlFlags.cfRightLabelAlignRight.i)!= 0) 
				rightLabel.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			rightLabel.setTextSize(textsize);
			main.contentView.addView(rightLabel);
		}
		layoutWithViewController(main);
	}
	
	public void layoutWithViewController(final CalculatorDocumentActivity main){
				view.layoutWithViewController(main);
				// Example: a 480-pixel screen and a control width of 50 give 240 pixels, and a
				// left width of 30 then gives a 72-pixel label.
				int width = ((main.width * view.control.GetWidth()) / 100);
				int height=0;
				if (leftLabel!=null){
					int controlwidth= (width * view.control.GetLWidth()) / 100;
					height = getHeight(main,leftLabel.getText().toString(), textsize, controlwidth);
					if (height<main.rowHeight) height=main.rowHeight;
					leftLabel.setLayoutParams(new AbsoluteLayout.LayoutParams(controlwidth,   height, main.cursor.x, main.cursor.y+2));
				}
				if(rightLabel!=null){
					int controlwidth= (width * view.control.GetRWidth()) / 100;
					height = getHeight(main,rightLabel.getText().toString(), textsize, controlwidth);
					if (height<main.rowHeight) height=main.rowHeight;
					rightLabel.setLayoutParams(new AbsoluteLayout.LayoutParams(controlwidth,   height, main.cursor.x + width-controlwidth, main.cursor.y+2));
				}
				// With the new-line flag the control takes GetHeight() rows, with one newline per
				// row. Otherwise the cursor moves right by the control width and stays on the row.
				if ((view.control.GetFlags() & CalculatorDocument.ControlFlags.cfNewLine.i)!=0) {
					int linesCount=view.control.GetHeight();
					for (int i=0;i<linesCount;i++) {
						main.handleNewline(); 
					}
					if (view.control instanceof CalculatorDocument.Checkbox) {
						if (view.control.GetHeight() > 1) {
							// For a multi-row checkbox the cursor steps back over the rows just
							// added and then forward by the last measured label height plus 4.
							// That height is 0 when there are no labels. Example: 3 rows of 40 and
							// a 50-pixel label give y minus 120 plus 54.
							main.cursor.y -= view.control.GetHeight() * main.rowHeight;
							main.cursor.y += height + 4;
						}
					}
				}
				else main.cursor.x += width;
	}
	
	/**
	 * Measures the text wrapped to at most the given width in a TextView that is never added to a
	 * layout.
	 */
	public static int getHeight(Context context,String s,int textSize,int deviceWidth) {
		TextView textView = new TextView(context);
		textView.setText(s);
		// Set the text size of the TextView 
		textView.setTextSize(textSize);

		// Prepare the measurement specifications. 
		// Use AT_MOST for width to wrap the content -upto the width of the parent(linearlayout)
		// Use WRAP_CONTENT for height, to extend to the height required to show the entire text
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(deviceWidth, View.MeasureSpec.AT_MOST);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

		// Get the measured height, retrieve measured height
		textView.measure(widthMeasureSpec, heightMeasureSpec);
		return textView.getMeasuredHeight();
	}
	
	public void moveBy(int x,int y){
		if (leftLabel!=null){
			AbsoluteLayout.LayoutParams parms = (AbsoluteLayout.LayoutParams) leftLabel.getLayoutParams();
			parms.x+=x;	parms.y+=y;
		}
		if (rightLabel!=null){
			AbsoluteLayout.LayoutParams parms = (AbsoluteLayout.LayoutParams) rightLabel.getLayoutParams();
			parms.x+=x;	parms.y+=y;
		}
		view.moveBy(x, y);
	}
	
	int textsize=14;
	public TextView leftLabel;
	public TextView rightLabel;
	public AbstractView view;


}
