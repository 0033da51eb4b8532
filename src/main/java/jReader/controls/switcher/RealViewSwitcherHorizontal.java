/*
 * Places three page views side by side and lets a swipe move between them. setPages replaces the
 * children and resets the scroll. onMeasure sizes every child to this view, and onLayout puts
 * left, current and right at -width, 0 and +width, so scrolling by the drag distance brings a
 * neighbour into view. On release the scroll goes back to 0 and, past the threshold,
 * controller.switchToViewByBasePage is called; it lays out a new set of pages through setPages.
 */
package jReader.controls.switcher;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Shows the current page view with its left and right neighbours laid out beside it, off screen.
 * A one-finger horizontal swipe drags the pages; released past a quarter of the width, it turns
 * to the neighbour through the controller.
 */
public class RealViewSwitcherHorizontal extends ViewGroup {

	private VerticalPageSwitcherController controller;
	private View leftView;
	private View currentView;
	private View rightView;
	private float downX;
	private float downY;
	private int touchSlop;

	public RealViewSwitcherHorizontal(Context context, VerticalPageSwitcherController controller) {
		super(context);
		this.controller = controller;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Shows current between left and right; each may be null.
	 */
	public void setPages(View left, View current, View right) {
		// Old children are dropped first, so only the given pages remain.
		removeAllViews();
		leftView = left;
		currentView = current;
		rightView = right;
		// The order of addView does not decide placement; onLayout positions each page by its
		// field.
		for (View view : new View[] { left, current, right }) {
			if (view != null) {
				if (view.getParent() != null)
					((ViewGroup) view.getParent()).removeView(view);
				addView(view);
			}
		}
		// Every new set of pages starts unscrolled.
		scrollTo(0, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// With width 1080 the left page spans -1080 to 0, the current page 0 to 1080 and the right
		// page 1080 to 2160.
		layoutPage(leftView, -(r - l), r - l, b - t);
		layoutPage(currentView, 0, r - l, b - t);
		layoutPage(rightView, r - l, r - l, b - t);
	}

	private void layoutPage(View view, int left, int width, int height) {
		if (view != null)
			view.layout(left, 0, left + width, height);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(event.getX() - downX);
			// Only a one-finger move that is mostly horizontal is taken; vertical moves stay with
			// the children.
			return event.getPointerCount() == 1 && dx > touchSlop && dx > Math.abs(event.getY() - downY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Measured from the down point; positive when the finger moves right.
		float dx = event.getX() - downX;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// A finger moved 200 px right scrolls to -200, bringing the left page into view.
			scrollTo((int) -dx, 0);
			break;
		case MotionEvent.ACTION_UP:
			// The scroll is reset before switching, so the new pages also start at 0.
			scrollTo(0, 0);
			// With width 1080 the threshold is 270: a drag of -300 moves to the right page, if
			// there is one.
			if (dx < -getWidth() / 4 && rightView != null)
				controller.switchToViewByBasePage(controller.getCurrentPage().getRightPage());
			else if (dx > getWidth() / 4 && leftView != null)
				controller.switchToViewByBasePage(controller.getCurrentPage().getLeftPage());
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture only returns to the current page.
			scrollTo(0, 0);
			break;
		}
		return true;
	}
}
