/*
 * A page element that shows a page image inside a two-way scroll view that wraps a zooming layout.
 * It also drives a resource controller that loads the image. The constructor picks
 * ImageViewController for vertical pages and the horizontal variant for any other page, and
 * registers this element for progress and result callbacks. setState passes each state to the
 * controller and, except for RELEASE, hands the controller to ResourceFactory. onDrawBg puts the
 * loaded bitmap into the layout on the UI thread.
 */
package jReader.bll.page.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import jReader.bll.State;
import jReader.bll.ViewController.ImageViewController;
import jReader.bll.ViewController.ImageViewControllerHorizontal;
import jReader.bll.factory.ResourceFactory;
import jReader.bll.factory.ResourceResolutionHelper;
import jReader.bll.page.BasePageView;
import jReader.bll.page.VerticalPageView;
import jReader.controls.TwoDScrollView;
import jReader.controls.ZoomingLayout;

public class ScrollZoomElementView extends BaseElementView {

	private ZoomingLayout zoomingLayout;
	private TwoDScrollView dScroll;
	
	public ScrollZoomElementView(BasePageView pageView) {
		super(pageView);
		
		// resourcePathStr is inherited from the base element and passed on unchanged.
		if(pageView instanceof VerticalPageView)
			resourceController = new ImageViewController(pageView.getContext(),pageView,resourcePathStr);
		else
			resourceController = new ImageViewControllerHorizontal(pageView.getContext(),pageView,resourcePathStr);
		
		resourceController.setOnUpdateProgress(this);
		resourceController.setBaseElementView(this);
		
	}

	@Override
	public View getView(Context mContext) {
		
		// The scroll view and zooming layout are built once; later calls return the same scroll
		// view.
		if(dScroll == null){
			dScroll = new TwoDScrollView(mContext);
			zoomingLayout = new ZoomingLayout(mContext, getParentPageView());
			
			dScroll.addView(zoomingLayout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			
			dScroll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
					, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return dScroll;
	}
	
	@Override
	public void initElementViewData(){
		super.initElementViewData();
		
		// The size is applied only if getView has already built the scroll view. It uses the base
		// width and height, and RelativeLayout parameters replace the MATCH_PARENT ones.
		if(dScroll != null){
			Log.e("element", "w:"+width+" h:"+height);
	        dScroll.setLayoutParams(new RelativeLayout.LayoutParams(width
	                , height));
		}
	}
	
	@Override
	public void setState(State state){
		// DISACTIVE frees only the main bitmap and RELEASE frees all layout resources. RELEASE is
		// the one handled state not passed to ResourceFactory. Any other state reaches only
		// super.setState. ResourceFactory can be null after destroy, hence the checks.
		if(state == State.ACTIVE){
			resourceController.setState(state);
			if(ResourceFactory.getInstance() != null)
				ResourceFactory.getInstance().processResourceController(resourceController);
		} else if(state == State.DISACTIVE){
			resourceController.setState(State.DISACTIVE);
			if(zoomingLayout != null)
				zoomingLayout.releaseMainBitmap();
			if(ResourceFactory.getInstance() != null)
				ResourceFactory.getInstance().processResourceController(resourceController);
		} else if(state == State.RELEASE){
			resourceController.setState(State.RELEASE);
			if(zoomingLayout != null)
				zoomingLayout.releaseAllResources();

		} else if (state == State.DOWNLOAD){
			resourceController.setState(State.DOWNLOAD);
			if(ResourceFactory.getInstance() != null)
				ResourceFactory.getInstance().processResourceController(resourceController);
		}
		super.setState(state);
	}

	@Override
	public ResourceResolutionHelper getResolutionForController(Bitmap bg) {
		// The horizontal resolution helper is used for both page kinds, sized from the loaded
		// bitmap's width and height.
		return ResourceResolutionHelper.getBitmapResolutionHorizontal(getParentPageView().getContext(),bg.getWidth(), bg.getHeight());
	}

	@Override
	public void onDrawBg(final Bitmap bg) {
		
		// Nothing is drawn if getView never ran. The views are changed on the UI thread, and the
		// progress indicator is hidden after the background is set.
		if(zoomingLayout != null)
			runInUI(new Runnable() {
				@Override
				public void run() {
					zoomingLayout.requestLayout();
					zoomingLayout.setBackground(bg);
					
					hideProgress();
				}
			});
	}
}
