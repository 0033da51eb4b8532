/*
 * A page in a doubly linked chain, in which setRightPage sets both links. Its scale and scaled
 * size are fixed in the constructor, and its view tree is built lazily on the first getView. State
 * changes fan out to every element view in elementViewCollection, which subclasses fill in
 * initElementData. getPathToPage names the cached render that the element views use as their image
 * file.
 */
package jReader.bll.page;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.googlecode.apdfviewer.PDF;

import jReader.bll.State;
import jReader.bll.factory.jReaderFactory;
import jReader.bll.page.element.BaseElementView;

import java.io.File;
import java.util.ArrayList;

/**
 * One page of the document (or, in subclasses, a spread), linked to its neighbours. Its view is a
 * layer for the element views with a progress indicator above it, built on the first getView.
 */
public abstract class BasePageView {

	private Context mContext;
	private int pageNumber;
	private PDF doc;
	/**
	 * Filled by doc.getPageSize in the constructor; the sizes here are in the document's units
	 * before scaling.
	 */
	private PDF.Size originalSize = new PDF.Size();
	private BasePageView leftPage;
	private BasePageView rightPage;
	/**
	 * Null until getView builds the view tree.
	 */
	private ProgressBar progressLayer;

	/**
	 * Protected so subclasses can recompute scale and scaledSize after the base constructor.
	 */
	protected float scale;
	protected PDF.Size scaledSize;
	protected String pageLabel;
	protected State state = State.DOWNLOAD;
	protected ArrayList<BaseElementView> elementViewCollection = new ArrayList<BaseElementView>();
	protected View pageViewLayer;
	protected ViewGroup pageLayer;

	/**
	 * The context must be an Activity. A single page is shrunk to fit the shorter side of the
	 * display, never enlarged: a page 640 wide on a 480x800 display gets scale 0.75.
	 */
	public BasePageView(Context mContext, int pageNumber, PDF doc) {
		this.mContext = mContext;
		this.pageNumber = pageNumber;
		this.doc = doc;
		doc.getPageSize(pageNumber, originalSize);

		Display disp = ((Activity) mContext).getWindowManager().getDefaultDisplay();
		scale = Math.min(disp.getWidth(), disp.getHeight()) / (float) originalSize.width;
		if (scale > 1)
			scale = 1;
		// Truncated to whole pixels: a 595x842 page at 0.75 gives 446x631.
		scaledSize = new PDF.Size((int) (originalSize.width * scale), (int) (originalSize.height * scale));

		// Zero-padded index plus one: index 4 gives "005"; from index 999 the label has four
		// digits.
		pageLabel = String.format("%03d", pageNumber + 1);
	}

	public Context getContext() {
		return mContext;
	}

	public PDF getPdfDoc() {
		return doc;
	}

	/**
	 * The 0-based number of the page.
	 */
	public int getPageID() {
		return pageNumber;
	}

	public float getScale() {
		return scale;
	}

	public PDF.Size getScaledSize() {
		return scaledSize;
	}

	/**
	 * A copy of the page size in points, as callers may scale it in place.
	 */
	public PDF.Size getOriginalSize() {
		return new PDF.Size(originalSize.width, originalSize.height);
	}

	public String getPageLabel() {
		return pageLabel;
	}

	/**
	 * The PNG that holds this page's render in the document's cache folder, e.g. "page_4.png" for
	 * page 4 and "spread_4.png" for the spread that starts with it.
	 */
	public String getPathToPage() {
		jReaderFactory factory = jReaderFactory.getInstance(mContext);
		String name = (this instanceof HorizontalPageView ? "spread_" : "page_") + pageNumber;
		return new File(factory.getCacheFolder(), name + factory.imageExtension).getAbsolutePath();
	}

	/**
	 * Links the page after this one; this page becomes its left page.
	 */
	public void setRightPage(BasePageView rightPage) {
		this.rightPage = rightPage;
		// Passing null clears only this side; the former right page keeps its leftPage link.
		if (rightPage != null)
			rightPage.leftPage = this;
	}

	public BasePageView getRightPage() {
		return rightPage;
	}

	public BasePageView getLeftPage() {
		return leftPage;
	}

	public State getState() {
		return state;
	}

	/**
	 * DOWNLOAD only records the state: the element views do not exist before getView.
	 */
	public void setState(State state) {
		// ACTIVE, DISACTIVE and RELEASE go through overridable methods so subclasses can route
		// them; other states are only recorded.
		switch (state) {
		case ACTIVE:
			setActiveState();
			break;
		case DISACTIVE:
			setDisactiveState();
			break;
		case RELEASE:
			setReleaseState();
			break;
		default:
			this.state = state;
			break;
		}
	}

	public void setActiveState() {
		setElementsState(State.ACTIVE);
	}

	public void setDisactiveState() {
		setElementsState(State.DISACTIVE);
	}

	public void setReleaseState() {
		setElementsState(State.RELEASE);
	}

	private void setElementsState(State state) {
		// The state is recorded before propagation. Elements added later receive it only when
		// refreshDownloadState reapplies it.
		this.state = state;
		for (BaseElementView element : elementViewCollection) {
			element.setState(state);
		}
	}

	/**
	 * Applies the current state again, so that the elements ask ResourceFactory for their images
	 * once more.
	 */
	public void refreshDownloadState() {
		// With DOWNLOAD this only records the state again.
		setState(state);
	}

	/**
	 * Subclasses create their element views here.
	 */
	protected void initElementData(Context mContext) {
		// Overrides must call this first, or a rebuilt page would hold duplicate elements.
		elementViewCollection.clear();
	}

	/**
	 * Builds the page layer and the progress indicator above it. Subclasses put their element views
	 * into pageLayer.
	 */
	public View getView(Context mContext) {
		// Built only once; later calls return the same root and ignore the context passed in.
		if (pageViewLayer == null) {
			RelativeLayout root = new RelativeLayout(mContext);
			pageLayer = new RelativeLayout(mContext);
			// pageLayer is added before the progress bar, and RelativeLayout draws later children
			// on top, so the bar shows above the page.
			root.addView(pageLayer, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			progressLayer = new ProgressBar(mContext);
			progressLayer.setVisibility(View.GONE);
			RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			root.addView(progressLayer, progressParams);
			pageViewLayer = root;
		}
		return pageViewLayer;
	}

	/**
	 * Shows or hides the progress indicator; call it on the UI thread.
	 */
	public void setProgressVisible(boolean visible) {
		// Calls before getView do nothing.
		if (progressLayer != null)
			progressLayer.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void invalidateElementsView() {
		// Does nothing until getView has built the layer.
		if (pageViewLayer != null)
			pageViewLayer.requestLayout();
	}
}
