/*
 * Base activity that installs a custom title bar, records its height and chains the closing of
 * activities through results. onCreate requests the custom title feature, and whichever of
 * setContentView or setTitle runs first installs the title layout once. popSomeActivity finishes
 * with RESULT_OK, and onActivityResult in a PoppedActivity that started it continues the pop using
 * the shared static counter.
 */
package jReader.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import jReader.bll.BaseStaticClass;

import zalnorix.medical.views.R;

public class PoppedActivity extends Activity {
    /**
     * A subclass must set this to false before calling super.onCreate to keep the platform title.
     */
    protected boolean allowCustomTitle = true;

    private boolean customTitleSupported;

    private int heightOfTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (allowCustomTitle) {
            // Requested in onCreate because window features must be requested before the content
            // view is set. The result decides whether the title layout is installed.
            customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        }
    }

    @Override
    public void setTitle(CharSequence cs) {
        if (customTitleSupported) {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.lancher_titlebar);
            // Cleared so the layout is installed only once.
            customTitleSupported = false;
        }
        TextView titleTextView = (TextView) findViewById(R.id.TextView01_TitleBar);
        ViewGroup parentTitleView = (ViewGroup) titleTextView.getParent();
        ((View) parentTitleView.getParent()).setBackgroundResource(R.drawable.lancher_tab_gradient_bg);
        titleTextView.setText(cs);
        heightOfTitle = 0;
        // Uses only the title container's layout height, without the status bar; the delayed task
        // in setContentView adds the status bar later.
        heightOfTitle = ((ViewGroup) ((ViewGroup) titleTextView.getParent()).getParent()).getLayoutParams().height;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        if (customTitleSupported) {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.lancher_titlebar);
            customTitleSupported = false;
        }
        final TextView titleTextView = (TextView) findViewById(R.id.TextView01_TitleBar);
        // recompute the title height and usable display height once the layout has settled
        titleTextView.postDelayed(new Runnable() {

            @Override
            public void run() {
                // For example, an 800 px display with a 50 px title and a 25 px status bar gives
                // displayHeight 725.
                int statusBarHeight = getStatusBarHeight();

                heightOfTitle = ((ViewGroup) ((ViewGroup) titleTextView.getParent()).getParent()).getLayoutParams().height + statusBarHeight;
                BaseStaticClass.displayHeight = PoppedActivity.this.getWindowManager().getDefaultDisplay().getHeight() - heightOfTitle;
            }
        }, 2000);

        heightOfTitle = ((ViewGroup) ((ViewGroup) titleTextView.getParent()).getParent()).getLayoutParams().height;
    }

    /**
     * The top edge of the visible window frame is the space taken by the status bar above it.
     */
    public int getStatusBarHeight() {
        Rect r = new Rect();
        Window w = getWindow();
        w.getDecorView().getWindowVisibleDisplayFrame(r);
        return r.top;
    }

    public int getHeightOfTitle() {
        return heightOfTitle;
    }

    private static int popCount = 0;

    /**
     * popCount holds how many more screens remain to close. For example, popSomeActivity(3)
     * finishes this screen with popCount 2, its PoppedActivity caller pops with 2 leaving 1, the
     * next pops with 1 leaving 0, and the one after that calls popSomeActivity(0), which does
     * nothing, so three screens close. Zero or negative counts are ignored.
     */
    public void popSomeActivity(int numberOfActivities) {
        if (numberOfActivities > 0) {
            popCount = numberOfActivities - 1;
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public boolean onSearchRequested() {

        // Returning false stops the search UI from opening.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any RESULT_OK from a child continues the pop chain with the stored count.
        if (resultCode == RESULT_OK) {
            popSomeActivity(popCount);
        }
    }

}
