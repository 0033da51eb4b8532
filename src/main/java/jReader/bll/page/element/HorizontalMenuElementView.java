/*
 * A menu thumbnail element. It creates its own ImageViewControllerMenuNew, wires the controller
 * back to itself and derives its size from the page's scaled size. Each state change is passed to
 * the controller, which is then queued with ResourceFactory unless the state is RELEASE.
 */
package jReader.bll.page.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import jReader.bll.State;
import jReader.bll.ViewController.ImageViewControllerMenuNew;
import jReader.bll.factory.ResourceFactory;
import jReader.bll.factory.ResourceResolutionHelper;
import jReader.bll.page.BasePageView;
import jReader.bll.page.HorizontalPageView;
import jReader.parser.ImageViewResources;

/**
 * Thumbnail for the page menu, sized at one seventh of the page.
 */
public class HorizontalMenuElementView extends BaseElementView{
	
	private ImageView menuImageView;
	private float scaleToPage; 

	public HorizontalMenuElementView(BasePageView pageView,
			String pathToResource) {
		super(pageView);
		
		// The controller needs this element for the image path and for onDrawBg, so the back-link
		// is set right away.
		resourceController = new ImageViewControllerMenuNew(pageView.getContext(),pageView,pathToResource);
		resourceController.setBaseElementView(this);
		scaleToPage = 7.0f;
		// Example: with a scaled page width of 700, width is 100; for a spread it is 1400 / 7 =
		// 200.
		width = (int) (pageView.getScaledSize().width/scaleToPage);
		
		// a horizontal page holds two pages side by side
		if(pageView instanceof HorizontalPageView){
			width = (int) ((pageView.getScaledSize().width*2)/scaleToPage);
		}
		
		// Height is never doubled, since a spread's pages sit side by side.
		height = (int) (pageView.getScaledSize().height/scaleToPage);
	}
	
	public float getScaleToPage() {
		return scaleToPage;
	}

	public void setScaleToPage(float scaleToPage) {
		this.scaleToPage = scaleToPage;
	}

	@Override
	public View getView(Context mContext) {
		// Built once, using the width and height fixed in the constructor; a later setScaleToPage
		// does not resize it.
		if(menuImageView == null){
			Gallery.LayoutParams bgImageViewParams = new Gallery.LayoutParams( width, height);
			menuImageView = new ImageViewResources(mContext);
			menuImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			menuImageView.setBackgroundColor(Color.WHITE);
			menuImageView.setLayoutParams(bgImageViewParams);
		}
		
		return menuImageView;
	}
	
	@Override
	public void setState(State state){
		// The controller's state is set before queueing, because ResourceFactory reads it to place
		// the controller at the front or the back.
		resourceController.setState(state);
		super.setState(state);
		
		// RELEASE is not queued with ResourceFactory. ACTIVE also asks the parent page to refresh
		// its download state.
		if(state != State.RELEASE){
			
			if(state == State.ACTIVE ){
				// Asks the parent page to reapply its own state to its elements.
				getParentPageView().refreshDownloadState();
			}
			
			// Before createInstance or after destroy the instance is null, and the controller is
			// not queued.
			if(ResourceFactory.getInstance() != null )
				ResourceFactory.getInstance().processResourceController(resourceController);
		}
		
	}

	@Override
	public ResourceResolutionHelper getResolutionForController(Bitmap bg) {
		// menuImageView exists only after getView, so this must not be called before it.
		return ResourceResolutionHelper.getBitmapResolutionHorizontalMenuItem(menuImageView.getContext(), bg.getWidth(), bg.getHeight());
	}

	@Override
	public void onDrawBg(final Bitmap bg) {
		// The bitmap is applied through runInUI because views may only be changed on the UI
		// thread.
		runInUI(new Runnable() {
			@Override
			public void run() {
				// A null bitmap clears the thumbnail.
				menuImageView.setImageBitmap(bg);
			}
		});
	}

	

}
