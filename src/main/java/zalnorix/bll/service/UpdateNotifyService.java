/*
 * A started service that, on each start, asks DialogHelper to open the available-updates prompt
 * and then stops itself. The context it passes adds FLAG_ACTIVITY_NEW_TASK to every activity
 * started through it. Binding is not supported.
 */
package zalnorix.bll.service;

import android.app.Service;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.IBinder;

import zalnorix.bll.DialogHelper;

/**
 * Shows the "updates available" prompt (DialogActivity) over whatever activity of the
 * application is in front, then stops.
 */
public class UpdateNotifyService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// An activity started from a service needs a task of its own.
		DialogHelper.showActivityPromptAvailableUpdates(new ContextWrapper(this) {
			@Override
			public void startActivity(Intent activityIntent) {
				activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				super.startActivity(activityIntent);
			}
		});
		// stopSelf(startId) stops the service only if no later start has arrived, and
		// START_NOT_STICKY keeps the system from restarting it after it is killed.
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
