/*
 * Models one update action. It is built from XML attributes, collects nested RPC items while
 * parsing, and runs through perform(). perform() calls the subclass hook doPerform(), then each
 * RPC in order, then reports the outcome to the server through requestForAction() and
 * runNetupdateRequest(), posting notifications at every step. The isDryRun flag is shared with the
 * RPCs and decides whether result reports are sent and whether a processed or a completed message
 * goes out. isCancel may be set from another thread through cancel(), and it is checked between
 * steps and while network requests are polled.
 */
package zalnorix.bll.netUpdate.ActionItems;

import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.methods.HttpGet;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import zalnorix.bll.net.ClientServerFactory;
import zalnorix.bll.net.ResponseListener;
import zalnorix.bll.netUpdate.NUNotificationCenter.NUNotificationCenter;
import zalnorix.bll.netUpdate.NUNotificationCenter.NotificationParam;
import zalnorix.bll.netUpdate.NUNotificationCenter.Notifications;
import zalnorix.bll.netUpdate.NetupdateRequest;
import zalnorix.bll.netUpdate.Parser.BaseXMLParser;
import zalnorix.bll.netUpdate.Parser.XMLParser;
import zalnorix.bll.netUpdate.UpdateProfile;
import zalnorix.bll.netUpdate.requests.RPCResultReport;

public class ActionItem implements BaseXMLParser.XMLParserInterface, ResponseListener {

	// Static Defaults
	public static String defaultPackageName = "Netupdate";

	public enum ActionItemState {

		ActionItemStateWaitingToStart, // Waiting to start for any reason.
		ActionItemStateStarting, // Action is preparing to start.
		ActionItemStateDownloading, // Action is downloading stuff.
		ActionItemStateInstalling, // Action is installing stuff.
		ActionItemStateInstalled, // Action finished installing package.
		ActionItemStateUploading, // Action is uploading stuff.
		ActionItemStatePerformingRPCs, // Action is performing RPCs.
		ActionItemStateFinishing, // Action is sending completed or failure
									// messages.
		ActionItemStateFinished, // Action performed successfully. Sent
									// completed message.
		ActionItemStateCancelled, // User cancelled.
		ActionItemStateFailed, // Action failed for some reason.
		ActionItemStateUnknown; // Uninitialized.
	}

	// Properties
	public String uuid; // Unique to item.
	public String descr; // Description of action.
	public String packageName; // Unique to code to install.
	public ArrayList<RPCItem> rpcs_;
	/**
	 * Errors gathered during perform(). A failed RPC adds its own Exception here, and a failed
	 * result report adds a coded error followed by the request's errors.
	 */
	public ArrayList<Exception> errors_;
	public boolean failureIsFatal;
	public Drawable icon;
	byte[] iconData;
	public Date lastSizeChange;
	/**
	 * Byte counts used by Progress(). runNetupdateRequest() overwrites processed with the bytes
	 * received so far, and a successful perform() sets it equal to size.
	 */
	public int size, processed;
	public float transferRate; // Bytes/second.
	protected boolean isDryRun;
	protected ActionItemState state;
	private String displayName;
	public String iconUrl;
	/**
	 * Set by cancel(), possibly from another thread. perform() and runNetupdateRequest() poll it
	 * between steps rather than being interrupted.
	 */
	public boolean isCancel = false;
	public int ActionPhaseProcess = -1;

	public static Set<String> KeyPathsForValuesAffectingProgress() {
		Set<String> result = new HashSet<String>();
		result.add("size");
		result.add("processed");
		return result;
	}

	public ActionItem(String uuid, String descr) {
		CreateActionItem(uuid, descr);
	}

	/**
	 * A missing description becomes an empty string. A missing package-name or display-name keeps
	 * the value set by CreateActionItem, and icon-url is stored as given, possibly null.
	 */
	public ActionItem(Attributes attr) {
		String description = attr.getValue("description");
		if (description == null)
			description = "";
		CreateActionItem(attr.getValue("uuid"), description);
		String package_name = attr.getValue("package-name");
		if (package_name != null)
			packageName = package_name;
		String display_name = attr.getValue("display-name");
		if (display_name != null)
			displayName = display_name;
		iconUrl = attr.getValue("icon-url");
	}

	/**
	 * Must run before any attribute overrides, because it resets packageName to the default and
	 * displayName to empty.
	 */
	void CreateActionItem(String uuid, String descr) {
		this.uuid = uuid;
		this.descr = descr;
		packageName = defaultPackageName;
		displayName = "";
		rpcs_ = new ArrayList<RPCItem>();
		errors_ = new ArrayList<Exception>();
		transferRate = 0.0f;
		state = ActionItemState.ActionItemStateUnknown;
	}

