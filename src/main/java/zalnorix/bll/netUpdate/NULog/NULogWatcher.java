/*
 * Logs each new-log-entry notification to the Android info log, tagged with the notification name
 * and carrying the userInfo "entry" string.
 */
package zalnorix.bll.netUpdate.NULog;

import android.util.Log;

import zalnorix.bll.netUpdate.NUNotificationCenter.NUNotificationCenter;
import zalnorix.bll.netUpdate.NUNotificationCenter.NUNotificationsBase;
import zalnorix.bll.netUpdate.NUNotificationCenter.NotificationParam;
import zalnorix.bll.netUpdate.NUNotificationCenter.Notifications;

public class NULogWatcher extends NUNotificationsBase  implements NetupdateLog{
	public NULogWatcher() {
		// Every instance registers again, so two watchers log each entry twice.
		NUNotificationCenter.AddObserver(this, Notifications.NUNotificationNewLogEntry);
	}
	public void AddLogEntry(NotificationParam param) {
		Log.i(param.name, (String)param.userInfo.get("entry"));
	}
	@Override
	public void NUNotificationNewLogEntry(NotificationParam param) {
		super.NUNotificationNewLogEntry(param);
		AddLogEntry(param);
	}
}
