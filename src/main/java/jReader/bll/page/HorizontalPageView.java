/*
 * A spread page. After the base constructor, it recomputes scale so that two pages fit the longer
 * side of the display, builds a two-page label and sets twoParts from the document's page count.
 * Its only element is a ScrollZoomElementView, created when the view is first built. The state
 * setters reach only that view, so before getView they just record the state.
 */
package jReader.bll.page;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.View;

import com.googlecode.apdfviewer.PDF;

import jReader.bll.State;
import jReader.bll.factory.jReaderFactory;
import jReader.bll.page.element.ScrollZoomElementView;

/**
 * Spread showing page pageNumber and, if it exists, the page after it.
 */
public class HorizontalPageView extends BasePageView {
	/**
	 * Null until initElementData runs on the first getView.
	 */
	private ScrollZoomElementView zoomElementView;
	private boolean twoParts = true;

	public HorizontalPageView(Context mContext, int pageNumber, PDF doc) {
		super(mContext, pageNumber, doc);

		// The context must be an Activity, or this cast throws.
		Display disp = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay();
		
		// two pages side by side must fit the longer side of the display
		if (disp.getWidth() < disp.getHeight()) {
			// Example: on an 800x1280 display with a page 600 wide, scale is 1280 / 1200, about
			// 1.07, which is then capped to 1.
			scale = disp.getHeight() / (getOriginalSize().width * 2.0f);
		} else {
			// Landscape branch: on a 1280x800 display with 1000-wide pages, scale is 1280 / 2000 =
			// 0.64.
			scale = disp.getWidth() / (getOriginalSize().width * 2.0f);
		}
		
		// Pages are only shrunk to fit, never enlarged.
		if(scale > 1)
			scale = 1;
		
		// Size of a single page; the full spread is twice this width.
		scaledSize =  new PDF.Size((int) (getOriginalSize().width * scale), (int) (getOriginalSize().height * scale));

		// Labels are zero-padded to three digits: index 4 gives "005", and with its pair "005 /
		// 006".
		if (pageNumber + 1 < 10) {
			pageLabel = String.format("00%d", (pageNumber + 1));
		} else if (pageNumber + 1 >= 10 && pageNumber + 1 < 100) {
			pageLabel = String.format("0%d", (pageNumber + 1));
		} else {
			pageLabel = String.format("%d",(pageNumber + 1));
		}

		// With an odd page count, the final spread has no second page, so twoParts is false.
		if (pageNumber + 1 < jReaderFactory.getInstance(mContext).getPageCount()) {
			twoParts = true;
			if (pageNumber + 2 < 10) {
				pageLabel = pageLabel + " / "
						+ String.format("00%d", (pageNumber + 2));
			} else if (pageNumber + 2 >= 10 && pageNumber + 2 < 100) {
				pageLabel = pageLabel + " / "
						+ String.format("0%d", (pageNumber + 2));
			} else {
				pageLabel = pageLabel + " / "
						+ String.format("%d", (pageNumber + 2));
			}
		} else {
			// Example: with 7 pages, the spread at index 6 tests 7 < 7, which is false, and shows
			// one page labelled "007".
			twoParts = false;
		}
		
		

	}

	@Override
	protected void initElementData(Context mContext) {
		super.initElementData(mContext);
		zoomElementView = new ScrollZoomElementView(this);

		elementViewCollection.add(zoomElementView);
	}

	@Override
	public View getView(Context mContext) {
		if (pageViewLayer == null) {
			// Elements are created before the base layers so the zoom view exists when it is
			// inserted into pageLayer, which super.getView creates.
			initElementData(mContext);
			super.getView(mContext);

			// Index 0 puts the zoom view beneath the layers added by the base class.
			if (zoomElementView != null)
				pageLayer.addView(zoomElementView.getView(getContext()), 0);
		}

		return pageViewLayer;
	}

	@Override
	public void invalidateElementsView() {
		// Resizes the zoom view before the base class refreshes the other elements.
		zoomElementView.initElementViewData();
		// getView must already have run, because zoomElementView is set only there.
		super.invalidateElementsView();
	}

	public boolean isTwoParts() {
		return twoParts;
	}

	public void setTwoParts(boolean twoParts) {
		// Changes only the flag; the label and scale computed in the constructor stay as they are.
		this.twoParts = twoParts;
	}
	
	@Override
	public void setActiveState(){
		// Overrides skip setElementsState, so only the zoom view gets the state, and only once it
		// exists.
		state = State.ACTIVE;
		if(zoomElementView != null){
			zoomElementView.setState(state);	
		}
	}
	
	@Override
	public void setDisactiveState(){
		state = State.DISACTIVE;
		if(zoomElementView != null){
			zoomElementView.setState(state);
		}
	}
	
	@Override
	public void setReleaseState(){
		state = State.RELEASE;
		if(zoomElementView != null){
			zoomElementView.setState(state);
		}
	}

}
