package zalnorix.bll.netUpdate;

import android.content.Context;

import zalnorix.bll.netUpdate.NUNotificationCenter.NUNotificationCenter;
import zalnorix.bll.netUpdate.NUNotificationCenter.NUNotificationsBase;

/**
 * class for handle downloading notifications
 */
public class DownloadNotificationCenter extends NUNotificationsBase{
	
	boolean runProgress = true;
	boolean isNotCancel = true;

	/**
	 * constructor
	 * @param mContext - current activity context
	 */
	public DownloadNotificationCenter(Context mContext) {
		// Called only for its side effect. The first call builds the shared environment, which
		// empties and recreates the temp folder. The new NUNotificationCenter is discarded.
		UpdateEnvironment.getSharedUpdateEnvironment();
		new NUNotificationCenter();
		}

}
