package jReader.bll;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.googlecode.apdfviewer.PDF;

import jReader.activity.PoppedActivity;
import jReader.controls.JReaderMenuItem;
import jReader.controls.JReaderPageFlipper;
import jReader.parser.BaseParser;

import java.io.File;
import java.util.Stack;
import java.util.Vector;

public class BaseStaticClass {

    /**
     * Vector of pdf pages in porteit mode
     */
    public static Vector<DocumentPage> documentPageVector = null;

    /**
     * Vector of pdf pages in landscape(left page is first a right page is second) mode
     */
    public static Vector<DocumentPage> documentPageVectorLandscape = null;

    /**
     * Vector of menu items
     */
    public static Vector<JReaderMenuItem> menuItems = new Vector<JReaderMenuItem>();

    /**
     * View pager
     */
    public static JReaderPageFlipper pageFlipper = null;

    /**
     * Current displays active page
     */
    public static DocumentPage currentDocumentPage = null;

    /**
     * Base path to document
     */
    public static String baseJReaderPath = null;

    /**
     * Base path to component.jReader
     */
    public static String baseComponentPath = null;

    /**
     * Current document page count
     */
    public static int documentPageCount = 0;

    /**
     * Current document name
     */
    public static String currentPDFdocument;

    /**
     * Runnable to convert document on background
     */
    public static RunnableConvertDocument runnableConvertDocument = null;

    /**
     * device display height
     */
    public static int displayHeight = 0;

    /**
     * device display width
     */
    public static int displayWidth = 0;

    /**
     * device display orientation
     */
    public static int displayOrientation;

    /*
     * device display orientation Constans
     * 1. ORIENTATION_UNDEFINED => 0
     * 2. ORIENTATION_PORTRAIT => 1
     * 3. ORIENTATION_LANDSCAPE => 2
     */

    /**
     * Handler to release pages resourses
     */
    public static Handler handlerReleaseResources = new Handler(new Handler.Callback() {

        // A message whose obj is a DocumentPage queues that page for release. Returning false lets
        // the Handler's own handleMessage run as well.
        public boolean handleMessage(Message msg) {
            if (msg.obj != null) {
                DocumentPage page = (DocumentPage)msg.obj;
                releasePageResources(page);
            }
            return false;
        }
    });
    
    /**
     * Stack of active pages
     */
    public static Stack<DocumentPage> stackActivePages = new Stack<DocumentPage>();

    /**
     * Stack of image view of pages
     */
    public static Stack<DocumentPage> stackGetBigView = new Stack<DocumentPage>();
    
    /**
     * Stack of view objects of pages
     */
    public static Stack<DocumentPage> stackGetBigConvertedView = new Stack<DocumentPage>();
    
    /**
     * Stack of thubl files that must be generated
     */
    public static Stack<DocumentPage> stackSaveImages = new Stack<DocumentPage>();

    /**
     * Stack of pages whose resourses must be released
     */
    public static Stack<DocumentPage> stackReleaseResources = new Stack<DocumentPage>();

    /**
     * Stack of small images of pages
     */
    public static Stack<JReaderMenuItem> stackGetSmallImages = new Stack<JReaderMenuItem>();

    /**
     * Thread to save page images
     */
    public static Thread threadSaveImages = null;

    /**
     * Thread to releasePage Resourses
     */
    public static Thread threadReleaseResources = null;

    /**
     * Thread to get Big Views
     */
    public static Thread threadGetBigViews = null;

    /**
     * Thread to get Big Converted Views
     */
    public static Thread threadGetBigConvertedViews = null;

    /**
     * Thread to get Thumbnails images
     */
    public static Thread threadGetThumblImages = null;

