/*
 * Tallies updates as their downloads start: each starting-download notification adds that action's
 * size to a running total, and a package is counted once, the first time one of its download paths
 * contains ".component".
 */
package zalnorix.bll.netUpdate;

import java.util.ArrayList;

import zalnorix.bll.netUpdate.ActionItems.ActionItem;
import zalnorix.bll.netUpdate.ActionItems.DownloadAction;
import zalnorix.bll.netUpdate.NUNotificationCenter.NUNotificationsBase;
import zalnorix.bll.netUpdate.NUNotificationCenter.NotificationParam;

public class UpdateCounter extends NUNotificationsBase {
	private ArrayList<String> seenPackages = new ArrayList<String>();
	private Updater updater;
	private int count;
	private int size;
	private boolean isCancelled;

	public UpdateCounter(Updater updater) {
		this.updater = updater;
	}

	@Override
	public void NUNotificationDownloadActionStartingDownload(NotificationParam param) {
		synchronized (this) {
		ActionItem action = (ActionItem) param.obj;
		// A package already counted is skipped for the count, but its size is still added below,
		// so two 100-size notifications for one package give count 1 and size 200.
		if (!seenPackages.contains(action.packageName)) {
			String path = ((DownloadAction) action).getFile().getPath();
			if (path.contains(".component")) {
				count++;
				seenPackages.add(action.packageName);
			}
		}
		size += action.size;
		}
	}
	
	public void cancel() {
		updater.cancel();
		isCancelled = true;
	}
	
	public int getSize() { return size; }
	public int getLastCount() { return count; }
}
