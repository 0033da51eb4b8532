/*
 * Keeps the pages as a chain, walked from firstPage through getRightPage, and keeps the switcher's
 * three views in step with currentPage. Every move goes through switchToViewByBasePage, which only
 * sets currentPage and reruns activateController. releaseController is its counterpart.
 */
package jReader.controls.switcher;

import android.content.Context;
import android.os.Message;

import jReader.activity.PdfViewer;
import jReader.bll.State;
import jReader.bll.page.BasePageView;

/**
 * Drives a chain of page views (single pages or spreads) shown by a RealViewSwitcherHorizontal.
 * The current page is ACTIVE, its two neighbours DISACTIVE (ready for a swipe) and all other pages
 * RELEASE. The context must be the PdfViewer, whose label shows the current page.
 */
public class VerticalPageSwitcherController {

	private Context mContext;
	private BasePageView firstPage;
	private BasePageView currentPage;
	private RealViewSwitcherHorizontal realViewSwitcher;

	public VerticalPageSwitcherController(Context mContext, BasePageView firstPage) {
		this.mContext = mContext;
		this.firstPage = firstPage;
		currentPage = firstPage;
		realViewSwitcher = new RealViewSwitcherHorizontal(mContext, this);
	}

	public RealViewSwitcherHorizontal getRealViewSwitcher() {
		return realViewSwitcher;
	}

	public BasePageView getCurrentPage() {
		return currentPage;
	}

	/**
	 * Lays out the current page between its neighbours, sets the page states and shows the page
	 * label. Call it on the UI thread.
	 */
	public void activateController() {
		BasePageView left = currentPage.getLeftPage();
		BasePageView right = currentPage.getRightPage();
		// The walk ends at the first null right page. Pages already in RELEASE are skipped, so
		// their state is not set twice.
		for (BasePageView page = firstPage; page != null; page = page.getRightPage()) {
			if (page != currentPage && page != left && page != right && page.getState() != State.RELEASE)
				page.setState(State.RELEASE);
		}
		realViewSwitcher.setPages(left == null ? null : left.getView(mContext), currentPage.getView(mContext),
				right == null ? null : right.getView(mContext));
		// States are set only after setPages has placed the views.
		currentPage.setState(State.ACTIVE);
		if (left != null)
			left.setState(State.DISACTIVE);
		if (right != null)
			right.setState(State.DISACTIVE);

		Message msg = new Message();
		msg.obj = currentPage.getPageLabel();
		((PdfViewer) mContext).handlerShowLabel.sendMessage(msg);
	}

	/**
	 * Releases every page and empties the switcher.
	 */
	public void releaseController() {
		for (BasePageView page = firstPage; page != null; page = page.getRightPage()) {
			page.setState(State.RELEASE);
		}
		realViewSwitcher.setPages(null, null, null);
	}

	/**
	 * Makes page the current page.
	 */
	public void switchToViewByBasePage(BasePageView page) {
		// page must not be null, because activateController calls getLeftPage on it.
		currentPage = page;
		activateController();
	}
}
