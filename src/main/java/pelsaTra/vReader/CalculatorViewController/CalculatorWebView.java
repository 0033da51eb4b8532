/*
 * Shows a calculator output in a white, non-focusable web view that grows to fit its content. When
 * it grows, every later control on page 0 moves down by the same amount. The web view's heighttmp
 * tracks the height it was last given. It is set on each size change and by setMyHeight, and
 * onDraw compares it with the scaled content height to decide how far to grow.
 */
package pelsaTra.vReader.CalculatorViewController;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;

public class CalculatorWebView extends AbstractView
{
	private CalculatorDocumentActivity main;

	/**
	 * The web view for this control; resizedWebView's onDraw reads it back through this field.
	 */
	public resizedWebView view;
	private String lastContent_;
	public CalculatorWebView(CalculatorDocumentActivity main, CalculatorDocument.Control control)
	{
		super(main,control);
		this.main = main;
		view = new resizedWebView(main);
		view.setBackgroundColor(Color.WHITE);
		view.setFocusable(false);
		main.contentView.addView(view);
	}
	public void setMyHeight(){
		// Records the current height so the next draw measures growth from it.
		view.heighttmp = view.getHeight();
	}
	
	 public class resizedWebView extends  WebView {
		 
		 /**
		  * Last known height in pixels, updated before each resize so one growth is not applied
		  * twice.
		  */
		 public int heighttmp ;
		    public resizedWebView( Context context) {
		        super( context );       
		    }

		    // grows the view to fit its content and shifts the controls below it down
		    @Override
		    protected void onDraw (Canvas canvas  ) {
		        super.onDraw( canvas ) ;

		        // Example: content 150 at scale 1.0 with heighttmp 100 gives heightDiff 50. The
		        // view then grows by 50 and later controls move down by 50.
		        int heightDiff = (int)((view.getContentHeight()* view.getScale()) - (heighttmp));  
		        // The view only grows; content that gets smaller leaves the height as it is.
		        if(heightDiff > 0){
		        	heighttmp += heightDiff; 
		        	resizeBy(0,heightDiff);
		        	boolean activeItems = false;
		        	
		        	// Scans page 0 in index order and skips empty slots. The output controller
		        	// whose view is this one is not moved; each non-empty control after it is.
		        	for(int i =0;i < main.controlCount(); i++){
		        		if (main.controlAtIndexOnPage(i, 0) == null)
		        			continue;
		        		if(activeItems){
		        			main.controlAtIndexOnPage(i, 0).moveBy(0, heightDiff);
		        		} else if (main.controlAtIndexOnPage(i, 0).isOutput)
		        		{
		        			if(((OutputController)main.controlAtIndexOnPage(i, 0)).view.view == CalculatorWebView.this){
		        				activeItems = true;
		        			}
		        		}
		        	}
		        }

		    }
		    
		    @Override
		    protected void onSizeChanged(int w, int h, int ow, int oh){
		    	super.onSizeChanged(w, h, ow, oh);
		    	heighttmp = h;
		    }
	 }
	
	
	@Override
	public void layoutWithViewController(CalculatorDocumentActivity main)
	{
		int fullwidth = (control.GetWidth() * main.width) / 100;
		int left = (control.GetLWidth() * fullwidth) / 100;
		int right = (control.GetRWidth() * fullwidth) / 100;
		int width = fullwidth - left - right;
		// The view starts as tall as its rows minus 4 pixels, 2 below the cursor; onDraw then
		// grows it to fit the content.
		view.setLayoutParams(new AbsoluteLayout.LayoutParams(width, (main.rowHeight * control.GetHeight() - 4), main.cursor.x + left, main.cursor.y + 2));
	}
	@Override
	public void moveBy(int deltaX, int deltaY)
	{
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
		lp.x += deltaX;
		lp.y += deltaY;
		
	}
	
	/**
	 * Unlike moveBy, this passes the changed params back to setLayoutParams so the new size is
	 * laid out.
	 */
	public void resizeBy(int widthDiff , int heightDiff){
		 AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
		 lp.width += widthDiff;
		 lp.height += heightDiff;
		 view.setLayoutParams(lp);
	}
}
