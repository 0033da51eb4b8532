/*
 * Handles one download step of a NetUpdate run. It reads its size from the action attributes,
 * fetches the file into a temporary file and installs it through the action's file object,
 * recording state, notifications and errors along the way. The temporary file is removed
 * afterwards unless the update environment keeps temporary files.
 */
package zalnorix.bll.netUpdate.ActionItems;

import java.io.File;

import org.xml.sax.Attributes;

import zalnorix.bll.netUpdate.NUNotificationCenter.NUNotificationCenter;
import zalnorix.bll.netUpdate.NUNotificationCenter.NotificationParam;
import zalnorix.bll.netUpdate.NUNotificationCenter.Notifications;
import zalnorix.bll.netUpdate.NetupdateRequest;
import zalnorix.bll.netUpdate.UpdateEnvironment;

//NetUpdate download action item fetches a file from the server and installs it on the device.
public class DownloadAction extends DataObjectActionItem {

	public DownloadAction(Attributes attr) {
		super(attr, "download");
		String sizeValue = attr.getValue("size");
		// Without a size attribute the inherited size keeps its value; a value that is not a
		// number throws NumberFormatException.
		if (sizeValue != null)
			size = Integer.parseInt(sizeValue);
	}

	/**
	 * The server sends only what the device lacks, so every download it sends is needed.
	 */
	public boolean shouldPerform() {
		return true;
	}

	/**
	 * A dry run only announces the download. A live run downloads to a fresh temporary file, then
	 * installs it through the iPhoneFile.
	 */
	@Override
	public boolean doPerform() {
		NotificationParam param = new NotificationParam();
		param.obj = this;
		NUNotificationCenter.SendNotification(
				Notifications.NUNotificationDownloadActionStartingDownload, param);
		// A dry run stops after the start notification, so the state is left unchanged and nothing
		// is fetched.
		if (isDryRun)
			return true;

		state = ActionItemState.ActionItemStateDownloading;
		UpdateEnvironment environment = UpdateEnvironment.getSharedUpdateEnvironment();
		String tempFile = environment.temporaryFileWithExtension("download");
		NetupdateRequest req = requestForAction("download",
				Notifications.NUNotificationDownloadRequest);
		req.downloadFile(tempFile);
		runNetupdateRequest(req);

		// A cancelled run counts as a failure even when the request had no errors, and in that
		// case it records no errors of its own.
		boolean result = !isCancel && req.getErrors().size() == 0;
		if (result) {
			state = ActionItemState.ActionItemStateInstalling;
			NUNotificationCenter.SendNotification(
					Notifications.NUNotificationDownloadActionStartingInstall, param);
			result = file.install(tempFile, this);
			if (result) {
				state = ActionItemState.ActionItemStateInstalled;
				NUNotificationCenter.SendNotification(
						Notifications.NUNotificationDownloadActionCompleteInstall, param);
			} else {
				addError(new Exception("Install failed: " + file.getPath()));
			}
		} else {
			addErrors(req.getErrors());
		}
		// Reached on both the success path and the failure path.
		if (!environment.isShouldKeepTemporaryFiles())
			new File(tempFile).delete();
		return result;
	}
}
