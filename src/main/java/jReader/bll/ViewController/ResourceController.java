/*
 * Base for controllers that turn one page element into an image file and display it. It holds the
 * page, the target path and a state that stays DOWNLOAD until setState. The element view and
 * progress listener are wired in after construction through setBaseElementView and
 * setOnUpdateProgress. Subclasses supply showResource and releaseInactiveResources.
 */
package jReader.bll.ViewController;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.googlecode.apdfviewer.PDF;

import jReader.bll.State;
import jReader.bll.page.BasePageView;
import jReader.bll.page.HorizontalPageView;
import jReader.bll.page.element.BaseElementView;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes the image file of one element (the PNG render of its page) and shows it according to the
 * state. ResourceFactory calls convertResource when the file is missing, otherwise showResource.
 */
public abstract class ResourceController {

	/**
	 * Told when a render starts and ends. Called from the render thread.
	 */
	public interface OnUpdateProgress {
		public void showProgress();

		public void hideProgress();
	}

	protected BasePageView pageView;
	protected String pathToResource;
	/**
	 * Stays DOWNLOAD until setState is called.
	 */
	protected State state = State.DOWNLOAD;
	protected BaseElementView baseElementView;
	protected OnUpdateProgress mUpdateProgress;

	/**
	 * baseElementView and mUpdateProgress stay null until their setters run.
	 */
	public ResourceController(Context mContext, BasePageView pageView, String resourcePath) {
		this.pageView = pageView;
		this.pathToResource = resourcePath;
	}

	/**
	 * Renders the page at its scale and saves it as PNG at pathToResource, then shows it. For a
	 * spread the following page, if any, goes into the right half of a double-width image.
	 */
	public void convertResource() {
		if (mUpdateProgress != null)
			mUpdateProgress.showProgress();
		PDF.Size size = pageView.getScaledSize();
		boolean spread = pageView instanceof HorizontalPageView;
		// The renderer takes scale in thousandths: 0.75 becomes 750.
		int zoom = (int) (pageView.getScale() * 1000);
		Bitmap result = null;
		try {
			// A spread is two pages wide: a 600x800 page gives a 1200x800 bitmap.
			result = Bitmap.createBitmap(spread ? size.width * 2 : size.width, size.height, Bitmap.Config.ARGB_8888);
			// Returning here still runs the finally block, so result is recycled, but hideProgress
			// and showResource are skipped.
			if (Thread.interrupted())
				return;
			pageView.getPdfDoc().renderPage(result, pageView.getPageID(), zoom, 0, 0, 0, size, false);
			if (spread && ((HorizontalPageView) pageView).isTwoParts()) {
				Bitmap second = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
				pageView.getPdfDoc().renderPage(second, pageView.getPageID() + 1, zoom, 0, 0, 0, size, false);
				// Copies the second render through an int array. setPixels writes it at x =
				// size.width, so a 600x800 page fills columns 600 to 1199 from 480000 pixels.
				int[] pixels = new int[size.width * size.height];
				second.getPixels(pixels, 0, size.width, 0, 0, size.width, size.height);
				result.setPixels(pixels, 0, size.width, size.width, 0, size.width, size.height);
				second.recycle();
			}
			// Opening, compressing and closing can each throw IOException, which skips the rest of
			// this block.
			FileOutputStream fos = new FileOutputStream(pathToResource);
			result.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (OutOfMemoryError e) {
			Log.e("convertResource", "OutOfMemoryError");
			pageView.getPdfDoc().freeMemory();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including the early return, so the large bitmap is always
			// recycled.
			if (result != null)
				result.recycle();
		}
		if (mUpdateProgress != null)
			mUpdateProgress.hideProgress();
		// Runs even after a failed render; showResource then decodes whatever file exists.
		showResource();
	}

	public void setState(State state) {
		this.state = state;
	}

	public State getState() {
		return state;
	}

	public String getPathToResource() {
		return pathToResource;
	}

	/**
	 * Shows (or releases) the image for the current state.
	 */
	public abstract void showResource();

	public abstract void releaseInactiveResources();

	public BaseElementView getBaseElementView() {
		return baseElementView;
	}

	public void setBaseElementView(BaseElementView baseElementView) {
		this.baseElementView = baseElementView;
	}

	public void setOnUpdateProgress(OnUpdateProgress mUpdateProgress) {
		this.mUpdateProgress = mUpdateProgress;
	}
}
