/*
 * Declares the one callback that log watchers implement to take in a log-entry notification.
 */
package zalnorix.bll.netUpdate.NULog;

import zalnorix.bll.netUpdate.NUNotificationCenter.NotificationParam;

public interface NetupdateLog {
	void AddLogEntry(NotificationParam param);
}
