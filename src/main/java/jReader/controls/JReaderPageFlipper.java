/*
 * Keeps the neighbour pages of BaseStaticClass.currentDocumentPage loaded and swaps them as the
 * user flips. The base class calls setSideView when a drag starts; it attaches pRight or pLeft and
 * records that page as nextPage. When the container finishes a flip with callHandler set,
 * getViewState makes nextPage current, releases the old page's temporary resources, updates the
 * label through PdfViewer.handlerShowLabel and fetches new neighbours with getSideViews.
 * flipToPage takes the same path for a direct jump. currentPageNumber is static, so every instance
 * shares it.
 */
package jReader.controls;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import jReader.activity.PdfViewer;
import jReader.bll.BaseStaticClass;
import jReader.bll.DocumentPage;

/**
 * Page flipper whose pLeft and pRight hold the neighbours of the current page, loaded ahead so a
 * swipe can show them at once.
 */
public class JReaderPageFlipper extends JReaderCustomFlipper {
	View rLSpinnerPageUp;
	View rLSpinnerPageDown;
	/**
	 * pageID of the current page. getSideViews picks the neighbours from it.
	 */
	public static int currentPageNumber;
	/**
	 * setSideView sets this to true on every drag; the base class reads it through allowToFlip().
	 */
	public boolean allowToFlip = false;
	public DocumentPage pLeft;
	public DocumentPage pRight;

	public JReaderPageFlipper(Context context) {
		super(context);
		initData();
		child = this;
	}
	 @Override
    public boolean allowToFlip() {
        return allowToFlip;
    }

    /**
     * nextObject must be a DocumentPage; only pages with isConverted set can be flipped to.
     */
    public boolean allowToFlip(Object nextObject) {
        // Any argument that is not a DocumentPage throws ClassCastException here.
        DocumentPage pageNextToFlip=(DocumentPage)nextObject;
        return pageNextToFlip.isConverted;
    }
	
	/**
	 * Starts on the first entry of documentPageVector, so that list must not be empty.
	 */
	public void initData() {
		// Connects getViewState to the container before anything can flip, so a finished slide can
		// make the new page current.
		relContainer.handlerGetViewState = getViewState;
		isFirstActive = false;
		// previousPage and the shared currentDocumentPage both start at the first entry; get(0)
		// throws if documentPageVector is empty.
		previousPage =BaseStaticClass.currentDocumentPage= BaseStaticClass.documentPageVector.get(0);
		Message msgLabel=new Message();
        // In landscape a left page shares the screen with the following one, so the label names
        // both, e.g. "1 / 2".
        if(BaseStaticClass.displayOrientation!=Configuration.ORIENTATION_PORTRAIT && previousPage.isLeft
                && BaseStaticClass.documentPageVector.size() > 1)
        {
            DocumentPage pageNextPage=BaseStaticClass.documentPageVector.get(1);
            msgLabel.obj=previousPage.pageLabel +" / "+pageNextPage.pageLabel;
        }
        else
        {
        msgLabel.obj=previousPage.pageLabel;
        }
		((PdfViewer) getContext()).handlerShowLabel.sendMessage(msgLabel);
		// Must be set before getSideViews, which chooses the neighbours from currentPageNumber.
		currentPageNumber = 0;
		// sideOffset is 0 at this point, so the first page goes at scrollPositionX.
		addViewLayout(previousPage.getView());
		getSideViews(previousPage);
		isFirstActive = true;
	}

