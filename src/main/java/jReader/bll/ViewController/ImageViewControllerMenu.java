/*
 * Draws a menu element's image as its background. While the state is ACTIVE or DISACTIVE,
 * showResource decodes a scaled bitmap from the element's resource file, reuses it until it is
 * recycled, and passes it to the element view's onDrawBg. Entering RELEASE, through setState or
 * showResource, clears isBitmapScaledExist so that releaseInactiveResources recycles the bitmap,
 * then draws a null background.
 */
package jReader.bll.ViewController;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import jReader.bll.State;
import jReader.bll.factory.ResourceFactory;
import jReader.bll.page.BasePageView;
import jReader.bll.page.element.HorizontalMenuElementView;

import java.io.File;

public class ImageViewControllerMenu extends ResourceController {	
	

	
	private View controllerView;
	private Bitmap					bitmapScaled;
	/**
	 * Set after a successful decode; while it is true, releaseInactiveResources keeps the bitmap,
	 * so every release path clears it first.
	 */
	private boolean isBitmapScaledExist ;

	
	public ImageViewControllerMenu(Context mContext, BasePageView pageView,  HorizontalMenuElementView elementView) {
		super(mContext, pageView, elementView.getResourcePathStr());
	}
	
	public void setControllerView(View controllerView ){
    	this.controllerView = controllerView;
    }
   
	public View getControllerView() {
		return controllerView;
	}
	
	@Override
	public void convertResource(){
		
	}

	@Override
	public void setState(State state) {
		super.setState(state);
		
		switch (state) {
		case RELEASE:
			isBitmapScaledExist = false;
			releaseInactiveResources();			
			getBaseElementView().onDrawBg(null);
			break;		
		default:
			break;
		}
	}
	
	@Override
	public void showResource() {
		
		switch (state) {
			case ACTIVE:
			case DISACTIVE:		
				// A recycled bitmap is decoded again, so after a RELEASE the next active
				// showResource reloads the image.
				if (bitmapScaled == null || bitmapScaled.isRecycled()) {
					try {
						// The element's page scale is truncated to int, e.g. 2.7 becomes 2; a
						// failed decode is ignored and leaves the field unchanged.
						bitmapScaled = ResourceFactory.decodeScaledBitmap(new File( baseElementView.getResourcePathStr()),   (int) ((HorizontalMenuElementView)baseElementView).getScaleToPage());
						isBitmapScaledExist = true;
					} catch (Exception e) { }	
					
				}
				if(bitmapScaled != null ){ 
					getBaseElementView().onDrawBg(bitmapScaled);
				}
				break;
			case RELEASE:
				isBitmapScaledExist = false;
				releaseInactiveResources();			
				getBaseElementView().onDrawBg(null);
				break;
			default:
					break;
			}
	}
	
	public void releaseResources(){
		isBitmapScaledExist = false;
		releaseInactiveResources();
	}
	
	
	@Override
	public void releaseInactiveResources() {
		
		if(!isBitmapScaledExist)
			releaseBitmap(bitmapScaled);
	}

	private void releaseBitmap(Bitmap bitmap) {
		if( bitmap != null && !bitmap.isRecycled()){
			bitmap.recycle();
		}
	}
	
}
