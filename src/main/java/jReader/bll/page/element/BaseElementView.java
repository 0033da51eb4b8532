/*
 * Base for page parts that implement the progress callbacks by toggling their page's progress bar
 * on the UI thread. Subclasses create resourceController and supply the view, the resolution and
 * onDrawBg. The image path is taken from the parent page once, at construction.
 */
package jReader.bll.page.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import jReader.bll.State;
import jReader.bll.ViewController.ResourceController;
import jReader.bll.factory.ResourceResolutionHelper;
import jReader.bll.page.BasePageView;

/**
 * A part of a page view whose image is made and shown by its resource controller. It shows the
 * page's progress indicator while the controller renders.
 */
public abstract class BaseElementView implements ResourceController.OnUpdateProgress {

	private BasePageView pageView;
	private State state;

	protected ResourceController resourceController;
	protected int width;
	protected int height;
	/**
	 * The image file of the element: its page's render.
	 */
	protected String resourcePathStr;

	public BaseElementView(BasePageView pageView) {
		this.pageView = pageView;
		// Read once; a later change to the page's path is not seen here.
		resourcePathStr = pageView.getPathToPage();
	}

	public abstract View getView(Context mContext);

	public abstract ResourceResolutionHelper getResolutionForController(Bitmap bg);

	/**
	 * Shows bg, or clears the image when bg is null. Called from any thread.
	 */
	public abstract void onDrawBg(Bitmap bg);

	public void setState(State state) {
		this.state = state;
	}

	public BasePageView getParentPageView() {
		return pageView;
	}

	/**
	 * The element fills its page.
	 */
	public void initElementViewData() {
		// MATCH_PARENT is a layout constant, not a pixel size, so width and height hold no
		// measurement after this call.
		width = ViewGroup.LayoutParams.MATCH_PARENT;
		height = ViewGroup.LayoutParams.MATCH_PARENT;
	}

	/**
	 * Runs r now when called on the UI thread, otherwise posts it there.
	 */
	public void runInUI(Runnable r) {
		// Comparing loopers tells whether the caller is on the main thread, since the render
		// thread has no looper of its own.
		if (Looper.myLooper() == Looper.getMainLooper())
			r.run();
		else
			new Handler(Looper.getMainLooper()).post(r);
	}

	@Override
	public void showProgress() {
		runInUI(new Runnable() {
			@Override
			public void run() {
				// Progress callbacks come from the render thread, so the visibility change is
				// routed through runInUI.
				pageView.setProgressVisible(true);
			}
		});
	}

	@Override
	public void hideProgress() {
		runInUI(new Runnable() {
			@Override
			public void run() {
				pageView.setProgressVisible(false);
			}
		});
	}

	public String getResourcePathStr() {
		return resourcePathStr;
	}

	public int getHeight() {
		return height;
	}
}
