package jReader.bll;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jReader.controls.TwoDScrollView;
import jReader.controls.ZoomingLayout;

import java.io.File;

import zalnorix.medical.views.R;

/**
 * One page of a document. parentPageView is the container handed to callers, and its child is
 * swapped between a loading placeholder and the rendered page view.
 */
public class DocumentPage {

	public View view;
	public ViewGroup parentPageView;
	public boolean isConverted;
	public int pageID = -1;
	public boolean isViewInProcess;
	public boolean isActive = false;
	public boolean isReleased = false;
	public String pathToPage;
	public boolean isLeft;
	public String pageLabel;
	private Context mContext;
	private String pathToPDF;
	private Bitmap bitmapImage;
	public ZoomingLayout zoomingLayout;
	/**
	 * Handler(Callback) binds to the looper of the thread that first loads this class, so the
	 * class must first be loaded on the UI thread.
	 */
	public static final Handler getViewHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Only messages with arg1 == 0 and a page in obj swap in the rendered view. All other
			// messages are ignored.
			if (msg.obj != null && msg.arg1 == 0) {
				DocumentPage p = (DocumentPage) msg.obj;
				Log.i("getViewHandler", "" + p.pageID);

				RelativeLayout.LayoutParams rL;
				rL = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				rL.addRule(RelativeLayout.CENTER_IN_PARENT);

				// If the page was released before this message arrived, view is null and the
				// placeholder stays.
				if (p.view != null) {
					Log.i("getViewHandler ", "p:" + p.pageID);
					p.isViewInProcess = false;
					p.isConverted = true;
					p.view.setLayoutParams(rL);
					// Clearing the container first keeps exactly one child in it.
					p.parentPageView.removeAllViews();
					p.parentPageView.addView(p.view);
				}
			}
			return false;
		}
	});

	public DocumentPage(Context context, int pageN, String pathToPDF, String pathToPage) {
		Log.i("path to Page", "" + pathToPage);
		this.mContext = context;
		this.pageID = pageN;
		// One-based label, zero-padded to three digits. Index 0 gives "001", 41 gives "042", and
		// 999 gives "1000".
		if (pageN + 1 < 10) {
			pageLabel = String.format("00%d", pageN + 1);
		} else if (pageN + 1 >= 10 && pageN + 1 < 100) {
			pageLabel = String.format("0%d", pageN + 1);
		} else {
			pageLabel = String.format("%d", pageN + 1);
		}
		this.pathToPDF = pathToPDF;
		this.pathToPage = pathToPage;
		// Even zero-based indices are left pages, so page 1 (index 0) is a left page.
		this.isLeft = pageN % 2 == 0;

		File pageFile = new File(pathToPage);
		// An existing page file means getView queues a load of that file instead of a full render.
		if (pageFile.exists()) {
			this.isConverted = true;
		} else {
			this.isConverted = false;
		}
		// The placeholder is built here so getView can return parentPageView before any image
		// exists.
		setTempViewIsLoading();
	}

	/**
	 * Replaces the page container with a loading placeholder.
	 */
	public void setTempViewIsLoading() {
		LinearLayout lL = new LinearLayout(mContext);
		lL.setGravity(Gravity.CENTER);
		lL.setBackgroundColor(Color.GRAY);
		lL.getBackground().setAlpha(150);

		ProgressBar progressBar = new ProgressBar(mContext);
		LinearLayout.LayoutParams lLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lL.addView(progressBar, lLayout);
		TextView textProgress = new TextView(mContext);
		textProgress.setText(R.string.jreader_dialog_downloading);
		textProgress.setTextColor(Color.WHITE);
		textProgress.setPadding(10, 10, 10, 10);
		textProgress.setTextSize(20f);
		textProgress.setGravity(Gravity.CENTER);
		lL.addView(textProgress, lLayout);
		RelativeLayout relLayout = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams rL = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		rL.addRule(RelativeLayout.CENTER_IN_PARENT);
		relLayout.addView(lL, rL);
		parentPageView = relLayout;
	}

	/**
	 * Registers the page as active and always returns the container, never view itself. If no view
	 * exists yet, work is queued for a worker thread.
	 */
	public View getView() {
		isActive = true;
		isReleased = false;
		if (!BaseStaticClass.stackActivePages.contains(this)) {
			BaseStaticClass.stackActivePages.add(this);
		}
		Log.i("getView()", "" + pageID);
		if (view == null) {
			// isViewInProcess prevents queuing the same page twice. A repeat call while work is
			// pending only builds a fresh placeholder container, which the handler later fills.
			if (!isViewInProcess) {
				if (isConverted) {

					isViewInProcess = true;
					BaseStaticClass.stackGetBigConvertedView.add(this);
					BaseStaticClass.runThreadGetBigConvertedViews();

				} else {
					isViewInProcess = true;
					BaseStaticClass.stackGetBigView.add(this);
					BaseStaticClass.runThreadGetBigViews();
				}

			} else {
				setTempViewIsLoading();
			}
		} else {
			RelativeLayout.LayoutParams rL;
			rL = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			rL.addRule(RelativeLayout.CENTER_IN_PARENT);
			view.setLayoutParams(rL);
			parentPageView.removeAllViews();
			parentPageView.addView(view);
		}
		return parentPageView;
	}

	/**
	 * Wraps the zooming layout in a two-dimensional scroll view.
	 * 
	 * @return scroll view holding the page image
	 */
	public View getViewFromImage() {
		TwoDScrollView dScroll = new TwoDScrollView(mContext);
		dScroll.setBackgroundColor(Color.WHITE);
		dScroll.addView(zoomingLayout);

		dScroll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		return dScroll;
	}

	/**
	 * Frees bitmaps only. Unlike releaseResource, the page stays registered and keeps its view.
	 */
	public void releaseTempResource() {
		Log.i("releseTempResourse()", "page" + pageID);
		if (zoomingLayout != null) {
			zoomingLayout.releaseMainBitmap();
			zoomingLayout.releaseZoomImage();
		}
	}

	/**
	 * Full release. The page is unregistered and view is cleared, so the next getView queues the
	 * work again.
	 */
	public void releaseResource() {
		if (BaseStaticClass.stackActivePages.contains(this)) {
			BaseStaticClass.stackActivePages.remove(this);
		}
		if (zoomingLayout != null) {
			zoomingLayout.releaseAllResources();
		}
		isViewInProcess = false;

		if (bitmapImage != null) {
			if (!bitmapImage.isRecycled()) {
				bitmapImage.recycle();
				bitmapImage = null;
			}
		}
		isActive = false;
		view = null;
		// View removal goes through a handler so it runs on the looper that created this page,
		// even when release is called from another thread. A getView that comes first has
		// handed out the current container, so the clean-up then leaves it in place.
		handlerCleanView.sendEmptyMessage(0);
	}

	Handler handlerCleanView = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (!isActive) {
				parentPageView.removeAllViews();
				setTempViewIsLoading();
			}
			return false;
		}
	});
}
