/*
 * A page view whose content is one scroll-and-zoom element. It builds that element lazily on the
 * first getView call and passes each state change on to it.
 */
package jReader.bll.page;

import android.content.Context;
import android.view.View;

import com.googlecode.apdfviewer.PDF;

import jReader.bll.State;
import jReader.bll.page.element.ScrollZoomElementView;

public class VerticalPageView extends BasePageView {

	private ScrollZoomElementView zoomElementView;
	
	public VerticalPageView(Context mContext,int pageNumber,PDF doc) {
		super(mContext,pageNumber,doc);
		
	}
	
	@Override
	protected void initElementData(Context mContext){
		super.initElementData(mContext);
		// The element is added to the inherited collection, so the base class's handling of that
		// collection includes it.
		zoomElementView = new ScrollZoomElementView(this);
		
		elementViewCollection.add(zoomElementView);
	}
	
	@Override
	public View getView(Context mContext) {
		// A null pageViewLayer means the view has not been built yet. initElementData must run
		// before super.getView so the element exists. Its scroll view is then inserted at index 0,
		// beneath the other children of pageLayer.
		if(pageViewLayer == null){
			initElementData(mContext);
			super.getView(mContext);
			
			if(zoomElementView != null)
				pageLayer.addView(zoomElementView.getView(getContext()), 0);
		}
		
		return pageViewLayer;
	}
	
	@Override
	public void setActiveState(){
		state = State.ACTIVE;
		if(zoomElementView != null){
			zoomElementView.setState(state);
			
		}
	}
	
	@Override
	public void setDisactiveState(){
		state = State.DISACTIVE;
		if(zoomElementView != null){
			zoomElementView.setState(state);
		}
	}
	
	@Override
	public void setReleaseState(){
		state = State.RELEASE;
		if(zoomElementView != null){
			zoomElementView.setState(state);
		}
	}
}
