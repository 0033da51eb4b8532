package jReader.bll.ViewController;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import jReader.bll.State;
import jReader.bll.factory.ResourceFactory;
import jReader.bll.page.BasePageView;

/**
 * Shows a scaled bitmap as the element background while ACTIVE or DISACTIVE, and recycles it on
 * RELEASE.
 */
public class ImageViewController extends ResourceController {

	private View controllerView;
	private Bitmap bitmapScaled;
	private boolean isBitmapScaledExist;

	public ImageViewController(Context mContext, BasePageView pageView, String imageResourceRelativePath) {
		super(mContext, pageView, imageResourceRelativePath);
	}

	/**
	 * 
	 * set current view from controller
	 * 
	 * @param controllerView
	 */
	public void setControllerView(View controllerView) {
		this.controllerView = controllerView;
	}

	/*
	 * get current View from controller
	 */
	public View getControllerView() {
		return controllerView;
	}

	@Override
	public void convertResource() {
		super.convertResource();
	}

	/*
	 * set state to controller
	 */
	@Override
	public void setState(State state) {
		super.setState(state);
		switch (state) {
		case RELEASE:
			// The flag must be cleared first, because releaseInactiveResources recycles only while
			// it is false.
			isBitmapScaledExist = false;
			releaseInactiveResources();
			getBaseElementView().onDrawBg(null);
			break;
		}
	}

	/*
	 * show resources for current state
	 */
	@Override
	public void showResource() {
		switch (state) {
		case ACTIVE:
		case DISACTIVE:
			// Decodes only when the bitmap is missing or recycled, so repeated calls reuse it.
			if (bitmapScaled == null || bitmapScaled.isRecycled()) {
				try {
					bitmapScaled = ResourceFactory.decodeBitmap(baseElementView.getResourcePathStr());
					// The flag is set only after a successful decode. On failure, bitmapScaled
					// stays as it was (possibly recycled) and no new background is drawn.
					isBitmapScaledExist = true;
				} catch (Exception e) {

				}
			}
			if (bitmapScaled != null && !bitmapScaled.isRecycled()) {
				getBaseElementView().onDrawBg(bitmapScaled);
			}
			break;
		case RELEASE:
			isBitmapScaledExist = false;
			releaseInactiveResources();
			getBaseElementView().onDrawBg(null);
			break;
		}
	}

	public void releaseResources() {
		isBitmapScaledExist = false;
		releaseInactiveResources();
	}

	/*
	 * release inctive resources
	 */
	@Override
	public void releaseInactiveResources() {
		// Recycles only while the flag is false, so a bitmap in use is kept.
		if (!isBitmapScaledExist) {
			releaseBitmap(bitmapScaled);
		}
	}

	/*
	 * release resource bitmap
	 */
	private void releaseBitmap(Bitmap bitmap) {
		// The recycled bitmap stays referenced. showResource detects this with isRecycled and
		// decodes it again.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

}
