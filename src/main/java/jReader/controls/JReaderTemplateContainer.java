/*
 * A RelativeLayout that, when its animation ends, sends empty message 0 to handlerGetViewState if
 * callHandler is set and a handler exists. It then scrolls to the stored position.
 */
package jReader.controls;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.RelativeLayout;

public class JReaderTemplateContainer extends RelativeLayout{
	@Override
	protected void onAnimationEnd() {
		Log.v("OnAnimation END!!!!!!!!!!!!!!!!!!!!!!!!!", "animation");
		if(callHandler)
		{
			if(handlerGetViewState!=null)
			handlerGetViewState.sendEmptyMessage(0);
		}
		// Runs whether or not the handler was notified, so scrollToPositionX and scrollToPositionY
		// must be set before the animation ends.
		this.scrollTo(scrollToPositionX, scrollToPositionY);
	}
	public Handler handlerGetViewState;
	public boolean callHandler=false;
	public int scrollToPositionX;
	public int scrollToPositionY;
	public JReaderTemplateContainer(Context context) {
		super(context);
	}

}
