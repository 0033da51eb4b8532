/*
 * Sends one file of the device to the server as an upload action item, and its size attribute is
 * required.
 */
package zalnorix.bll.netUpdate.ActionItems;

import org.xml.sax.Attributes;

import zalnorix.bll.netUpdate.NUNotificationCenter.Notifications;
import zalnorix.bll.netUpdate.NetupdateRequest;

//NetUpdate upload action item sends a file of the device to the server.
public class UploadAction extends DataObjectActionItem {

	public UploadAction(Attributes attr) {
		super(attr, "upload");
		// A missing size attribute makes parseInt throw, so construction fails.
		size = Integer.parseInt(attr.getValue("size"));
	}

	/**
	 * A live run PUTs the file's bytes to the server; a dry run sends nothing.
	 */
	@Override
	public boolean doPerform() {
		if (isDryRun)
			return true;
		state = ActionItemState.ActionItemStateUploading;
		NetupdateRequest req = requestForAction("upload",
				Notifications.NUNotificationUploadRequest);
		req.uploadFile(file.getPath());
		runNetupdateRequest(req);
		addErrors(req.getErrors());
		// Errors are first copied into the item's own list; success needs no cancel and no request
		// error.
		return !isCancel && req.getErrors().size() == 0;
	}
}
