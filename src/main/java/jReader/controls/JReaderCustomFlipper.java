/*
 * Turns a touch gesture into a horizontal page slide. onInterceptTouchEvent takes the gesture once
 * the finger has moved past the touch slop. onTouchEvent then fixes the direction on the first
 * move, calls setSideView once and makes relContainer follow the finger, measured from
 * scrollPositionX. On release setOnFlingView chooses the target, and makeAnimationOnFling passes
 * the final scroll and the callHandler flag to the container before the slide starts. sideOffset
 * is shared state: the set...SideView methods set it before addViewLayout, and it goes back to 0
 * after every fling.
 */
package jReader.controls;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

/**
 * Base of the swipe page flipper: pages lie side by side, one display width apart, in relContainer,
 * which is scrolled to the current one. A drag asks the subclass for the neighbour (setSideView);
 * when released past a quarter of the width toward an existing neighbour, the container slides on
 * to it and the container's handler is told, otherwise it slides back.
 */
public abstract class JReaderCustomFlipper extends RelativeLayout {

	public enum GestureRecipientSide {
		HORISONTAL_LEFT, HORISONTAL_RIGHT, VERTICAL_TOP, VERTICAL_BOTTOM
	}

	protected View child;
	protected JReaderTemplateContainer relContainer;
	protected boolean isFirstActive;
	protected int positionStartScrollX;
	protected int positionStartScrollY;
	protected GestureRecipientSide gestureRecipientSide;
	protected boolean rightViewExist;
	protected boolean leftViewExist;
	protected boolean topViewExist;
	protected boolean bottomViewExist;
	/** Scroll of the container that shows the current page. */
	protected int scrollPositionX;
	protected int scrollPositionY;
	protected int layoutWidth;
	/**
	 * Slide length in milliseconds, used for both the forward slide and the return slide.
	 */
	protected long longDuration = 400;

	/**
	 * Added to scrollPositionX to give the left margin of the next view added; it is 0,
	 * +layoutWidth or -layoutWidth.
	 */
	private int sideOffset;
	private float downX;
	private float downY;
	private boolean gestureStarted;
	private int touchSlop;

