/*
 * Pans one child that can be larger than this view. measureChildWithMargins measures the child at
 * its layout-param size instead of fitting it to this view. scrollTo clamps every scroll into the
 * child's bounds, and the touch methods feed finger movement to scrollBy, which ends up in that
 * clamped scrollTo. canScroll decides both whether parents are kept out of the gesture on down and
 * whether a move counts as a drag.
 */
package jReader.controls;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds one child that may be larger than itself (a zoomed page) and scrolls it in x and y. The
 * child keeps the size its layout params give; a one-finger drag over a larger child pans it, and
 * the parents then do not take the gesture.
 */
public class TwoDScrollView extends FrameLayout {

	private float lastX;
	private float lastY;
	private boolean dragging;
	private int touchSlop;

	public TwoDScrollView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		// Margins and used space are ignored; the parent spec matters only for MATCH_PARENT.
		child.measure(childMeasureSpec(lp.width, parentWidthMeasureSpec), childMeasureSpec(lp.height, parentHeightMeasureSpec));
	}

	private static int childMeasureSpec(int size, int parentSpec) {
		// A fixed size is exact: a width of 2000 stays 2000 even in a view 1080 wide.
		if (size >= 0)
			return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		if (size == ViewGroup.LayoutParams.MATCH_PARENT)
			return MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(parentSpec), MeasureSpec.EXACTLY);
		// WRAP_CONTENT measures without a bound, so the child takes whatever size it wants.
		return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	}

	/**
	 * Keeps the scroll inside the child: 0 up to the child's size less this view's size. The size
	 * is the one the child's layout params ask for, which may not be laid out yet.
	 */
	@Override
	public void scrollTo(int x, int y) {
		if (getChildCount() > 0) {
			// With a 2000 px child in a 1080 px view, x is held between 0 and 920. When the child
			// is smaller than the view the upper limit is negative, so x becomes 0.
			x = Math.max(0, Math.min(x, childSize(true) - getWidth()));
			y = Math.max(0, Math.min(y, childSize(false) - getHeight()));
		}
		super.scrollTo(x, y);
	}

	private int childSize(boolean width) {
		View child = getChildAt(0);
		int size = width ? child.getLayoutParams().width : child.getLayoutParams().height;
		if (size >= 0)
			return size;
		// MATCH_PARENT and WRAP_CONTENT fall back to the size the child was laid out at.
		return width ? child.getWidth() : child.getHeight();
	}

	private boolean canScroll() {
		return getChildCount() > 0 && (childSize(true) > getWidth() || childSize(false) > getHeight());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			dragging = false;
			if (canScroll())
				getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// A second finger, as in a pinch, never starts a pan.
			dragging = event.getPointerCount() == 1 && canScroll()
					&& Math.abs(event.getX() - lastX) + Math.abs(event.getY() - lastY) > touchSlop;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// Scrolls by the finger's movement since the last event: moving the finger left by 30
			// scrolls 30 to the right.
			scrollBy((int) (lastX - event.getX()), (int) (lastY - event.getY()));
			// Updated on every move, so each step counts only once.
			lastX = event.getX();
			lastY = event.getY();
			break;
		}
		// Consumes every event, so the whole gesture stays here.
		return true;
	}
}