	public String getDisplayName() {
		// An empty display name falls back to the package name, so an item parsed without either
		// attribute shows as Netupdate.
		return "".equals(displayName) ? packageName : displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	private synchronized void LoadIcon(String urlStr) throws IOException {
		if (!isDryRun) {
			HttpGet httpget = new HttpGet(urlStr);
			ClientServerFactory client = new ClientServerFactory();
			client.sendRequest(httpget, this);
		}
	}

	public String getDescription() {
		return descr + " - " + uuid;
	}

	public String getUuid() {
		return uuid;
	}

	/**
	 * Only RPCs already added are updated; an RPC added later with addRPC keeps its own flag.
	 */
	public void setIsDryRun(boolean dryRun) {
		this.isDryRun = dryRun;
		// Propagate to RPCs.
		for (RPCItem rpc : rpcs_) {
			rpc.isDryRun = dryRun;
		}
	}

	public boolean isDryRun() {
		return isDryRun;
	}

	public void addRPC(RPCItem rpc) {
		rpcs_.add(rpc);
	}

	public float Progress() {
		// A size of zero gives 0 instead of dividing by zero; for example, processed 250 of size
		// 1000 gives 0.25.
		return size == 0 ? 0 : (float) processed / (float) size;
	}

	public void addError(Exception error) {
		this.errors_.add(error);
	}

	public void addErrors(ArrayList<Exception> errors) {
		for (Exception ex : errors) {
			addError(ex);
		}
	}

	public Exception executionError(int code,
			Dictionary<String, Object> userInfo) {
		Dictionary<String, Object> uinfo = new Hashtable<String, Object>();
		if (userInfo != null)
			uinfo = userInfo;
		uinfo.put("actionItem", this);
		return new Exception();
	}

	public Exception executionError(int code) {
		return executionError(code, null);
	}

	public void addExecutionError(int code, Dictionary<String, Object> userInfo) {
		addError(executionError(code, userInfo));
	}

	public void addExecutionError(int code) {
		addError(executionError(code));
	}

	public boolean doPerform() {
		// Subclasses override this to do their thing...
		return false;
	}

	/**
	 * Builds a request against the shared update profile with this item's uuid as its only
	 * parameter. When a notification name is given, the request is posted under netupdateRequest
	 * before it is returned, so observers see it before the caller runs it.
	 */
	public NetupdateRequest requestForAction(String action,
			String notificationName) {
		Map<String, String> temp = new HashMap<String, String>();
		temp.put("uuid", this.uuid);
		NetupdateRequest result = new NetupdateRequest(
				UpdateProfile.getSharedUpdateProfile(), action, temp);

		if (notificationName != null) {
			NotificationParam param = new NotificationParam();
			param.obj = this;
			param.userInfo = new HashMap<String, Object>();
			param.userInfo.put("netupdateRequest", result);
			NUNotificationCenter.SendNotification(notificationName, param);
		}

		return result;
	}

	/**
	 * Returns true when the RPC is not meant to be reported or the run is a dry run. Otherwise it
	 * uploads the RPC's result XML as an rpc-result request and returns false if that request
	 * ended with errors.
	 */
	public boolean reportRPCResult(RPCItem rpc) {
		boolean result = true;
		if (rpc.shouldReportResult) {
			// Notify observers before the result is reported.
			NotificationParam param = new NotificationParam();
			param.obj = this;
			param.userInfo = new HashMap<String, Object>();
			param.userInfo.put("rpc", rpc);

			NUNotificationCenter
					.SendNotification(
							Notifications.NUNotificationActionItemReportingRPCResult,
							param);

			if (!isDryRun) {
				// Result reports are sent for live runs only.
				RPCResultReport payload = new RPCResultReport(rpc);
				NetupdateRequest req = requestForAction("rpc-result",
						Notifications.NUNotificationRPCResultRequest);
				req.uploadData(payload.xmlData());
				runNetupdateRequest(req);
				if (req.getErrors().size() > 0) {
					addExecutionError(608);
					addErrors(req.getErrors());
					result = false;
				}
			}
		}
		return result;
	}

	public ActionItemState getState() {
		return state;
	}

	/**
	 * Returns true at once, with no notifications, when the item was cancelled before starting.
	 * Otherwise doPerform() chooses between the RPC path and the failure path. The final state is
	 * Cancelled if cancellation happened at any point, and otherwise Finished or Failed according
	 * to the result.
	 */
	public boolean perform() {
		boolean result = true;
		if (isCancel) {
			state = ActionItemState.ActionItemStateCancelled;
			return true;
		} else {
			state = ActionItemState.ActionItemStateStarting;
		}
		NotificationParam param = new NotificationParam();
		param.obj = this;
		NUNotificationCenter.SendNotification(
				Notifications.NUNotificationActionItemStarting, param);
		if (doPerform()) {
			NUNotificationCenter.SendNotification(
					Notifications.NUNotificationActionItemProcessed, param);
			NUNotificationCenter.SendNotification(
					Notifications.NUNotificationActionItemStartingRPCs, param);
			state = ActionItemState.ActionItemStatePerformingRPCs;
			for (RPCItem rpc : rpcs_) {
				param.userInfo = new HashMap<String, Object>();
				param.userInfo.put("rpc", rpc);
				NUNotificationCenter.SendNotification(
						Notifications.NUNotificationActionItemStartingRPC,
						param);
				if (!isCancel) {

					// The target may set the cause of this error with initCause.
					Exception error = new Exception("RPC " + rpc.uuid + " failed");
					// A failed RPC makes the whole item fail, but the later RPCs still run; only
					// result reporting stops once result is false.
					if (!rpc.perform(error)) {
						addError(error);
						result = false;
					}
					NUNotificationCenter
							.SendNotification(
									Notifications.NUNotificationActionItemEndingRPC,
									param);
					if (result && !isCancel) {
						result = reportRPCResult(rpc);
					}
				}
				if (isCancel) {
					break;
				}
			}
			state = ActionItemState.ActionItemStateFinishing;
			// Cleared so the end-of-RPCs and finished notifications do not carry the last RPC in
			// the shared param.
			param.userInfo = null;
			NUNotificationCenter.SendNotification(
					Notifications.NUNotificationActionItemEndingRPCs, param);
			// The completion message is sent even after an RPC failure; a subclass can suppress it
			// by overriding needsCompletionMessage().
			if (needsCompletionMessage()) {
				if (isDryRun) {
					// Dry run. Send processed message.
					param.userInfo = null;
					NUNotificationCenter
							.SendNotification(
									Notifications.NUNotificationActionItemSendingProcessedReport,
									param);
					runNetupdateRequest(requestForAction("processed",
							Notifications.NUNotificationProcessedRequest));
				} else {
					// Live run. Send completion message.
					param.userInfo = null;
					NUNotificationCenter
							.SendNotification(
									Notifications.NUNotificationActionItemSendingCompletionReport,
									param);
					runNetupdateRequest(requestForAction(
							"completed",
							Notifications.NUNotificationCompletedRequest));
				}
			}
			this.processed = this.size;
		} else {
			state = ActionItemState.ActionItemStateFinishing;

			// A new named param replaces the shared one, and it is also the param passed to the
			// Finished notification below.
			param = new NotificationParam();
			param.name = "ActionItem";
			param.obj = this;
			NUNotificationCenter.SendNotification(
					Notifications.NUNotificationActionItemFailed, param);
			NUNotificationCenter
					.SendNotification(
							Notifications.NUNotificationActionItemSendingFailureReport,
							param);
			runNetupdateRequest(requestForAction("failed",
					Notifications.NUNotificationFailedRequest));
			result = false;
		}
		NUNotificationCenter.SendNotification(
				Notifications.NUNotificationActionItemFinished, param);
		if (isCancel) {
			state = ActionItemState.ActionItemStateCancelled;
		} else {
			state = result ? ActionItemState.ActionItemStateFinished
					: ActionItemState.ActionItemStateFailed;
		}
		return result;
	}

	protected boolean needsCompletionMessage() {
		return true;
	}

	public synchronized void cancel() {
		isCancel = true;
	}

	/**
	 * Runs the request on its own thread and polls it every 300 ms, copying the bytes received
	 * into processed; only DownloadAction items publish this as progress. wait(300) releases this
	 * object's lock, which lets the synchronized cancel() get in during polling. On cancellation
	 * it cancels the request and returns without waiting for the thread to end.
	 */
	public synchronized void runNetupdateRequest(NetupdateRequest req) {
		Thread requestThread = new Thread(req, "runNetupdateRequest");
		requestThread.start();
		NotificationParam param = new NotificationParam();
		param.obj = this;
		param.userInfo = new HashMap<String, Object>();
		param.userInfo.put("process", 0);
		param.userInfo.put("size", this.size);
		// Poll the request thread, publishing download progress until it ends or is cancelled.
		while (requestThread.isAlive()) {
			try {
				if (isCancel) {
					req.cancel();
					break;
				}
				processed = req.getTotalDataReceived();
				if (this instanceof DownloadAction) {
					param.userInfo.put("size", this.size);
					param.userInfo.put("process", this.processed);
					NUNotificationCenter.SendNotification(
							Notifications.NUNotificationDownloadItemProcessDownload,
							param);
				}
				this.wait(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (isCancel) {
				req.cancel();
			}
		}
	}

	@Override
	public void onResponseReceivedSuccess(InputStream is) {

	}

	@Override
	public void onResponseReceivedError(String errorMessage) {

	}

	// XMLParserInterface methods.
	@Override
	public void startDocument() throws SAXException {

	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void startElement(XMLParser parser, String uri, String localName,
			String qName, Attributes attributes) throws SAXException {
		// An rpc element must carry a uuid. The new RPCItem is pushed as the delegate, so its
		// nested elements are parsed by it.
		if (localName.equals("rpc")) {
			ArrayList<String> keys = new ArrayList<String>();
			keys.add("uuid");
			parser.testAttribute(attributes, localName, keys);
			RPCItem item = new RPCItem(attributes);
			addRPC(item);
			parser.PushDelegate(item);
		}

	}

	@Override
	public void endElement(XMLParser parser, String uri, String localName,
			String qName) throws SAXException {
		if (localName.equals("perform-rpc")) {
			parser.PopDelegate();
		} else if (localName.equals("enumerate-databasses")) {
			parser.PopDelegate();
		}
	}

	@Override
	public void characters(XMLParser parser, char[] ch, int start, int length)
			throws SAXException {

	}
}
