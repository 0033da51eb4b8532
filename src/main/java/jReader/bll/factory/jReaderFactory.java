/*
 * Builds and keeps, as one shared instance, the page views of a single PDF. It makes two chains: a
 * vertical one with one view per page, and a horizontal one with one view per even page index,
 * each new view set as the right page of the one before it. Callers use getInstance, then
 * initJreaderFactory with the file path, then initVisualElements, which wraps the first view of
 * each chain in a switcher controller. The flip methods then move those controllers along their
 * chains, and destroy releases them and drops the instance. Static helpers run show and hide
 * animations on any view.
 */
package jReader.bll.factory;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.googlecode.apdfviewer.PDF;

import jReader.bll.State;
import jReader.bll.ViewController.MenuController;
import jReader.bll.page.BasePageView;
import jReader.bll.page.HorizontalPageView;
import jReader.bll.page.VerticalPageView;
import jReader.controls.switcher.VerticalPageSwitcherController;

import java.io.File;
import java.util.Vector;

import zalnorix.medical.views.R;

public class jReaderFactory {

	private Vector<BasePageView> vectorHorizontalPageView;
	private Vector<BasePageView> vectorPageView;
	private PDF doc;
	private int pageCount;
	private Context mContext;
	private VerticalPageSwitcherController horizontalPageSwitcherController,
			verticalPageSwitcherController;
	private String pdfPath;
	/**
	 * Created by the first getInstance call; later calls ignore their context argument until
	 * destroy sets this back to null.
	 */
	private static jReaderFactory instance;
	public String imageExtension = ".png";
	private File cacheFolder;

	public jReaderFactory(Context context) {
		mContext = context;
	}

	public static jReaderFactory getInstance(Context context) {
		if (instance == null) {
			instance = new jReaderFactory(context);
		}
		return instance;
	}

