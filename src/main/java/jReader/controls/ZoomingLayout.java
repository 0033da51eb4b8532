/*
 * Shows one page bitmap that can be pinch-zoomed inside a scrolling parent, and lays a sharper
 * crop of the visible region over it once the zoom passes scaleLimitBeforeConvert. setBackground
 * fits the base bitmap to the parent's measured size and stores that fitted size in firstWidth and
 * firstHeight; the later layout maths multiplies these by a zoom factor. During a pinch,
 * onTouchEvent resizes this layout and imageBG step by step through setLayoutZoom(float, PointF).
 * On pointer-up it folds the gesture factor into globalScale and calls invalidateView, which hides
 * the overlay or calls zoom. zoom crops largeScaledBitmap into zoomScaledBitmap, or starts a
 * worker thread that renders it and hands it back on the UI thread through initLargeBitmap, with
 * the release and inProcess flags keeping that thread in step with releaseMainBitmap and
 * setBackground.
 */
package jReader.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Message;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jReader.bll.BaseStaticClass;
import jReader.bll.page.BasePageView;
import jReader.bll.page.HorizontalPageView;
import jReader.parser.BaseParser;
import jReader.parser.ImageViewResources;

public class ZoomingLayout extends RelativeLayout {
	
    /**
     * Holds MODE_MOVE or MODE_ZOOM; ACTION_MOVE resizes the layout only in MODE_ZOOM, which is set
     * when a second finger lands at least 8 px from the first.
     */
    private int mode = 0;
    
    private int MODE_ZOOM = 1;
    private int MODE_MOVE = 0;
    
    /**
     * Factor applied so far in the current pinch, relative to globalScale; ACTION_POINTER_DOWN
     * resets it to 1 and ACTION_POINTER_UP multiplies it into globalScale.
     */
    private float scale = 1f;
    /**
     * Committed zoom relative to the fitted size, where 1 means imageBG exactly fits the parent;
     * pinching keeps the product inside roughly 1 to 8.
     */
    private float globalScale = 1f;
    /**
     * globalScale as it was before the last pointer-up commit; invalidateView(recalc) and zoom use
     * it to convert offsets taken at the previous zoom.
     */
    private float scaleZoomOld;
    /**
     * Size of imageBG at globalScale 1, set by setBackground; both setLayoutZoom methods use it as
     * the base for every zoomed size.
     */
    private int firstHeight, firstWidth;
    /**
     * The view's tag holds the same bitmap it displays, so setBackground and releaseAllResources
     * can find it again to compare or recycle it.
     */
    private ImageView imageBG;
    /**
     * Overlay for the sharp crop; it starts at 0 x 0, and the runnable posted by zoom sizes and
     * places it.
     */
    private ImageView imageZooming;
    /**
     * Pinch midpoint in the parent's view coordinates divided by globalScale at
     * ACTION_POINTER_DOWN; setLayoutZoom(float, PointF) keeps the content under it in place while
     * resizing.
     */
    private PointF mid = new PointF();
    /**
     * Finger distance when the pinch began; each ACTION_MOVE divides the new distance by it to get
     * the gesture factor.
     */
    private float oldDist;
    /**
     * Last single-finger position, updated on every one-finger ACTION_MOVE.
     */
    private PointF dragPoint = new PointF();
    /**
     * True from ACTION_DOWN until a pointer-up; initLargeBitmap refreshes the overlay by itself
     * only while it is false.
     */
    private boolean isActionDown = true;
 
    /**
     * Supplies the document, original size and page id used when the worker thread renders the
     * sharper bitmap.
     */
    private BasePageView pageView;
    
    /**
     * The current render worker; a new render or releaseMainBitmap interrupts it.
     */
    private Thread threadGetLargeBitmap;
    /**
     * Sharp render written by the worker thread and read on the UI thread; largeScaleImageWidth
     * and largeScaleImageHeight hold its size once initLargeBitmap accepts it.
     */
    private Bitmap largeScaledBitmap;
    /**
     * Crop of largeScaledBitmap shown in imageZooming; releaseZoomImage detaches and recycles it.
     */
    private Bitmap zoomScaledBitmap;
    /**
     * Set only in initLargeBitmap, so zoom works with the size of the last render that was
     * accepted.
     */
    private int largeScaleImageWidth;
    private int largeScaleImageHeight;
   
