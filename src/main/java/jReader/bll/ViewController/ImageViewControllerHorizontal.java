/*
 * Renders a horizontal spread into one bitmap twice the page width, writes it as a PNG, then
 * decodes that file again for display. convertResource runs on ResourceFactory's worker thread,
 * which is why it polls Thread.interrupted between renders. The decoded display bitmap lives in
 * bitmapScaled. isBitmapScaledExist keeps releaseInactiveResources from freeing it until RELEASE
 * or releaseResources clears the flag.
 */
package jReader.bll.ViewController;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import jReader.bll.State;
import jReader.bll.factory.ResourceFactory;
import jReader.bll.page.BasePageView;
import jReader.bll.page.HorizontalPageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Renders one page, or two facing pages side by side, into a single bitmap. It saves that as a PNG
 * at pathToResource and then shows the saved file.
 */
public class ImageViewControllerHorizontal extends ResourceController {	
	
	
	/**
	 * Only stored and returned here.
	 */
	private View controllerView;
	private Bitmap					bitmapScaled;
	/**
	 * True from a successful decode until RELEASE or releaseResources clears it.
	 */
	private boolean isBitmapScaledExist ;
	
	public ImageViewControllerHorizontal(Context mContext, BasePageView pageView, String imageResourceRelativePath) {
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
		
		
		// Without a page view nothing is rendered, the progress stays untouched and showResource
		// is not called.
		if(pageView != null){	
			if(mUpdateProgress != null)
				mUpdateProgress.showProgress();
			File file = new File(pathToResource);
									
			// Declared outside the try so the out-of-memory handler can recycle it.
			Bitmap newbm = null;
			try{
				// The combined bitmap is twice the scaled width, e.g. 600x800 becomes 1200x800.
				// With only one part the right half stays transparent.
				newbm = Bitmap.createBitmap( pageView.getScaledSize().width * 2 , pageView.getScaledSize().height, Bitmap.Config.ARGB_8888 );
				// Holds one page at a time; the same variable is reused for the second page.
				Bitmap b  = Bitmap.createBitmap( pageView.getScaledSize().width , pageView.getScaledSize().height, Bitmap.Config.ARGB_8888 );
			
				// Thread.interrupted() also clears the flag. Returning here skips the render,
				// hideProgress and showResource.
				if (Thread.interrupted())
					return;
				// Scale is passed in thousandths, e.g. 1.5 becomes 1500.
				pageView.getPdfDoc().renderPage(b, pageView.getPageID(), (int)(pageView.getScale() * 1000) , 0, 0, 0, pageView.getScaledSize(), false);
		
				Canvas	bmCanvas = new Canvas(newbm);
				bmCanvas.drawBitmap(b, 0, 0, null);
				// The canvas already holds the pixels, so the temporary page bitmap can be freed
				// before the second render.
				b.recycle();
				
				// the second page is drawn into the right half of the combined bitmap
				if(((HorizontalPageView)pageView).isTwoParts() ){
					b  = Bitmap.createBitmap( pageView.getScaledSize().width , pageView.getScaledSize().height, Bitmap.Config.ARGB_8888 );
						
					if (Thread.interrupted())
						return;
					pageView.getPdfDoc().renderPage(b, pageView.getPageID() + 1, (int)(pageView.getScale() * 1000) , 0, 0, 0, pageView.getScaledSize(), false);
			
				
					// Offsetting by one page width places the following page in the right half.
					bmCanvas.drawBitmap(b, pageView.getScaledSize().width , 0, null);
					b.recycle();
				}
				
			}catch (OutOfMemoryError e) {
				// After an out-of-memory error the bitmap is recycled, so the save step below
				// skips it; showResource still runs.
				if( newbm != null )
					newbm.recycle();
				
				// freeMemory on the PDF document and System.gc try to return memory before
				// showResource decodes the file.
				Log.e("convertPdfToBitmap", "OutOfMemoryError");
				pageView.getPdfDoc().freeMemory();  
				System.gc();
			}
			
			// PNG is lossless, so the quality argument 100 has no effect on the output.
			if( newbm != null && !newbm.isRecycled()){	
				FileOutputStream fos = null;
							
				try {
					// Creates the file or overwrites an earlier render at the same path.
					fos = new FileOutputStream(file);
					newbm.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.close();
					newbm.recycle();
				} catch (IOException e ) {
					if (fos != null) 
						try {
							fos.close();
						} catch (IOException e2) {		}
				}
			}
			
			// Progress is hidden before showResource, which decodes the file just written.
			if(mUpdateProgress != null)
				mUpdateProgress.hideProgress();
        	showResource();
		}
	}

	@Override
	public void setState(State state) {
		// The base class records the state first, so a later showResource sees it.
		super.setState(state);
		
		switch (state) {
		case RELEASE:
			// Clearing the flag first is what lets releaseInactiveResources actually recycle the
			// bitmap.
			isBitmapScaledExist = false;
			releaseInactiveResources();			
			// A null bitmap clears the element's image.
			getBaseElementView().onDrawBg(null);
			break;		
		default:
			break;
		}
	}
	
	@Override
	public void showResource() {
		
		// ACTIVE and DISACTIVE both keep the image on screen; only RELEASE frees it.
		switch (state) {
			case ACTIVE:
			case DISACTIVE:
			
				// Decodes only when there is no live bitmap, so repeated calls reuse the one
				// already held.
				if (bitmapScaled == null || bitmapScaled.isRecycled()) {
					try {
						// decodeBitmap decodes at full size and throws when the file cannot be
						// decoded; the empty catch then leaves bitmapScaled null and nothing is
						// drawn.
						bitmapScaled = ResourceFactory.decodeBitmap(baseElementView.getResourcePathStr());
						// While this flag is true, releaseInactiveResources keeps the bitmap.
						isBitmapScaledExist = true;
					} catch (Exception e) { 	}	
				}
				if(bitmapScaled != null ){ 
					getBaseElementView().onDrawBg(bitmapScaled);
				}
				break;
				
			// Same release path as setState(RELEASE).
			case RELEASE:
				isBitmapScaledExist = false;
				releaseInactiveResources();			
				getBaseElementView().onDrawBg(null);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Forces the bitmap to be freed whatever its state.
	 */
	public void releaseResources(){
		isBitmapScaledExist = false;
		releaseInactiveResources();
	}
	
	
	@Override
	public void releaseInactiveResources() {
		
		// Nulling the field makes the next showResource decode the file again.
		if(!isBitmapScaledExist){
			releaseBitmap(bitmapScaled);
			bitmapScaled = null;
		}
	}

	/**
	 * Skips null and already recycled bitmaps, so a second release is harmless.
	 */
	private void releaseBitmap(Bitmap bitmap) {
		if( bitmap != null && !bitmap.isRecycled()){
			bitmap.recycle();
		}
	}
	
}
