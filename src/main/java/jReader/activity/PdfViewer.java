/*
 * Displays a PDF whose path arrives in the "pdfPath" extra, using page switchers supplied by
 * jReaderFactory. onCreate shows a wait dialog while a background thread initialises the factory.
 * The UI thread then builds the visual elements and attaches the horizontal switcher in landscape
 * or the vertical one in portrait, and each rotation repeats that choice. A page label fades in
 * through handlerShowLabel and fades out three seconds later through a Timer that posts to
 * handlerHideLabel. The menu key toggles MenuController, and leaving interrupts the loader and
 * destroys the MenuController and jReaderFactory singletons.
 */
package jReader.activity;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jReader.bll.ViewController.MenuController;
import jReader.bll.factory.ResourceFactory;
import jReader.bll.factory.jReaderFactory;
import jReader.controls.switcher.RealViewSwitcherHorizontal;
import jReader.controls.switcher.VerticalPageSwitcherController;

import java.util.Timer;
import java.util.TimerTask;

import zalnorix.medical.views.R;

public class PdfViewer extends PoppedActivity {
    private RelativeLayout lancherLayout;
    private RelativeLayout menuBottom;
    private boolean bottomPanelVisible;
    private Vibrator vibr;
    /**
     * Kept so a rotation can tell whether loading is still running, and so leaving can interrupt
     * it.
     */
    private Thread initData;
    private ProgressDialog dialogWait;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jreader_pdf_layout);
        Bundle bundle = this.getIntent().getExtras();
        ResourceFactory.createInstance();
        setTitle(bundle.getString("name"));
        dialogWait = new ProgressDialog(this);
        dialogWait.setMessage(getString(R.string.jreader_dialog_wait));
        dialogWait.show();
        // The file is read off the UI thread. Views are created and attached only in the posted
        // runnable, because they must be touched on the UI thread.
        initData = new Thread() {
            @Override
            public void run() {
                jReaderFactory.getInstance(PdfViewer.this).initJreaderFactory(bundle.getString("pdfPath"));

                // The interrupt flag is tested only here, after initJreaderFactory returns. When
                // onBackPressed or onDestroy has interrupted the thread, the UI setup is skipped.
                if (!currentThread().isInterrupted()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            jReaderFactory.getInstance(PdfViewer.this).initVisualElements();
                            // false marks the first attach, so the wait dialog is not shown again;
                            // the next line hides it.
                            setPageControllerOnCurrentDisplay(false);
                            dialogWait.hide();
                        }
                    });
                }
            }
        };
        initData.start();

        lancherLayout = (RelativeLayout) findViewById(R.id.relativeLancherContaier);
        // Makes the page label background partly transparent, alpha 150 out of 255.
        findViewById(R.id.LayoutPageLable).getBackground().setAlpha(150);

        bottomPanelVisible = true;

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        lancherLayout.requestLayout();
        lancherLayout.invalidate();

        // Reattaches the switcher that matches the new orientation. While the loader is still
        // running this call does nothing, and the loader's own first attach uses the orientation
        // current at that time.
        setPageControllerOnCurrentDisplay(true);

        MenuController.getInstance(this).configMenuController(this);
    }

    /**
     * A display wider than it is tall counts as landscape and selects the horizontal switcher; a
     * square or taller display selects the vertical one. For example, 800x480 gives horizontal and
     * 480x800 gives vertical.
     */
    private void setPageControllerOnCurrentDisplay(final boolean onConfigChange) {
        if (!(onConfigChange && initData.isAlive())) {
            Display display = getWindowManager().getDefaultDisplay();
            final VerticalPageSwitcherController horizontalPageSwitcherController = jReaderFactory.getInstance(this).getHorizontalPageSwitcherController();
            final VerticalPageSwitcherController verticalPageSwitcherController = jReaderFactory.getInstance(this).getVerticalPageSwitcherController();

            final RealViewSwitcherHorizontal realViewSwitcherHorizontal = horizontalPageSwitcherController.getRealViewSwitcher();
            final RealViewSwitcherHorizontal realViewSwitcherVertical = verticalPageSwitcherController.getRealViewSwitcher();

            if (display.getWidth() > display.getHeight()) {

                // The switcher for the other orientation is removed and its controller released,
                // so only one controller is active at a time.
                if (realViewSwitcherVertical.getParent() != null) {
                    ((ViewGroup) realViewSwitcherVertical.getParent()).removeView(realViewSwitcherVertical);
                    verticalPageSwitcherController.releaseController();

                }
                // The chosen switcher is also detached from any current parent, because addView
                // below fails for a view that already has a parent.
                if (realViewSwitcherHorizontal.getParent() != null) {
                    ((ViewGroup) realViewSwitcherHorizontal.getParent()).removeView(realViewSwitcherHorizontal);
                }
                if (onConfigChange) {
                    dialogWait.show();
                }
                // Adding and activating wait 500 ms and then move to the UI thread, since Timer
                // tasks run on their own thread. During a rotation the wait dialog covers this
                // gap.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lancherLayout.addView(realViewSwitcherHorizontal, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                                horizontalPageSwitcherController.activateController();
                                if (onConfigChange) {
                                    dialogWait.hide();
                                }
                            }
                        });
                    }
                }, 500);
            } else {

                // Portrait mirrors the landscape branch with the two switchers' roles swapped.
                if (realViewSwitcherHorizontal.getParent() != null) {
                    ((ViewGroup) realViewSwitcherHorizontal.getParent()).removeView(realViewSwitcherHorizontal);
                    horizontalPageSwitcherController.releaseController();
                }
                if (realViewSwitcherVertical.getParent() != null) {
                    ((ViewGroup) realViewSwitcherVertical.getParent()).removeView(realViewSwitcherVertical);
                }

                if (onConfigChange) {
                    dialogWait.show();
                }
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                lancherLayout.addView(realViewSwitcherVertical, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

                                verticalPageSwitcherController.activateController();
                                if (onConfigChange) {
                                    dialogWait.hide();
                                }

                            }
                        });
                    }
                }, 500);
            }
        }
    }

    /**
     * Fetches the Vibrator service on first use, then gives a 40 ms pulse.
     */
    public void vibrateOnClick() {
        if (vibr == null) {
            vibr = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        }

        vibr.vibrate(40);
    }

    /**
     * Holds the pending auto-hide for the page label. Cancelling it before each new show or hide
     * keeps a single countdown.
     */
    private Timer menuDisappearanceTimer;

    private boolean isLabelVisible = false;
    /**
     * msg.obj carries the label text, and a message without obj is ignored. Any pending hide is
     * cancelled first, so the new text gets a full three seconds.
     */
    public Handler handlerShowLabel = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                if (menuDisappearanceTimer != null) {
                    menuDisappearanceTimer.cancel();
                }
                showLabelView(msg.obj.toString());

            }
        }
    };

    /**
     * Receives the timer's hide request so the fade-out runs on the UI thread.
     */
    public Handler handlerHideLabel = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message arg0) {
            if (menuDisappearanceTimer != null) {
                menuDisappearanceTimer.cancel();
            }
            hideLabelView();
            return false;
        }
    });

    /**
     * fillAfter keeps the label at full opacity after the 200 ms fade-in.
     */
    public void showLabelView(String text) {

        TextView t = (TextView) findViewById(R.id.TextViewMessage);
        t.setText(text);

        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);

        anim.setDuration(200);
        anim.setFillAfter(true);
        findViewById(R.id.LayoutPageLable).startAnimation(anim);
        menuDisappearanceTimerRun();
        isLabelVisible = true;
    }

    /**
     * Fading out only when visible avoids replaying the fade from full opacity on a label that is
     * already hidden.
     */
    public void hideLabelView() {
        if (isLabelVisible) {
            AlphaAnimation anim = new AlphaAnimation(1f, 0.0f);

            anim.setDuration(500);
            anim.setFillAfter(true);
            findViewById(R.id.LayoutPageLable).startAnimation(anim);
            isLabelVisible = false;
        }
    }

    /**
     * Replaces any earlier countdown, so only the last show counts: a label shown at 0 s and again
     * at 2 s hides at 5 s.
     */
    private void menuDisappearanceTimerRun() {
        if (menuDisappearanceTimer != null) {
            menuDisappearanceTimer.cancel();
        }
        menuDisappearanceTimer = new Timer();
        menuDisappearanceTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handlerHideLabel.sendEmptyMessage(0);
            }
        }, 3000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            MenuController.getInstance(this).showHideMenu();
        }
        // The key still goes to the default handling after the menu toggles.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Interrupting makes the loader skip its UI step if initialisation is still in progress.
        if (initData != null) {
            initData.interrupt();
        }

        // The menu is hidden before its singleton is destroyed. Both singletons are torn down here
        // and again in onDestroy, so either exit path clears them.
        MenuController.getInstance(this).hideMenu();
        MenuController.destroy();
        jReaderFactory.destroy();
        this.finish();
        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        Log.e("PDF VIEWER", "onDestroy()");
        if (initData != null) {
            initData.interrupt();
        }
        MenuController.destroy();
        jReaderFactory.destroy();
        // The wait dialog is only hidden while the viewer lives; its window goes with the activity.
        dialogWait.dismiss();
        this.finish();
        super.onDestroy();
    }
}