	/**
	 * Runs when the container's animation ends with callHandler set; it makes nextPage current and
	 * releases the old page's temporary resources.
	 */
	private Handler getViewState = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// All three branches store the same value, so currentPageNumber always becomes
			// nextPage.pageID.
			if (pRight != null && nextPage.pageID == pRight.pageID) {
				currentPageNumber = nextPage.pageID;
			} else if (pLeft != null && nextPage.pageID == pLeft.pageID) {
				currentPageNumber = nextPage.pageID;
			} else
				currentPageNumber = nextPage.pageID;
			if (previousPage != null) {
				// Done before previousPage is replaced at the end of this method.
				previousPage.releaseTempResource();
			}
			Message msgLabel=new Message();
	        if(BaseStaticClass.displayOrientation!=Configuration.ORIENTATION_PORTRAIT && nextPage.isLeft)
	        {
	            String secondElement="";
	            // On the last page there is no following page, so the label names only this one.
	            if(nextPage.pageID+1<BaseStaticClass.documentPageCount)
	            {
	                // pageID + 1 is used as the index of the following page in documentPageVector.
	                DocumentPage pageNextPage=BaseStaticClass.documentPageVector.get(nextPage.pageID+1);
	                secondElement=" / "+pageNextPage.pageLabel;
	            }
	            msgLabel.obj= nextPage.pageLabel +secondElement;
	        }
	        else
	        {
	        msgLabel.obj= nextPage.pageLabel;
		
	        }
			((PdfViewer) getContext()).handlerShowLabel.sendMessage(msgLabel);
			// currentPageNumber is already updated here because getSideViews picks the neighbours
			// from it.
			getSideViews(nextPage);
			// From now on previousPage names the page on screen, so the next flip releases this
			// page.
			previousPage = nextPage;
			BaseStaticClass.currentDocumentPage=nextPage;
			// Returning false lets the Handler run its own handleMessage as well.
			return false;
		}
	});
	/**
	 * The page a drag or flipToPage is heading to. It is set before the animation and read by
	 * getViewState.
	 */
	private DocumentPage nextPage;
	/**
	 * The page currently shown.
	 */
	private DocumentPage previousPage;

	/**
	 * Replaced neighbours go to handlerReleaseResources unless they are the given page. New
	 * neighbours get their view built now. Page IDs outside 0 to documentPageCount-1 are ignored.
	 */
	@Override
	public void getSideViews(Object pageO) {
		DocumentPage page=(DocumentPage) pageO;
		// The first branch is chosen by page.pageID and the second by currentPageNumber. Both
		// callers here set currentPageNumber to the page's ID first, so the two agree.
		if (page.pageID >= 0 && page.pageID < BaseStaticClass.documentPageCount) {
			// The first page has no left neighbour.
			if (page.pageID == 0) {
				// A neighbour that is the given page is not released, because it is now on screen.
				// For example, flipping from page 1 back to page 0 keeps pLeft, which is page 0.
				if (pLeft != null && pLeft.pageID != page.pageID) {
					Message msg1 = new Message();
					msg1.obj = pLeft;
					// The page is only queued on handlerReleaseResources here, not released
					// directly.
					BaseStaticClass.handlerReleaseResources.sendMessage(msg1);
				}
				pLeft = null;
				DocumentPage rP = BaseStaticClass.getNextPageByID(currentPageNumber);
				if (pRight != null && pRight.pageID != page.pageID) {
					Message msg1 = new Message();
					msg1.obj = pRight;
					BaseStaticClass.handlerReleaseResources.sendMessage(msg1);
				}
				if (rP != null) {
					// The returned view is discarded; the call is made so the page is ready before
					// a swipe reaches it.
					rP.getView();
				}
				pRight = rP;
			} else if (currentPageNumber == BaseStaticClass.documentPageCount - 1) {
				if (pRight != null && pRight.pageID != page.pageID) {
					Message msg1 = new Message();
					msg1.obj = pRight;
					BaseStaticClass.handlerReleaseResources.sendMessage(msg1);
				}
				pRight = null;
				DocumentPage pL = BaseStaticClass.getPreviousPageByID(currentPageNumber);
				if (pLeft != null && pLeft.pageID != page.pageID) {
					Message msg1 = new Message();
					msg1.obj = pLeft;
					BaseStaticClass.handlerReleaseResources.sendMessage(msg1);
				}
				if (pL != null) {
					pL.getView();
				}
				pLeft = pL;
			} else {
				DocumentPage rP = BaseStaticClass.getNextPageByID(currentPageNumber);
				if (pRight != null && pRight.pageID != page.pageID) {
					Message msg1 = new Message();
					msg1.obj = pRight;
					BaseStaticClass.handlerReleaseResources.sendMessage(msg1);
				}
				if (rP != null) {
					rP.getView();
				}
				pRight = rP;
				DocumentPage pL = BaseStaticClass.getPreviousPageByID(currentPageNumber);
				if (pLeft != null && pLeft.pageID != page.pageID) {
					Message msg1 = new Message();
					msg1.obj = pLeft;
					BaseStaticClass.handlerReleaseResources.sendMessage(msg1);
				}
				if (pL != null) {
					pL.getView();
				}
				pLeft = pL;
			}
		}
	}

	/**
	 * Called when a gesture starts: records the scroll origin and attaches the neighbour in the
	 * drag direction. A leftward drag brings in the right page.
	 */
	@Override
	public void setSideView() {
		// Runs on the first move, before the base class scrolls, so this is the scroll of the
		// resting page.
		positionStartScrollX = relContainer.getScrollX();
		positionStartScrollY = relContainer.getScrollY();
		// Every drag turns flipping back on.
		allowToFlip = true;
		switch (gestureRecipientSide) {
		case HORISONTAL_LEFT:
			if (pRight != null) {
				rightViewExist = true;
				// The left-side offset places the right page one width to the right of the current
				// one.
				this.setLeftSideView();
				nextPage = pRight;
				addViewLayout(pRight.getView());
			} else
				rightViewExist = false;
			break;
		case HORISONTAL_RIGHT:
			if (pLeft != null) {
				leftViewExist = true;
				setRightSideView();
				nextPage = pLeft;
				addViewLayout(pLeft.getView());
			} else
				leftViewExist = false;
			break;
		default:
			break;
		}
	}

	/**
	 * In portrait, a fling toward a missing neighbour marks that side absent. Vertical flings
	 * never have a target.
	 */
	@Override
	protected void setOnFlingView() {
		// In landscape the exist flags stay as setSideView left them.
		switch (gestureRecipientSide) {
		case HORISONTAL_LEFT:
			if (BaseStaticClass.displayOrientation == Configuration.ORIENTATION_PORTRAIT) {
				if (pRight == null){
					rightViewExist = false;
				break;
				}else 
					rightViewExist = true;
			}
			break;
		case HORISONTAL_RIGHT:
			if (BaseStaticClass.displayOrientation == Configuration.ORIENTATION_PORTRAIT) {
				if (pLeft == null){
					leftViewExist = false;
				break;
				}else 
				leftViewExist = true;
			}
			break;
		case VERTICAL_TOP:
			// For vertical gestures the base class always slides back, because only horizontal
			// sides count as targets there.
			bottomViewExist = false;
			break;
		case VERTICAL_BOTTOM:
			topViewExist = false;
			break;
		}
		// The base class decides and animates using the flags set above.
		super.setOnFlingView();
	}

	/**
	 * Jumps straight to any page. The current page becomes the neighbour on the side it leaves,
	 * and that side's old neighbour is released. Null or the current page does nothing.
	 */
	public void flipToPage(DocumentPage p) {
		// Gap between the stored and the actual scroll, e.g. 960 and 900 give 60. It lengthens a
		// forward animation and shortens a backward one.
		int i = Math.abs(scrollPositionX) - Math.abs(relContainer.getScrollX());
		// The comparison is by reference, so a different object with the same pageID still counts
		// as a jump.
		if (p != null && p != BaseStaticClass.currentDocumentPage) {
			// Forward jump: the target goes one width to the right, and the current page becomes
			// the left neighbour.
			if (BaseStaticClass.currentDocumentPage.pageID < p.pageID) {
				setLeftSideView();
				if (pLeft != null && pLeft.pageID != BaseStaticClass.currentDocumentPage.pageID) {
					// Released directly here, not queued on the handler. An old pLeft that is the
					// current page is kept.
					BaseStaticClass.releasePageResources(pLeft);
				}
				pLeft = BaseStaticClass.currentDocumentPage;
			} else {
				setRightSideView();
				if (pRight != null && pRight.pageID != BaseStaticClass.currentDocumentPage.pageID) {
					BaseStaticClass.releasePageResources(pRight);
				}
				pRight = BaseStaticClass.currentDocumentPage;
			}
			nextPage = p;
			// The offset chosen above puts p one width from scrollPositionX, on the side the
			// content is moving toward.
			addViewLayout(p.getView());
			// Makes the container run getViewState when the animation ends, so currentPageNumber
			// follows the jump.
			relContainer.callHandler = true;
			if (BaseStaticClass.currentDocumentPage.pageID < p.pageID) {
				// makeAnimationOnFling sets these same values again.
				relContainer.scrollToPositionX = scrollPositionX + layoutWidth;
				relContainer.scrollToPositionY = scrollPositionY;
				// With width 1080 and i 0, the content slides from 0 to -1080 and is then scrolled
				// to +1080. With i 60 the slide covers 1140.
				makeAnimationOnFling(0, -(layoutWidth + i), 0, 0, scrollPositionX + layoutWidth, scrollPositionY, true, true, longDuration);
				scrollPositionX += layoutWidth;
			} else {
				relContainer.scrollToPositionX = scrollPositionX - layoutWidth;
				relContainer.scrollToPositionY = scrollPositionY;
				// Backward jump: with scrollAfter false the container is scrolled to the target
				// first. The slide then starts at -(layoutWidth - i), which still shows the old
				// page, and ends at 0. For example, with i 0 it starts at -1080.
				makeAnimationOnFling(-(layoutWidth - i), 0, 0, 0, relContainer.scrollToPositionX, scrollPositionY, true, false, longDuration);
				// Updated at once, as in setOnFlingView, so the next gesture starts from the new
				// page.
				scrollPositionX -= layoutWidth;
			}
			// Clears sideOffset so later additions go at the current page.
			setActiveView();
		}
	}
}