	/**
	 * Must run before initVisualElements, since it fills the page vectors. The cache folder is the
	 * path with every ".pdf" removed, so "/sdcard/book.pdf" gives "/sdcard/book". The return value
	 * of mkdirs is not checked, so an existing folder is not an error.
	 */
	public void initJreaderFactory(String path) {
		pdfPath = path;

		cacheFolder = new File(pdfPath.replace(".pdf", ""));
		cacheFolder.mkdirs();

		// The page views are built on the calling thread. Only the menu controller is posted to
		// the UI thread, and the cast there needs mContext to be an Activity.
		doc = new PDF(new File(pdfPath));
		initPdfPages();
		
		// init menu bll cotroller on the UI thread, as it sets up views
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				MenuController.getInstance(mContext);
			}
		});
	}

	/**
	 * Each controller starts on element 0 of its chain, so a PDF with no pages makes get(0) throw.
	 * Until this runs, both controller fields are null and the flip methods cannot be used.
	 */
	public void initVisualElements() {
		if (vectorPageView != null)
			verticalPageSwitcherController = new VerticalPageSwitcherController(
					mContext, vectorPageView.get(0));
		if (vectorHorizontalPageView != null)
			horizontalPageSwitcherController = new VerticalPageSwitcherController(
					mContext, vectorHorizontalPageView.get(0));

	}

	/**
	 * Existing vectors are reused, so a second call appends to the chains instead of replacing
	 * them. For 5 pages, vertical views are made for indices 0 to 4 and horizontal views for 0, 2
	 * and 4. That gives 5 and 3 views, all starting in the DOWNLOAD state.
	 */
	private void initPdfPages() {
		if (vectorPageView == null)
			vectorPageView = new Vector<BasePageView>();
		if (vectorHorizontalPageView == null)
			vectorHorizontalPageView = new Vector<BasePageView>();

		// Stored before any page view is built, because HorizontalPageView reads it through
		// getInstance while being constructed.
		pageCount = doc.getPageCount();

		for (int i = 0; i < doc.getPageCount(); i++) {
			BasePageView baseV = new VerticalPageView(mContext, i, doc);
			if (i > 0) {
				vectorPageView.lastElement().setRightPage(baseV);
			}
			baseV.setState(State.DOWNLOAD);
			vectorPageView.add(baseV);

			// one horizontal spread per pair of pages
			if (i % 2 == 0) {
				// The horizontal view is given the even index i, and each one is linked only to
				// the previous horizontal view, not to the vertical chain.
				BasePageView basePV = new HorizontalPageView(mContext, i, doc);
				if (i > 0) {
					vectorHorizontalPageView.lastElement()
							.setRightPage(basePV);
				}

				basePV.setState(State.DOWNLOAD);
				vectorHorizontalPageView.add(basePV);
			}

		}
	}

	public VerticalPageSwitcherController getHorizontalPageSwitcherController() {
		return horizontalPageSwitcherController;
	}

	public Vector<BasePageView> getVectorPageView() {
		return vectorPageView;
	}

	public Vector<BasePageView> getVectorHorizontalPageView() {
		return vectorHorizontalPageView;
	}

	/**
	 * This is 0 until initJreaderFactory has run.
	 */
	public int getPageCount() {
		return pageCount;
	}

	public VerticalPageSwitcherController getVerticalPageSwitcherController() {
		return verticalPageSwitcherController;
	}

	public File getCacheFolder() {
		return cacheFolder;
	}

	/**
	 * The view is made visible when the animation starts, so it fades in from hidden, and it is
	 * redrawn when the animation ends.
	 */
	public static void animateShow(final View view) {
		Animation fade = AnimationUtils.loadAnimation(view.getContext(),
				R.anim.jreader_show);
		fade.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				view.invalidate();
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
				view.setVisibility(View.VISIBLE);
			}
		});
		view.startAnimation(fade);
	}

	/**
	 * The view stays visible while it fades and is set to GONE only when the animation ends, so
	 * its layout space is freed afterwards. animateHideFast does the same with a different
	 * animation resource.
	 */
	public static void animateHide(final View view) {
		Animation fade = AnimationUtils.loadAnimation(view.getContext(),
				R.anim.jreader_fade);
		fade.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});
		view.startAnimation(fade);
	}

	public static void animateHideFast(final View view) {
		Animation fade = AnimationUtils.loadAnimation(view.getContext(),
				R.anim.jreader_fade_fast);
		fade.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});
		view.startAnimation(fade);
	}

	/**
	 * The flip methods need initVisualElements to have run first. A null page is ignored.
	 */
	public void flipToPage(BasePageView pw) {
		if (pw != null)
			verticalPageSwitcherController.switchToViewByBasePage(pw);
	}

	/**
	 * Steps one link right from the controller's current page. It does nothing at the end of the
	 * chain or when there is no current page.
	 */
	public void flipToNextPage() {
		BasePageView pw = verticalPageSwitcherController.getCurrentPage();
		if (pw != null && pw.getRightPage() != null)
			verticalPageSwitcherController.switchToViewByBasePage(pw
					.getRightPage());

	}

	public void flipToPreviousPage() {
		BasePageView pw = verticalPageSwitcherController.getCurrentPage();
		if (pw != null && pw.getLeftPage() != null)
			verticalPageSwitcherController.switchToViewByBasePage(pw
					.getLeftPage());

	}

	/**
	 * These three mirror the vertical methods but move the horizontal controller along the chain
	 * of even-index views.
	 */
	public void flipToHorizontalPage(BasePageView pw) {
		if (pw != null)
			horizontalPageSwitcherController.switchToViewByBasePage(pw);
	}

	public void flipToNextHorizontalPage() {
		BasePageView pw = horizontalPageSwitcherController.getCurrentPage();
		if (pw != null && pw.getRightPage() != null)
			horizontalPageSwitcherController.switchToViewByBasePage(pw
					.getRightPage());

	}

	public void flipToPreviousHorizontalPage() {
		BasePageView pw = horizontalPageSwitcherController.getCurrentPage();
		if (pw != null && pw.getLeftPage() != null)
			horizontalPageSwitcherController.switchToViewByBasePage(pw
					.getLeftPage());

	}
	
	/**
	 * Releases both controllers and clears the singleton, so the next getInstance builds a fresh
	 * factory.
	 */
	public static void destroy(){
		// The resource factory is destroyed first. A controller is released only if both its
		// vector and the controller itself exist. After this, getInstance builds a new factory
		// with the context it is given.
		if( instance != null ){
			//destroy resource factory
			ResourceFactory.destroy();
			
			if(instance.vectorPageView != null){
				if(instance.verticalPageSwitcherController != null){
					instance.verticalPageSwitcherController.releaseController();
				}
			}
			
			if(instance.vectorHorizontalPageView != null){
				if(instance.horizontalPageSwitcherController != null){
					instance.horizontalPageSwitcherController.releaseController();
				}
			}
			instance = null;
		}
	}
}
