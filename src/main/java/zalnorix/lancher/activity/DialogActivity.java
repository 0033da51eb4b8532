/*
 * Hosts the available-updates prompt. onCreate asks DialogHelper to show it, and closes the
 * activity at once unless the updater is counting updates. The user's choice arrives in
 * returnResult, which on install sets LancherTabActivity.showUpdate and brings the named launcher
 * activity back to the front.
 */
package zalnorix.lancher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import zalnorix.bll.DialogHelper;
import zalnorix.bll.netUpdate.State;
import zalnorix.bll.netUpdate.UpdateFactory;

/**
 * Transparent activity that hosts the "updates available" prompt when the launcher is not in
 * front. Extra "org.programus.android.floatings.SourceClass" names the launcher class to return
 * to when the user chooses to install.
 */
public class DialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DialogHelper.showPromptAvailableUpdatesFromService(this);
		// The prompt shows only while updates are counted; with nothing shown, nothing is left
		// to close this activity.
		if (UpdateFactory.getInstance().getState() != State.UPDATE_GET_COUNT)
			finish();
	}

	/**
	 * Install (true) brings the launcher to the front, which then opens the Update tab and
	 * installs; Later (false) only closes the prompt.
	 */
	public void returnResult(boolean install) {
		if (!install)
			return;
		LancherTabActivity.showUpdate = true;
		try {
			// Class.forName needs a fully qualified class name. An unknown name is only logged and
			// nothing is started, although showUpdate stays set.
			Intent intent = new Intent(this, Class.forName(getIntent().getStringExtra(
					"org.programus.android.floatings.SourceClass")));
			// REORDER_TO_FRONT moves an existing instance of the launcher forward instead of
			// stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
}