    /**
     * Runnable to get Big Views (waits while the thumbnail thread is running)
     */
    static Runnable runnableGetBigView = new Runnable() {

        // synchronized on the runnable itself so that wait(100) holds the monitor it needs;
        // without it wait throws IllegalMonitorStateException.
        public synchronized void run() {
            while (stackGetBigView.size() > 0) {
                // Big views are built only while the thumbnail thread is absent, finished or
                // parked in a wait, so the two never render at once; otherwise this loop polls
                // every 100 ms.
                if (threadGetThumblImages == null || threadGetThumblImages != null
                        && (threadGetThumblImages.getState() == Thread.State.TERMINATED ||
                        threadGetThumblImages.getState() == Thread.State.WAITING ||
                        threadGetThumblImages.getState() == Thread.State.TIMED_WAITING)) {

                    // Takes index 0, the oldest pushed entry, so pages are served first in, first
                    // out despite the Stack type. The check and the take hold the stack's lock, so
                    // a clear or remove on the UI thread cannot come between them.
                    DocumentPage savePage;
                    synchronized (stackGetBigView) {
                        if (stackGetBigView.isEmpty()) {
                            continue;
                        }
                        savePage = stackGetBigView.remove(0);
                    }
                    // Set before the slow getViewFromImage call so other code can tell the page is
                    // being built.
                    savePage.isViewInProcess = true;
                    Message msg = new Message();
                    savePage.view = savePage.getViewFromImage();
                    msg.obj = savePage;
                    msg.arg1 = 0;
                    // The view is built on this worker thread and handed to
                    // DocumentPage.getViewHandler with arg1 set to 0.
                    DocumentPage.getViewHandler.sendMessage(msg);

                } else {
                    try {
                        Log.i("state", "" + threadGetThumblImages.getState());
                        wait(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    
    /**
     * Runnable to get Big Converted Views
     */
    static Runnable runnableGetImageView = new Runnable() {

    	// Same as runnableGetBigView but without waiting for the thumbnail thread.
    	public synchronized void run() {
    		while (stackGetBigConvertedView.size() > 0) {
    				DocumentPage savePage = stackGetBigConvertedView.get(0);
    				stackGetBigConvertedView.removeElement(savePage);
    				savePage.isViewInProcess = true;
    				Message msg = new Message();
    				savePage.view = savePage.getViewFromImage();
    				msg.obj = savePage;
    				msg.arg1 = 0;
    				DocumentPage.getViewHandler.sendMessage(msg);
    		}
    	}
    };

    /**
     * Runnable to release pages parsers
     */
    static Runnable runnableReleaseResources = new Runnable() {

        public synchronized void run() {
            // Drains the queue oldest first; null entries are skipped.
            while (stackReleaseResources.size() > 0) {
                DocumentPage savePage = stackReleaseResources.get(0);
                stackReleaseResources.removeElement(savePage);
                if (savePage != null) {
                    savePage.releaseResource();
                }
            }
        }
    };

    /**
     * Get document page by id
     * @param pageID page ID
     * @return document page
     */
    public static DocumentPage getPageByID(int pageID) {
        // Portrait searches every page. Any other orientation, including undefined (0), searches
        // only the landscape vector, which holds page 0 and the left pages.
        if (displayOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (documentPageVector != null) {
                for (DocumentPage mPage : documentPageVector) {
                    if (mPage.pageID == pageID) {
                        return mPage;
                    }
                }
            }
        } else {
            if (documentPageVectorLandscape != null) {
                for (DocumentPage mPage : documentPageVectorLandscape
                                ) {
                    if (mPage.pageID == pageID) {
                        return mPage;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Get document page by id in portrait mode
     * @param pageID page ID
     * @return document page
     */
    public static DocumentPage getPageByIdInPortrait(int pageID) {
        if (documentPageVector != null) {
            for (DocumentPage mPage : documentPageVector) {
                if (mPage.pageID == pageID) {
                    return mPage;
                }
            }
        }

        return null;
    }

    /**
     * Get next document page by id
     * @param pageID page ID
     * @return document page
     */
    public static DocumentPage getNextPageByID(int pageID) {
        if (displayOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (documentPageVector != null) {
                for (DocumentPage mPage : documentPageVector) {
                    if (mPage.pageID == pageID + 1) {
                        return mPage;
                    }
                }
            }
        } else {
            if (documentPageVectorLandscape != null) {
                // Assumes page 0 exists. In landscape, when page 0 is not a left page it is shown
                // alone and the next spread starts at 1; otherwise the next left page is two on,
                // e.g. a spread at 2 gives 4.
                if (pageID == 0 && !getPageByID(0).isLeft) {
                    pageID = 1;
                } else {
                    pageID += 2;
                }
                for (DocumentPage mPage : documentPageVectorLandscape
                        ) {
                    if (mPage.pageID == pageID) {
                        return mPage;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Gez previus document page
     * @param pageID page ID
     * @return document page
     */
    public static DocumentPage getPreviousPageByID(int pageID) {
        if (displayOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (documentPageVector != null) {
                for (DocumentPage mPage : documentPageVector) {
                    if (mPage.pageID == pageID - 1) {
                        return mPage;
                    }
                }
            }
        } else {
            if (documentPageVectorLandscape != null) {
                // Steps back one spread and clamps at page 0, e.g. 5 gives 3, and 1 gives 0.
                pageID -= 2;
                if (pageID < 0) {
                    pageID = 0;
                }
                for (DocumentPage mPage : documentPageVectorLandscape
                        ) {
                    if (mPage.pageID == pageID) {
                        return mPage;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Initialize component
     * @param mActivity pased activity
     * @param bundle bundle
     */
    public static void initComponent(Activity mActivity, Bundle bundle) {
        /** get device display propertys **/
        initDisplayProperty(mActivity);
        // Reset first so that a null bundle leaves zero pages instead of the previous document's
        // count.
        documentPageCount = 0;
        if (bundle != null) {

            mActivity.setTitle(bundle.getString("name"));
            baseJReaderPath = bundle.getString("jReaderComponentPath");

            // The PDF at the component path plus ".pdf" is opened to read its page count, which
            // decides how many pages are built.
            PDF doc = new PDF(new File(baseJReaderPath + ".pdf"));
            BaseStaticClass.documentPageCount = doc.getPageCount();

            initPdfPages(mActivity);
            initPDFConvertThumbl(mActivity);
        }
    }

    /**
     * Initialize document pages
     * @param mActivity passed activity
     */
    public static void initPdfPages(Activity mActivity) {
        // Vectors are created only when null and then appended to, so releaseResources must null
        // them before another document loads or pages are doubled.
        if (documentPageVector == null) {
            documentPageVector = new Vector<DocumentPage>();
        }
        if (documentPageVectorLandscape == null) {
            documentPageVectorLandscape = new Vector<DocumentPage>();
        }
        if (menuItems == null) {
            menuItems = new Vector<JReaderMenuItem>();
        }
        // Every page goes into the portrait vector and gets a menu item. The landscape vector gets
        // page 0 and each left page, one entry per spread.
        for (int i = 0; i < documentPageCount; i++) {

            DocumentPage mPage = new DocumentPage(mActivity, i, getPathToDocument() + ".pdf",
                    getPathToPdf(i));
            documentPageVector.add(mPage);
            if (i == 0 || mPage.isLeft) {
                documentPageVectorLandscape.add(mPage);
            }
            if (mPage != null) {
                JReaderMenuItem p_page = new JReaderMenuItem();
                p_page.page = mPage;
                menuItems.add(p_page);
            }
        }
    }

    /**
     * Initialize document convert runnable
     * @param mContext passed context
     */
    public static void initPDFConvertThumbl(Context mContext) {
        if (runnableConvertDocument == null) {
            runnableConvertDocument = new RunnableConvertDocument(mContext);
        }
    }

    /**
     * Get device display properties
     * @param mActivity passed activity
     */
    public static void initDisplayProperty(Activity mActivity) {
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        // Height is the display height less the title bar, so mActivity must be a PoppedActivity
        // or the cast throws ClassCastException.
        displayHeight = display.getHeight() - ((PoppedActivity) mActivity).getHeightOfTitle();
        displayWidth = display.getWidth();

        Configuration config = mActivity.getResources().getConfiguration();
        displayOrientation = config.orientation;
        /**
         * 1. ORIENTATION_UNDEFINED => 0
         * 2. ORIENTATION_PORTRAIT => 1
         * 3. ORIENTATION_LANDSCAPE => 2
         */
    }

    /**
     * Set full screen mode
     * @param activity passed activity
     */
    public static void setFullscreen(Activity activity) {
        // requestWindowFeature must be called before the activity sets its content view, or
        // Android throws.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Display display = activity.getWindowManager().getDefaultDisplay();
        // Displays narrower than 600 pixels are locked to portrait; wider ones keep any
        // orientation.
        if (display.getWidth() < 600) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Get paht to document .jReader
     * @return path to document directory
     */
    public static String getPathToDocument() {

        // Creates the document directory on first use, so every path built from it points into an
        // existing folder. baseJReaderPath must be set first; a null path throws
        // NullPointerException.
        if (!new File(baseJReaderPath).exists()) {
            new File(baseJReaderPath).mkdirs();
        }
        return baseJReaderPath;
    }

    /**
     * Get path to pdf document
     * @param pageID page ID
     * @return path to pdf
     */
    public static String getPathToPdf(int pageID) {
        // e.g. page 3 gives the base path plus "/document_3" and BaseParser.imageExtension.
        return getPathToDocument() + "/document_" + pageID + BaseParser.imageExtension;
    }

    /**
     * Get path to thumbnail
     * @param pageID page ID
     * @return path to thumbnail
     */
    public static String getPathToThumbl(int pageID) {
        return getPathToDocument() + "/document_thumbl_" + pageID + BaseParser.imageExtension;
    }

    /**
     * Frees everything for the current document: detaches the flipper, releases every page and
     * menu bitmap, and nulls the page vectors so initPdfPages rebuilds them.
     */
    public static void releaseResources() {
    	Log.e("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@releseResourses", "release");
        // Assumes the flipper is attached to a ViewGroup parent.
        if (pageFlipper != null) {
            ((ViewGroup) pageFlipper.getParent()).removeView(pageFlipper);
        }
        releaseInactivePages();
        releaseMenu();
        stackGetBigView.clear();
        stackGetSmallImages.clear();
        menuItems.clear();
        pageFlipper = null;
        if (documentPageVector != null) {
            for (DocumentPage mPage : documentPageVector
                    ) {
                mPage.releaseResource();
            }
        }
        documentPageVectorLandscape = null;
        documentPageVector = null;
        currentDocumentPage = null;
    }

    /**
     * Queues every active page except the one on screen for release. In landscape, the right page
     * of the current spread (current left page plus 1) is kept too.
     */
    public static void releaseInactivePages() {
        if (displayOrientation == Configuration.ORIENTATION_PORTRAIT) {
            for (DocumentPage mPage : stackActivePages) {
                if (currentDocumentPage == null || mPage.pageID != currentDocumentPage.pageID) {
                    stackReleaseResources.add(mPage);
                }
            }
            runThreadReleaseResources();
        } else {
            for (DocumentPage mPage : stackActivePages) {
                // With no current page, every active page is released.
                if (currentDocumentPage == null || mPage.pageID != currentDocumentPage.pageID &&
                        !(currentDocumentPage.isLeft && mPage.pageID == currentDocumentPage.pageID + 1)) {
                    stackReleaseResources.add(mPage);
                }
            }
            runThreadReleaseResources();
        }
    }

    public static void releaseMenu() {
        for (JReaderMenuItem menu : menuItems) {
            menu.releaseBitmap();
        }
        stackGetSmallImages.clear();
    }

    /**
     * Drops the page from the pending big-view queue first so it is not rebuilt after release, and
     * queues it for release at most once.
     */
    public static void releasePageResources(DocumentPage page) {
        if (stackGetBigView.contains(page)) {
            stackGetBigView.remove(page);
        }
        if (!stackReleaseResources.contains(page)) {
            stackReleaseResources.add(page);
        }
        runThreadReleaseResources();
    }

    /**
     * synchronized so two callers cannot both see a finished thread and start two workers. A new
     * thread starts only when none exists or the last one has terminated; otherwise the running
     * loop picks up the new entries.
     */
    public static synchronized void runThreadReleaseResources() {
        if (threadReleaseResources == null || threadReleaseResources.getState() == Thread.State.TERMINATED) {
            threadReleaseResources = new Thread(runnableReleaseResources, "threadReleseResourses");
            threadReleaseResources.start();
        }
    }

    /**
     * runnableConvertDocument must have been created by initPDFConvertThumbl before this runs.
     */
    public static void runThreadGetThumblImages() {
        if (threadGetThumblImages == null || threadGetThumblImages.getState() == Thread.State.TERMINATED) {
                threadGetThumblImages = new Thread(runnableConvertDocument, "threadGetThumblImages");
            threadGetThumblImages.start();
        }
    }

    public static synchronized void runThreadGetBigViews() {
        if (threadGetBigViews == null || threadGetBigViews.getState() == Thread.State.TERMINATED) {
            threadGetBigViews = new Thread(runnableGetBigView, "threadGetBigViews");
            threadGetBigViews.start();
        }
    }
    
    public static synchronized void runThreadGetBigConvertedViews() {
        if (threadGetBigConvertedViews == null || threadGetBigConvertedViews.getState() == Thread.State.TERMINATED) {
            threadGetBigConvertedViews = new Thread(runnableGetImageView, "threadGetBigViews");
            threadGetBigConvertedViews.start();
        }
    }
}