    /**
     * scale limit for start to make double large bitmap
     */
    private double scaleLimitBeforeConvert = 1.2;
   
    /**
     * True while a render is running, so zoom does not start another; initLargeBitmap clears it on
     * acceptance and releaseMainBitmap clears it too.
     */
    private boolean inProcess;
    /**
     * release is set by releaseMainBitmap and cleared by setBackground.
     */
    private boolean release = false;
    /**
     * True when setBackground fitted the bitmap to the parent's width, false when it fitted the
     * height.
     */
    private boolean isFillWidth = false;
    
    public ZoomingLayout(Context context, BasePageView pageView) {
        super(context);
        
        this.pageView=pageView;
        // Only a HorizontalPageView selects the landscape render, which can place two pages side
        // by side.
        if (this.pageView instanceof HorizontalPageView) {
            isLandscape = true;
        } else {
            isLandscape = false;
        }
      
        // imageBG fills the parent and is centred; setBackground then replaces its width and
        // height with the fitted size.
        imageBG = new ImageViewResources(context);
        imageZooming = new ImageViewResources(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(imageBG, layoutParams);
        // Added after imageBG, so the overlay is drawn above it.
        addView(imageZooming,
                new RelativeLayout.LayoutParams(0, 0));
    }
    
    public void setBackground(final Bitmap bitmapScale) {
        // A tag bitmap that is the same as the new one and still live is kept as it is, and only
        // release is cleared, so the current layout and zoom stay.
        if (imageBG.getTag() != null) {
            Bitmap bgBitmap = (Bitmap) imageBG.getTag();
            if (!bgBitmap.isRecycled()) {
            	if (bgBitmap.equals(bitmapScale)) {
                    release = false;
                    return;
                } 
                // The old bitmap is recycled before the new one is checked, so a null or recycled
                // argument still frees the previous page.
                bgBitmap.recycle();
            }
        }
       
        // Sizing reads the parent's measured size, so this relies on the parent having been
        // measured already.
        if (bitmapScale != null && !bitmapScale.isRecycled()) {
            getParent().requestLayout();
            ((View) getParent()).invalidate();
         
            imageBG.setTag(bitmapScale);
            imageBG.setImageBitmap(bitmapScale);
            imageBG.setBackgroundColor(Color.WHITE);
           
            // Ratios of bitmap size to parent size; the larger one tells which side must fill the
            // parent.
            float s1 = (1f * bitmapScale.getWidth()) / (1f * ((ViewGroup) getParent()).getMeasuredWidth());
            float s2 = (1f * bitmapScale.getHeight()) / (1f * ((ViewGroup) getParent()).getMeasuredHeight());
           
            // Landscape bitmaps always fit the width. For example, a parent of 1080 x 1920 and a
            // 1200 x 1600 bitmap give s1 1.11 and s2 0.83, so firstWidth is 1080 and firstHeight
            // is 1440; a 1000 x 2000 bitmap gives s1 0.93 and s2 1.04, so firstHeight is 1920 and
            // firstWidth is 960.
            if (bitmapScale.getWidth() > bitmapScale.getHeight() || (s1 > s2)) {
                imageBG.getLayoutParams().width = firstWidth = ((ViewGroup) getParent())
                        .getMeasuredWidth();
               
                imageBG.getLayoutParams().height = firstHeight = (int) (firstWidth * bitmapScale.getHeight() / (bitmapScale
                		.getWidth() * 1f));
                isFillWidth = true;
            } else {
                imageBG.getLayoutParams().height = firstHeight = ((ViewGroup) getParent())
                        .getMeasuredHeight();
              
                imageBG.getLayoutParams().width = firstWidth = (int) (firstHeight * bitmapScale.getWidth() / (bitmapScale
                		.getHeight() * 1f));
                isFillWidth = false;
            }
            Log.i("setBackground: s1:" + s1 + " s2:" + s2,
                    "w:" + ((ViewGroup) getParent()).getMeasuredWidth() + " h:" + ((ViewGroup) getParent()).getMeasuredHeight()
                           );
          
            // Clearing release lets a render that finishes after this call be accepted by
            // initLargeBitmap.
            release = false;
            // Reapplies the current globalScale to the new fitted size, so a page change keeps the
            // zoom level.
            setLayoutZoom();
        } else {
            // A null or recycled argument leaves the view empty and transparent.
            imageBG.setImageBitmap(null);
            imageBG.setBackgroundColor(Color.TRANSPARENT);
        }
    }
    
    /**
     * Returns a bitmap twice as wide as the first non-null input, or null when both are null; both
     * inputs are recycled, so callers must not use them afterwards.
     */
    public Bitmap putOverlay(Bitmap page, Bitmap nextPage,
            BitmapFactory.Options option) {
        Bitmap bmOverlay = null;

        if (page != null) {
            bmOverlay = Bitmap.createBitmap(page.getWidth() * 2,
                    page.getHeight(), page.getConfig());
        } else if (nextPage != null) {
            bmOverlay = Bitmap.createBitmap(nextPage.getWidth() * 2,
                    nextPage.getHeight(), nextPage.getConfig());
        } else {
            return bmOverlay;
        }

        Canvas canvas = new Canvas(bmOverlay);

        // With both pages present, nextPage takes the left half; alone, it is drawn at half of
        // option.outWidth.
        if (nextPage != null) {
            if (page == null) {
                canvas.drawBitmap(nextPage, option.outWidth / 2, 0, null);
            } else {
                canvas.drawBitmap(nextPage, 0, 0, null);
            }
            nextPage.recycle();
        }

        if (page != null) {
            // page is drawn at x = option.outWidth, so option must carry the decoded width.
            canvas.drawBitmap(page, option.outWidth, 0, null);
            page.recycle();
        }

        return bmOverlay;
    }

    public void invalidateView(int x, int y, boolean recalc) {
        // The old crop is dropped first, so a failed or skipped zoom leaves no stale overlay.
        releaseZoomImage();
        int xOffset = x;
        int yOffset = y;
    
        // Rescales offsets taken at scaleZoomOld to the current zoom; for example x 300 with
        // scaleZoomOld 2 and globalScale 3 becomes 450.
        if (recalc) {
            xOffset = (int) ((x * globalScale) / scaleZoomOld);
            yOffset = (int) ((y * globalScale) / scaleZoomOld);
        }
        
        // At or below the threshold the base bitmap alone is shown and the overlay margins are
        // reset.
        if (globalScale > scaleLimitBeforeConvert) {
        	
            imageZooming.setVisibility(View.VISIBLE);
            zoom(xOffset, yOffset, false);
        } else {
          
        	imageZooming.setVisibility(View.INVISIBLE);
            ((RelativeLayout.LayoutParams) imageZooming.getLayoutParams()).topMargin = 0;
            ((RelativeLayout.LayoutParams) imageZooming.getLayoutParams()).leftMargin = 0;
        }
    }
    
    /**
     * x and y are scroll offsets in this layout's zoomed pixels. The method turns them into a crop
     * of largeScaledBitmap that, once scaled, covers the parent's visible area, then posts the
     * placement of that crop on the UI thread.
     */
    private void zoom(final int x, final int y, boolean bigZoom) {
        float xx = x;
        float yy = y;

        if (largeScaledBitmap != null && !largeScaledBitmap.isRecycled()) {
            int w = ((ViewGroup) getParent()).getMeasuredWidth();
            int h = ((ViewGroup) getParent()).getMeasuredHeight();
            
            // Maps render pixels to on-screen zoomed pixels; for example firstWidth 960, a 1440 px
            // render and globalScale 2 give 1.333.
            float scaleX1 = (firstWidth * 1f / largeScaleImageWidth)
                    * globalScale;
            float scaleY1 = (firstHeight * 1f / largeScaleImageHeight)
                    * globalScale;
          

            // With bigZoom false this value is replaced below; the first form converts offsets
            // taken at scaleZoomOld.
            float sIncrease = (largeScaleImageWidth * 1f) / (firstWidth
                    * scaleZoomOld);
            xx *= sIncrease;
            yy *= sIncrease;

            if (!bigZoom) {
                // Converts a zoomed-layout offset to render pixels; with the numbers above, 1440 /
                // (960 * 2) is 0.75, so a scroll of 600 starts the crop at 450.
                sIncrease = (largeScaleImageWidth * 1f) / (firstWidth
                        * globalScale);
                xx = x * sIncrease;
                yy = y * sIncrease;
               
            }

            Matrix matrix = new Matrix();// 创建操作图片用的矩阵对象
           
            matrix.postScale(scaleX1, scaleY1); // 执行图片的缩放

            // Visible area in render pixels; with a 1080 px parent, (1080 / 960) * (1440 / 2) is
            // 810, and 810 * 1.333 brings the crop back to 1080 on screen.
            int lw = (int) ((w * 1f / firstWidth) * (largeScaleImageWidth / globalScale));
            int lh = (int) ((h * 1f / firstHeight) * (largeScaleImageHeight / globalScale));

           
            // Pulls the crop back inside the render; with a scroll of 1000, xx would be 750 and
            // 750 + 810 passes 1440, so xx becomes 629. A visible area wider than the render is
            // cut to the render and starts at 0.
            if (xx + lw > largeScaleImageWidth) {
                xx = largeScaleImageWidth - lw - 1;

                if (xx < 0) {
                    xx = 0;
                }
                if (lw > largeScaleImageWidth) {
                    lw = largeScaleImageWidth;
                } 
            }
            
            if (yy + lh > largeScaleImageHeight) {
                yy = largeScaleImageHeight - lh - 1;

                if (yy < 0) {
                    yy = 0;
                }
                if (lh > largeScaleImageHeight) {
                    lh = largeScaleImageHeight;
                }
            }

            System.out.println("PArameters = " + xx + "  " + yy + " " + lw
                    + "  " + lh);

            // A zero-sized crop or an OutOfMemoryError leaves zoomScaledBitmap null, so no
            // overlay is shown.
            if (lw != 0 && lh != 0) {

                try {
                    zoomScaledBitmap = Bitmap.createBitmap(
                            largeScaledBitmap, (int) xx, (int) yy, lw, lh,
                            matrix, true);

                } catch (OutOfMemoryError er) {
                    er.printStackTrace();
                    System.gc();
                   
                    Log.v("zoom ", "out of memory");
                    zoomScaledBitmap = null;
                }

            } else {
                zoomScaledBitmap = null;
            }
        } else {

            // No usable render yet, so one is started when the zoom is above the threshold and no
            // render is running.
            if (globalScale > scaleLimitBeforeConvert && !inProcess) {
                runThreadConvertLargeBitmap();
            }
        }

        if (zoomScaledBitmap != null) {
        	Log.v("zoomSacaledBitmap != null","true");
            // Sizing and margins are set in a runnable posted to imageZooming, so a later release
            // can null the bitmap before it runs.
            imageZooming.post(new Runnable() {
                @Override
                public void run() {
                    // A release or a zoom without crop that ran after the post leaves nothing to show.
                    if (zoomScaledBitmap == null)
                        return;
                    imageZooming.getLayoutParams().width = zoomScaledBitmap
                            .getWidth();
                    imageZooming.getLayoutParams().height = zoomScaledBitmap
                            .getHeight();
                   
                    // A crop narrower than the parent, with 3 px of slack, is centred; otherwise
                    // it is placed at the scroll offset, which is where the visible region lies in
                    // this layout.
                    if (imageZooming.getLayoutParams().width + 3 < ((ViewGroup) getParent())
                            .getMeasuredWidth()) {
                        ((RelativeLayout.LayoutParams) imageZooming
                                .getLayoutParams()).leftMargin = (((ViewGroup) getParent())
                                .getMeasuredWidth() - imageZooming
                                .getLayoutParams().width) / 2;

                    } else {
                        ((RelativeLayout.LayoutParams) imageZooming
                                .getLayoutParams()).leftMargin = x;
                    }
                    if (imageZooming.getLayoutParams().height + 3 < ((ViewGroup) getParent())
                            .getMeasuredHeight()) {
                        ((RelativeLayout.LayoutParams) imageZooming
                                .getLayoutParams()).topMargin = (((ViewGroup) getParent())
                                .getMeasuredHeight() - imageZooming
                                .getLayoutParams().height) / 2;
                    } else {
                        ((RelativeLayout.LayoutParams) imageZooming
                                .getLayoutParams()).topMargin = y;
                    }
                    imageZooming.setImageBitmap(zoomScaledBitmap);
                }
            });
        }
    }
    
    private void runThreadConvertLargeBitmap() {
        // Set before the thread starts, so a zoom call made meanwhile does not start a second
        // render.
        inProcess = true;
        if (threadGetLargeBitmap != null) {
            threadGetLargeBitmap.interrupt();
        }
        threadGetLargeBitmap = new Thread(new Runnable() {
            @Override
            public synchronized void run() {
                // The loop below polls every 500 ms until BaseStaticClass.threadGetBigViews is
                // null or terminated; an interrupt is printed and the polling goes on.
                Message msg = new Message();
                // wait until the big views loader thread has finished
                while (BaseStaticClass.threadGetBigViews != null
                        && (BaseStaticClass.threadGetBigViews == null || BaseStaticClass.threadGetBigViews
                                .getState() != Thread.State.TERMINATED)) {
                    try {
                        wait(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Landscape renders the page at scale 1 into the left half of a canvas twice its
                // width, and the next page into the right half when isTwoParts is true.
                if (isLandscape) {
                    Bitmap rightBitmap = null;
                    Bitmap resultBitmap = null;
                    Bitmap leftBitmap = null;

                    try {

                    	rightBitmap = BaseParser.getPageBitmap(pageView.getPdfDoc(),
                    			pageView.getOriginalSize(),
                    			pageView.getPageID(), 1f);
						// The first page's width sets both the canvas width and the offset of the
						// second page.
						int pageHalfWidth = rightBitmap.getWidth();

						resultBitmap = Bitmap.createBitmap(pageHalfWidth * 2,
								rightBitmap.getHeight(), Bitmap.Config.ARGB_4444);
						Canvas canvas = new Canvas(resultBitmap);

						canvas.drawBitmap(rightBitmap, 0, 0, null);
						rightBitmap.recycle();

						rightBitmap = null;

						if (((HorizontalPageView) pageView).isTwoParts()) {
							leftBitmap = BaseParser.getPageBitmap(pageView.getPdfDoc(),
									pageView.getOriginalSize(), pageView
											.getPageID() + 1, 1f);
							canvas.drawBitmap(leftBitmap, pageHalfWidth, 0, null);
							leftBitmap.recycle();
						}

						leftBitmap = null;
						// Assigned from the worker thread; initLargeBitmap, posted to the UI
						// thread, decides whether to keep it.
						largeScaledBitmap = resultBitmap;
						post(new Runnable() {
							@Override
							public void run() {
								initLargeBitmap();
							}
						});
					} catch (java.lang.OutOfMemoryError exe) {

						// On failure each partial bitmap is recycled and largeScaledBitmap is left
						// unchanged; inProcess stays true, so zoom starts no further render until
						// releaseMainBitmap clears it.
						if (rightBitmap != null && !rightBitmap.isRecycled()) {
							rightBitmap.recycle();
						}
						if (resultBitmap != null && !resultBitmap.isRecycled()) {
							resultBitmap.recycle();
						}
						if (leftBitmap != null && !leftBitmap.isRecycled()) {
							leftBitmap.recycle();
						}
						System.gc();
						exe.printStackTrace();
					}catch (Exception exe) {
						if (rightBitmap != null && !rightBitmap.isRecycled()) {
							rightBitmap.recycle();
						}
						if (resultBitmap != null && !resultBitmap.isRecycled()) {
							resultBitmap.recycle();
						}
						if (leftBitmap != null && !leftBitmap.isRecycled()) {
							leftBitmap.recycle();
						}
						System.gc();
						exe.printStackTrace();
					}

                } else {
                    
                	// Portrait renders a single page at scale 1.5 with no catch around the call.
                	largeScaledBitmap = BaseParser.getPageBitmap(pageView.getPdfDoc(),
                			pageView.getOriginalSize(),
                			pageView.getPageID(), 1.5f);

                    post(new Runnable() {
                        @Override
                        public void run() {
                            initLargeBitmap();
                        }
                    });
                }

            }
        }, "ThreadGetLargeImage");
        threadGetLargeBitmap.start();
    }
    
    /**
     * This runs on the UI thread after a render. If releaseMainBitmap ran meanwhile (release is
     * true), the new bitmap is recycled instead of being used.
     */
    public void initLargeBitmap() {
        if (largeScaledBitmap != null) {
            if (!release) {
                // These sizes drive the crop maths in zoom from now on.
                largeScaleImageHeight = largeScaledBitmap
                        .getHeight();
                largeScaleImageWidth = largeScaledBitmap
                        .getWidth();
                
                inProcess = false;
                // isActionDown turns false only at pointer-up, so the overlay is refreshed here
                // only after a pinch has ended and no new touch began; otherwise the next
                // invalidateView shows it.
                if (!isActionDown) {
                    invalidateView(((ViewGroup) getParent())
                            .getScrollX(), ((ViewGroup) getParent())
                            .getScrollY(), false);
                }
            } else {
                // A release happened during the render, so the result is discarded.
                largeScaledBitmap.recycle();
            }
        }
    }
    
    /**
     * Resizes relative to the current size during a pinch: scaleX is the step since the last call,
     * not the total zoom.
     */
    private void setLayoutZoom(float scaleX, PointF mid) {
        if (imageZooming != null) {
            // The crop matches the old zoom, so it is hidden while resizing.
            imageZooming.setVisibility(View.GONE);
        }
        int sx = 0;
        int sy = 0;
       
        // A step that would shrink below the fitted height snaps everything back to the fitted
        // size and drops the crop.
        if (getLayoutParams().height * scaleX < firstHeight) {
            getLayoutParams().width = firstWidth;
            getLayoutParams().height = firstHeight;

            imageBG.getLayoutParams().width = firstWidth;
            // A page narrower than the parent keeps this layout at parent width and centres the
            // page in it.
            if (imageBG.getLayoutParams().width < ((ViewGroup) getParent())
                    .getMeasuredWidth()) {
                getLayoutParams().width = ((ViewGroup) getParent())
                        .getMeasuredWidth();
                ((RelativeLayout.LayoutParams) imageBG.getLayoutParams()).leftMargin = (((ViewGroup) getParent())
                        .getMeasuredWidth() - imageBG.getLayoutParams().width) / 2;
            } else {
                ((RelativeLayout.LayoutParams) imageBG.getLayoutParams()).leftMargin = 0;

            }
            imageBG.getLayoutParams().height = firstHeight;
            imageBG.requestLayout();
            releaseZoomImage();
        } else {
            ViewGroup vp = (ViewGroup) getParent();

            // Keeps the content under the pinch point in place; for example scrollX 100, mid.x 200
            // and scaleX 1.25 give (300 * 1.25) - 200 = 175.
            sx = (int) ((vp.getScrollX() + mid.x) * scaleX - mid.x);
            sy = (int) ((vp.getScrollY() + mid.y) * scaleX - mid.y);

            getLayoutParams().width = (int) (getLayoutParams().width * scaleX);
            getLayoutParams().height = (int) (getLayoutParams().height * scaleX);

            imageBG.getLayoutParams().width = (int) (imageBG
                    .getLayoutParams().width * scaleX);
            if (imageBG.getLayoutParams().width < ((ViewGroup) getParent())
                    .getMeasuredWidth()) {

                getLayoutParams().width = ((ViewGroup) getParent())
                        .getMeasuredWidth();
                ((RelativeLayout.LayoutParams) imageBG.getLayoutParams()).leftMargin = (((ViewGroup) getParent())
                        .getMeasuredWidth() - imageBG.getLayoutParams().width) / 2;
            } else {
                ((RelativeLayout.LayoutParams) imageBG.getLayoutParams()).leftMargin = 0;

            }
            imageBG.getLayoutParams().height = (int) (imageBG
                    .getLayoutParams().height * scaleX);
            imageBG.requestLayout();
            
            requestLayout();
           
            vp.scrollTo(sx, sy);
          
        }
    }
    
    private void setLayoutZoom() {
        // Absolute sizing from the fitted size and globalScale, unlike the step-based overload
        // above.
        getLayoutParams().width = (int) (firstWidth * globalScale);
        getLayoutParams().height = (int) (firstHeight * globalScale);

        imageBG.getLayoutParams().width = (int) (firstWidth * globalScale);
        // Each axis narrower than the parent is widened to the parent and centred; for example
        // firstWidth 960 at scale 1 in a 1080 px parent gives a 1080 px layout with a left margin
        // of 60.
        if (imageBG.getLayoutParams().width < ((ViewGroup) getParent())
                .getMeasuredWidth()) {
            getLayoutParams().width = ((ViewGroup) getParent())
                    .getMeasuredWidth();
            ((RelativeLayout.LayoutParams) imageBG.getLayoutParams()).leftMargin = (((ViewGroup) getParent())
                    .getMeasuredWidth() - imageBG.getLayoutParams().width) / 2;
        } else {
            ((RelativeLayout.LayoutParams) imageBG.getLayoutParams()).leftMargin = 0;
        }
        imageBG.getLayoutParams().height = (int) (firstHeight * globalScale);
        if (imageBG.getLayoutParams().height < ((ViewGroup) getParent())
                .getMeasuredHeight()) {
            getLayoutParams().height = ((ViewGroup) getParent())
                    .getMeasuredHeight();
            ((RelativeLayout.LayoutParams) imageBG.getLayoutParams()).topMargin = (((ViewGroup) getParent())
                    .getMeasuredHeight() - imageBG.getLayoutParams().height) / 2;
        } else {
            ((RelativeLayout.LayoutParams) imageBG.getLayoutParams()).topMargin = 0;

        }
    }
    
    private float spacing(MotionEvent event) {
        // Distance between the first two pointers; it needs at least two pointers.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }
    
    private void midPoint(PointF point, MotionEvent event) {
        // Average of the first two pointers, written into point so the shared mid object is
        // reused.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
    
    public void releaseAllResources() {
        // The base bitmap is detached from the view before it is recycled.
        if (imageBG != null && imageBG.getTag() != null) {
            imageBG.setImageBitmap(null);
            imageBG.setBackgroundColor(Color.TRANSPARENT);
            Bitmap bg = (Bitmap) imageBG.getTag();
            if (bg != null && !bg.isRecycled()) {
                bg.recycle();
            }
        }
        releaseMainBitmap();
        releaseZoomImage();
        // Resets to the fitted size; setLayoutZoom reads firstWidth and firstHeight from the last
        // setBackground.
        globalScale = 1;
        scaleZoomOld = 1;
        setLayoutZoom();
    }
    
    public void releaseMainBitmap() {
        // Tells an initLargeBitmap still to come to recycle its result instead of using it.
        release = true;
        inProcess = false;
        if (threadGetLargeBitmap != null) {
            threadGetLargeBitmap.interrupt();
        }
        // A worker that finishes after this point can still assign largeScaledBitmap; the release
        // flag makes initLargeBitmap recycle it.
        if (largeScaledBitmap != null && !largeScaledBitmap.isRecycled()) {

            largeScaledBitmap.recycle();
        }
        largeScaledBitmap = null;
        releaseZoomImage();

    }
    
    public void releaseZoomImage() {
        // Detached before recycling, so the view does not draw a recycled bitmap.
        imageZooming.setImageBitmap(null);
        imageZooming.setBackgroundColor(Color.TRANSPARENT);
        if (zoomScaledBitmap != null) {
            if (!zoomScaledBitmap.isRecycled()) {

                zoomScaledBitmap.recycle();
            }

            zoomScaledBitmap = null;
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        PointF tmpDrag = null;
        // Touches are handled only during a two-finger gesture or while zoomed in; at the fitted
        // size single-finger events are ignored, yet still consumed.
        if (event.getPointerCount() == 2 || globalScale * scale > 1) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    mode = MODE_MOVE;
                    isActionDown = true;
                    dragPoint.x = event.getX();
                    dragPoint.y = event.getY();
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                
                    oldDist = spacing(event);
                 
                    // Distances of 8 px or less do not start zooming, which keeps the newDist /
                    // oldDist ratio away from a tiny divisor.
                    if (oldDist > 8f) {
                     
                        midPoint(mid, event);
                        mode = MODE_ZOOM;

                        // mid is stored divided by globalScale before being used as the zoom
                        // anchor.
                        mid.x /= globalScale;
                        mid.y /= globalScale;
                        scale = 1;
                    }

                    break;

                case MotionEvent.ACTION_UP:
                    invalidate();
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    mode = MODE_MOVE;
                    isActionDown = false;
                    // Commits the gesture; for example globalScale 2 and scale 1.5 give
                    // globalScale 3 and scaleZoomOld 2.
                    scaleZoomOld = globalScale;
                    globalScale *= scale;
                   
                    // Replaces the size built up step by step with an exact size from the
                    // committed scale before the crop is rebuilt.
                    setLayoutZoom();
                    requestLayout();
                    invalidateView(((ViewGroup) getParent()).getScrollX(),
                            ((ViewGroup) getParent()).getScrollY(), false);
                    break;
                case MotionEvent.ACTION_MOVE:

                    if (mode == MODE_ZOOM) {
                      
                        float newDist = spacing(event);
                       
                        if (newDist > 8f) {
                      
                            float tmpScale = newDist / oldDist;
                            // setLayoutZoom multiplies the current size, so it takes the increment
                            // over the factor already applied in this gesture. For example, with
                            // scale 1.2 applied and tmpScale 1.5, sclX is 1.25.
                            float sclX = tmpScale / scale;
                          
                            if (globalScale * tmpScale > 1) {
                                // Growing past 8x is ignored; the step is applied only when the
                                // total stays within bounds.
                                if (globalScale * tmpScale > 8
                                        && sclX > 1) {

                                } else if (globalScale * tmpScale < 1
                                        && sclX < 1) {

                                } else {
                                    setLayoutZoom(sclX, mid);
                                    scale = tmpScale;

                                }
                            } else {
                                // Shrinking at or below the fitted size is clamped to exactly 1;
                                // for example globalScale 2 and a ratio of 0.4 become tmpScale
                                // 0.5.
                                tmpScale = 1 / globalScale;
                                sclX = tmpScale / scale;

                                setLayoutZoom(sclX, mid);
                                scale = tmpScale;

                            }
                        }
                    } else {
                        if (isActionDown) {
                            tmpDrag = new PointF(event.getX()
                                    - dragPoint.x, event.getY() - dragPoint.y);
                           
                            // A move with no displacement returns false; any other move stores the
                            // new position as the next reference.
                            if (Float.compare(tmpDrag.x, 0) == 0
                                    && Float.compare(tmpDrag.y, 0) == 0) {
                                dragPoint.x = event.getX();
                                dragPoint.y = event.getY();
                                return false;
                            } else {
                                dragPoint.x = event.getX();
                                dragPoint.y = event.getY();
                            }
                          
                        }
                    }
                    invalidate();
                    break;
            }
        }
  
        return true;
    }
    
    /**
     * Set in the constructor from the page view's type; the render worker reads it to choose a
     * one-page or two-page render.
     */
    private boolean isLandscape;
    
}
