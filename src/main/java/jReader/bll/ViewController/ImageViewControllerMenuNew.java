/*
 * Follows the same background-image lifecycle as ImageViewControllerMenu, but takes the resource
 * path directly and decodes it with the one-argument decodeScaledBitmap, with no page scale. While
 * ACTIVE or DISACTIVE, showResource decodes once and draws the bitmap via onDrawBg. RELEASE clears
 * isBitmapScaledExist, recycles the bitmap and draws a null background.
 */
package jReader.bll.ViewController;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import jReader.bll.State;
import jReader.bll.factory.ResourceFactory;
import jReader.bll.page.BasePageView;

public class ImageViewControllerMenuNew extends ResourceController {	
	
	private View controllerView;
	private Bitmap					bitmapScaled;
	/**
	 * Guards the bitmap from releaseInactiveResources; all three release paths set it false before
	 * calling that method.
	 */
	private boolean isBitmapScaledExist ;
	
	public ImageViewControllerMenuNew(Context mContext, BasePageView pageView, String imageResourceRelativePath) {
		super(mContext, pageView, imageResourceRelativePath);
		
	}
    
	
	public void setControllerView(View controllerView ){
    	this.controllerView = controllerView;
    }
    
	public View getControllerView() {
		return controllerView;
	}
	
	@Override
	public void convertResource(){
		super.convertResource();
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
				if (bitmapScaled == null || bitmapScaled.isRecycled()) {
					try {
						bitmapScaled = ResourceFactory.decodeScaledBitmap(baseElementView.getResourcePathStr());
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
		
		// Recycles only when no decoded bitmap is marked as kept; releaseBitmap skips null or
		// already recycled bitmaps, so repeated releases are harmless.
		if(!isBitmapScaledExist)
			releaseBitmap(bitmapScaled);
	}

	private void releaseBitmap(Bitmap bitmap) {
		if( bitmap != null && !bitmap.isRecycled()){
			bitmap.recycle();
		}
	}
	
}
