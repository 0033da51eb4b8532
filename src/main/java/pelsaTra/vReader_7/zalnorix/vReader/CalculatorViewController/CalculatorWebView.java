/*
 * Hosts a calculator output control in a WebView that grows to fit its content and pushes later
 * controls down. Each draw compares the scaled content height with heighttmp, the last height the
 * view knew. On growth it enlarges its own layout params and moves every control after the
 * matching output controller by the same amount. onSizeChanged and setMyHeight keep heighttmp in
 * step with the real view height.
 */
package pelsaTra.vReader_7.zalnorix.vReader.CalculatorViewController;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import pelsaTra.vReader_7.iface.vReader.CalculatorDocument;
import pelsaTra.vReader_7.zalnorix.vReader.Activities.CalculatorDocumentActivity;

public class CalculatorWebView extends AbstractView {
	public resizedWebView view;
	private CalculatorDocumentActivity main;
	private String lastContent_;
	

	// Web view that grows to fit its content and pushes the controls after it down.
	class resizedWebView extends WebView {
		public int heighttmp;
		
		public resizedWebView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
		
			// Example: a content height of 500 at scale 1.5 gives 750; with heighttmp at 600,
			// delta is 150. Only growth is acted on, so the view never shrinks here.
			int delta = (int)(view.getContentHeight() * view.getScale() - heighttmp);
			if (delta>0) {
				// heighttmp is raised first so the next draw sees a delta of zero and does not
				// grow again.
				heighttmp+=delta;
				resizeBy(0, delta);
				boolean moveBelow = false;
				// Walks the controls of page 0 in order; once it finds the output controller whose
				// web view is this one, every later control moves down by delta, and earlier ones
				// stay put.
				for (int i=0;i<main.controlCount();i++) {
					if (moveBelow) {
						main.controlAtIndexOnPage(i, 0).moveBy(0, delta);
					} else {
						if (main.controlAtIndexOnPage(i, 0).isOutput 
								&& ((OutputController)main.controlAtIndexOnPage(i, 0)).view.view == CalculatorWebView.this) {
							moveBelow = true;
						}
					}				
				}
			}
		}
		
		@Override
		protected void onSizeChanged(int w, int h, int ow, int oh)
		{
			super.onSizeChanged(w, h, ow, oh);
			// Keeps heighttmp equal to the laid-out height after each size change.
			heighttmp = h;
		}
		
	}
	
	
	public CalculatorWebView(final CalculatorDocumentActivity main_, final CalculatorDocument.Control control) {
		super(main_, control);
		main = main_;
		view = new resizedWebView(main);
		view.setBackgroundColor(Color.WHITE);
        view.setFocusable(false);
		// Any touch hides the soft keyboard; returning false lets the WebView still receive the
		// event.
		view.setOnTouchListener(new View.OnTouchListener(){

			public boolean onTouch(View v, MotionEvent event) {
			     InputMethodManager in = (InputMethodManager)main.getSystemService(Context.INPUT_METHOD_SERVICE);
		         in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
				return false;
			}});

        main.contentView.addView(view);
	}
	public void setMyHeight() {
		// Resyncs heighttmp with the current view height.
		view.heighttmp = view.getHeight();
	}

	public void layoutWithViewController(final CalculatorDocumentActivity main) {
		int fullwidth = control.GetWidth() * main.width / 100;
		int left = fullwidth * control.GetLWidth() / 100;
		int right = fullwidth * control.GetRWidth() / 100;
		int width = fullwidth - (left + right);
		
		AbsoluteLayout.LayoutParams wview_param = new AbsoluteLayout.LayoutParams(width, main.rowHeight * control.GetHeight() -4, 
				main.cursor.x + left, main.cursor.y + 2);
		view.setLayoutParams(wview_param);
	}


	public void moveBy(int x, int y) {
		AbsoluteLayout.LayoutParams wview_param = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
		wview_param.x += x;
		wview_param.y += y;
	}
	
	public void resizeBy(int x, int y) {
		// Unlike moveBy, this reapplies the params through setLayoutParams so the new size is
		// passed to the view.
		AbsoluteLayout.LayoutParams wview_param = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
		wview_param.width += x;
		wview_param.height += y;
		view.setLayoutParams(wview_param);
	}


}
