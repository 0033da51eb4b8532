/*
 * Base for screens shown inside a BaseActivityStack. Starting another activity pushes it onto the
 * parent's stack instead of launching it, and back finishes this child so that the parent pops it.
 */
package zalnorix.lancher.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Random;

public class BaseChildActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Focusing the decor view itself keeps focus off input fields when the screen starts.
		getWindow().peekDecorView().setFocusableInTouchMode(true);
		getWindow().peekDecorView().requestFocus();
	
	}

	public void hideVirtualKeyboard(View v) {
		InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
	}

	@Override
	public void startActivity(Intent intent) {
		((BaseActivityStack) getParent()).push(String.valueOf(new Random().nextInt()), intent);
	}

	/**
	 * Back finishes this child, and its BaseActivityStack parent pops it (finishFromChild).
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public boolean onSearchRequested() {
		return getParent().onSearchRequested();
	}
}
