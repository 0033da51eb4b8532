/*
 * Writes the "entry" string of each new-log-entry notification to an output stream the caller
 * supplies, registering for that notification on construction.
 */
package zalnorix.bll.netUpdate.NULog;

import java.io.IOException;
import java.io.OutputStream;

import zalnorix.bll.netUpdate.NUNotificationCenter.NUNotificationCenter;
import zalnorix.bll.netUpdate.NUNotificationCenter.NUNotificationsBase;
import zalnorix.bll.netUpdate.NUNotificationCenter.NotificationParam;
import zalnorix.bll.netUpdate.NUNotificationCenter.Notifications;

public class OutputStreamLogWatcher extends NUNotificationsBase implements NetupdateLog {
	private OutputStream out;
	public OutputStreamLogWatcher(OutputStream out) {
		this.out = out;
		NUNotificationCenter.AddObserver(this,Notifications.NUNotificationNewLogEntry);
	}
	public void AddLogEntry(NotificationParam param) {
		try {
			// Bytes use the platform default charset and no separator goes between entries. Write
			// failures are dropped silently, and this class never flushes or closes the stream.
			out.write(((String)param.userInfo.get("entry")).getBytes());
		} catch (IOException e) {
		}
	}
	@Override
	public void NUNotificationNewLogEntry(NotificationParam param) {
		super.NUNotificationNewLogEntry(param);
		AddLogEntry(param);
	}
}
