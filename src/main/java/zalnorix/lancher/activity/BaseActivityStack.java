/*
 * Keeps a stack of child activities inside one tab, recording their LocalActivityManager ids so
 * that only the newest child's window is shown. push starts a child and shows its decor view. pop
 * is reached by back or by a child finishing; it destroys the top child and restarts the one
 * beneath with that child's own intent. With one or no child left, back goes to the parent
 * activity instead, so a parent is required.
 */
package zalnorix.lancher.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;

import java.util.Stack;

import zalnorix.medical.views.R;

@SuppressWarnings("deprecation")
public class BaseActivityStack extends ActivityGroup {

	protected Stack<String> stack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("BaseActivityStack", "onCreate");
		if (stack == null) {
			stack = new Stack<String>();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		
	}

	@Override
	public void finishFromChild(Activity child) {
		// A finishing child is not ended on its own; it is removed through pop, exactly like a
		// back press.
		pop();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
	}

	@Override
	protected void onDestroy() {
		stack = null;
		super.onDestroy();
		
	}

	@Override
	public void onBackPressed() {
		pop();
	}

	public void push(String id, Intent intent) {
		Window window = getLocalActivityManager().startActivity(id,intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		if (window != null) {
			stack.push(id);
			getParent().setTitle(getLocalActivityManager().getActivity(id).getTitle());
			View decorView = window.getDecorView();
			// The first pushed screen appears without animation; every later one slides in.
			if (stack.size() != 1) {
				decorView.startAnimation(AnimationUtils.loadAnimation(this,R.anim.lancher_slide_to_right));
			}
			setContentView(decorView);
		}
	}

	public void pop() {
		if (stack.size() <= 1) {
			getParent().onBackPressed();
		} else {

			LocalActivityManager manager = getLocalActivityManager();
			// Passing true finishes the popped child, so it cannot be restarted later.
			manager.destroyActivity(stack.pop(), true);

			if (stack.size() > 0) {
				Activity activity=manager.getActivity(stack.peek()) ;
				Intent lastIntent = activity.getIntent();
				Window newWindow = manager.startActivity(stack.peek(),lastIntent);

				View decorView = newWindow.getDecorView();
				decorView.startAnimation(AnimationUtils.loadAnimation(this,R.anim.lancher_slide_to_left));
				setContentView(decorView);
				getParent().setTitle(activity.getTitle());
			}
			
		}
	}

	@Override
	public boolean onSearchRequested() {
		
		return getParent().onSearchRequested();
	}

}