	public JReaderCustomFlipper(Context context) {
		super(context);
		// The page width is the display width, not this view's width, so pages can be placed one
		// screen apart before any layout has happened.
		layoutWidth = context.getResources().getDisplayMetrics().widthPixels;
		// How far, in pixels, a finger must move before the touch counts as a drag.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		relContainer = new JReaderTemplateContainer(context);
		addView(relContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public boolean allowToFlip() {
		return true;
	}

	/**
	 * Called with the new current page after a flip, to prepare its neighbours.
	 */
	public void getSideViews(Object page) {
	}

	/**
	 * Called when a drag starts, gestureRecipientSide telling its direction.
	 */
	public void setSideView() {
	}

	/**
	 * Adds view at the current page's place, or beside it after setLeftSideView (to its right) or
	 * setRightSideView (to its left).
	 */
	public void addViewLayout(View view) {
		// A view can have only one parent, so it is detached from its old one before it is added
		// here.
		if (view.getParent() != null)
			((ViewGroup) view.getParent()).removeView(view);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layoutWidth, LayoutParams.MATCH_PARENT);
		// For example, with width 1080, scrollPositionX 2160 and setLeftSideView, the margin is
		// 3240: the slot just right of the current page.
		params.leftMargin = scrollPositionX + sideOffset;
		relContainer.addView(view, params);
	}

	public void setLeftSideView() {
		sideOffset = layoutWidth;
	}

	public void setRightSideView() {
		sideOffset = -layoutWidth;
	}

	public void setActiveView() {
		sideOffset = 0;
	}

	/**
	 * Slides the container from (fromX, fromY) to (toX, toY) and then scrolls it to (scrollToX,
	 * scrollToY), telling its handler when callHandler is set. Without scrollAfter it is scrolled
	 * before the slide starts.
	 */
	public void makeAnimationOnFling(int fromX, int toX, int fromY, int toY, int scrollToX, int scrollToY,
			boolean callHandler, boolean scrollAfter, long duration) {
		// The container reads these fields, so they are set before the animation starts.
		relContainer.callHandler = callHandler;
		relContainer.scrollToPositionX = scrollToX;
		relContainer.scrollToPositionY = scrollToY;
		if (!scrollAfter)
			relContainer.scrollTo(scrollToX, scrollToY);
		// The offsets are relative to where the container is laid out, so a start of 0 means the
		// content starts exactly where the drag left it.
		TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
		animation.setDuration(duration);
		relContainer.startAnimation(animation);
	}

	/**
	 * Ends a drag: on to the neighbour, or back to the current page.
	 */
	protected void setOnFlingView() {
		// scrolled minus scrollPositionX is how far the drag moved the content.
		int scrolled = relContainer.getScrollX();
		// A leftward drag needs the right neighbour and a rightward drag the left one. Vertical
		// gestures always give false.
		boolean exists = gestureRecipientSide == GestureRecipientSide.HORISONTAL_LEFT ? rightViewExist
				: gestureRecipientSide == GestureRecipientSide.HORISONTAL_RIGHT && leftViewExist;
		// With width 1080 the threshold is 270 (integer division): a 300 px drag flips the page, a
		// 200 px drag slides back.
		if (allowToFlip() && exists && Math.abs(scrolled - scrollPositionX) > layoutWidth / 4) {
			int target = scrollPositionX
					+ (gestureRecipientSide == GestureRecipientSide.HORISONTAL_LEFT ? layoutWidth : -layoutWidth);
			// Example: scrollPositionX 0, scrolled 300, target 1080. The translation runs to -780,
			// and -780 on top of scroll 300 looks the same as scroll 1080, so the slide ends
			// exactly where the target scroll shows the page.
			makeAnimationOnFling(0, scrolled - target, 0, 0, target, scrollPositionY, true, true, longDuration);
			// Updated at once rather than when the animation ends, so a new drag is measured from
			// the new page.
			scrollPositionX = target;
		} else {
			makeAnimationOnFling(0, scrolled - scrollPositionX, 0, 0, scrollPositionX, scrollPositionY, false, true,
					longDuration);
		}
		// Resets sideOffset so the next addViewLayout places its view at the current page.
		setActiveView();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// ACTION_DOWN is never intercepted, so children still receive taps; only the start point
		// is recorded.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
			gestureStarted = false;
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			// Adds the x and y distances: with a slop of 24, moves of 15 and 10 give 25, and the
			// gesture is taken.
			return Math.abs(event.getX() - downX) + Math.abs(event.getY() - downY) > touchSlop;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both distances are measured from the down point recorded in onInterceptTouchEvent.
		float dx = event.getX() - downX;
		float dy = event.getY() - downY;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (!gestureStarted) {
				gestureStarted = true;
				// The direction is fixed once, from the first move; a tie counts as horizontal.
				if (Math.abs(dx) >= Math.abs(dy))
					gestureRecipientSide = dx < 0 ? GestureRecipientSide.HORISONTAL_LEFT : GestureRecipientSide.HORISONTAL_RIGHT;
				else
					gestureRecipientSide = dy < 0 ? GestureRecipientSide.VERTICAL_TOP : GestureRecipientSide.VERTICAL_BOTTOM;
				// Runs exactly once per gesture, after gestureRecipientSide is known and before
				// the first scroll.
				setSideView();
			}
			if (gestureRecipientSide == GestureRecipientSide.HORISONTAL_LEFT
					|| gestureRecipientSide == GestureRecipientSide.HORISONTAL_RIGHT)
				relContainer.scrollTo(scrollPositionX - (int) dx, scrollPositionY);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A touch that never moved does not call setOnFlingView, so no animation runs.
			if (gestureStarted)
				setOnFlingView();
			gestureStarted = false;
			break;
		}
		// Consumes every event, so the rest of the gesture stays with this view.
		return true;
	}
}
