/*
 * Runs one session through a fixed sequence of requests and sends start and end notifications
 * around every stage, so observers can follow progress. Each response body is first checked for a
 * server exception before its own parser runs, and the parsers get this object so they can set the
 * update id and properties. Errors from requests, parsing and failed action items collect in one
 * list, and any entry fails the session. Cancel may come from another thread: it flags the session
 * and stops the request and phase registered under this object's lock.
 */
package zalnorix.bll.netUpdate;

import java.util.ArrayList;
import java.util.HashMap;

import zalnorix.bll.netUpdate.ActionItems.ActionItem;
import zalnorix.bll.netUpdate.ActionItems.ActionPhase;
import zalnorix.bll.netUpdate.NUNotificationCenter.NUNotificationCenter;
import zalnorix.bll.netUpdate.NUNotificationCenter.NotificationParam;
import zalnorix.bll.netUpdate.NUNotificationCenter.Notifications;
import zalnorix.bll.netUpdate.Parser.ExceptionParser;
import zalnorix.bll.netUpdate.Parser.HelloResponse;
import zalnorix.bll.netUpdate.Parser.ProtocolParser;
import zalnorix.bll.netUpdate.Parser.UpdatesResponse;
import zalnorix.bll.netUpdate.requests.BaseRequest;
import zalnorix.bll.netUpdate.requests.GoodbyeRequest;
import zalnorix.bll.netUpdate.requests.HelloRequest;
import zalnorix.bll.netUpdate.requests.UpdateRequest;

/**
 * Runs one netupdate session against the shared UpdateProfile: hello, then updates requests
 * whose action phases are performed until the server sends none, then goodbye. A dry run only
 * counts what a live run would install. update() blocks, so it runs on a worker thread.
 */
public class Updater {

	private boolean isDryRun;
	private boolean isCancel;
	private boolean connectionFailed;
	private String updateId;
	/**
	 * Collects errors from every stage; a session succeeds only if this list stays empty.
	 */
	private ArrayList<Exception> errors_ = new ArrayList<Exception>();
	/**
	 * This field and currentPhase are set only while that work runs, under this object's monitor,
	 * so cancel can reach them from another thread.
	 */
	private NetupdateRequest currentRequest;
	private ActionPhase currentPhase;
	private UpdateCounter counter = new UpdateCounter(this);

	public Updater(boolean isDryRun) {
		this.isDryRun = isDryRun;
	}

	public boolean isDryRun() {
		return isDryRun;
	}

	/**
	 * Expected to be set while the hello response is parsed; hello() counts a missing id as an
	 * error.
	 */
	public void setUpdateId(String updateId) {
		this.updateId = updateId;
	}

	/** a property the server sends with hello or updates; the session uses none of them */
	public void setPropertyForKeyInSet(String value, String key, String type) {
	}

	/** counts the packages the session downloads (or would download in a dry run) */
	public UpdateCounter getCounter() {
		return counter;
	}

	public ArrayList<Exception> getErrors() {
		return errors_;
	}

	/** true when a request of the session itself got no answer from the server */
	public boolean isConnectionFailed() {
		return connectionFailed;
	}

	public boolean isCancel() {
		return isCancel;
	}

	/**
	 * Stops the session: the running request ends and the remaining actions are skipped.
	 */
	public synchronized void cancel() {
		// The flag is set before the running work is stopped, so updates() and runRequest see it
		// as soon as that work returns.
		isCancel = true;
		if (currentPhase != null)
			currentPhase.setCancel();
		if (currentRequest != null)
			currentRequest.cancel();
	}

	/**
	 * Runs the whole session.
	 * @return true when it ran to its end with no error and was not cancelled
	 */
	public boolean update() {
		// The counter observes download starts only for the length of the session and is removed
		// before the result notifications.
		NUNotificationCenter.AddObserver(counter, Notifications.NUNotificationDownloadActionStartingDownload);
		NUNotificationCenter.SendNotification(Notifications.NUNotificationNetupdateStarting, null);
		// updates() runs only if hello succeeded and got an id.
		boolean result = hello() && updates();
		// Goodbye is sent whenever the server gave an id, even after a failed or cancelled updates
		// loop; if it fails, its errors join errors_ and fail the session.
		if (updateId != null)
			goodbye();
		NUNotificationCenter.deleteObserver(counter, Notifications.NUNotificationDownloadActionStartingDownload);
		// Cancel wins: a cancelled session sends only the cancelled notification, never the error
		// one.
		if (isCancel) {
			NUNotificationCenter.SendNotification(Notifications.NUNotificationUpdateCancelled, null);
		} else if (!result || errors_.size() > 0) {
			NotificationParam param = new NotificationParam();
			param.obj = this;
			NUNotificationCenter.SendNotification(Notifications.NUNotificationUpdateError, param);
		}
		NUNotificationCenter.SendNotification(Notifications.NUNotificationNetupdateEnding, null);
		return result && !isCancel && errors_.size() == 0;
	}

	private boolean hello() {
		NUNotificationCenter.SendNotification(Notifications.NUNotificationHelloStarting, null);
		HelloRequest request = new HelloRequest();
		request.isDryRun = isDryRun;
		byte[] data = runRequest("hello", request, Notifications.NUNotificationHelloRequest);
		boolean result = data != null && parse(data, new HelloResponse(data, this));
		NUNotificationCenter.SendNotification(Notifications.NUNotificationHelloEnding, null);
		if (result && updateId == null)
			errors_.add(new Exception("hello without update-id"));
		return result && updateId != null;
	}

	private boolean updates() {
		NUNotificationCenter.SendNotification(Notifications.NUNotificationUpdatesStarting, null);
		boolean result = true;
		// Each updates request carries the next sequence number (1, 2, 3 and so on) with the same
		// update id.
		int sequenceId = 1;
		while (result && !isCancel) {
			NUNotificationCenter.SendNotification(Notifications.NUNotificationSingleUpdateStarting, null);
			UpdateRequest request = new UpdateRequest(sequenceId++, updateId);
			request.isDryRun = isDryRun;
			byte[] data = runRequest("updates", request, Notifications.NUNotificationUpdatesRequest);
			UpdatesResponse response = data == null ? null : new UpdatesResponse(data, this);
			if (response != null)
				response.isDryRun = isDryRun;
			result = response != null && parse(data, response);
			ArrayList<ActionPhase> phases = result ? response.getActionPhases() : new ArrayList<ActionPhase>();
			// After a cancel the remaining phases are skipped, yet the single-update end
			// notification still follows its start.
			for (ActionPhase phase : phases) {
				if (!isCancel)
					performPhase(phase);
			}
			NUNotificationCenter.SendNotification(Notifications.NUNotificationSingleUpdateEnding, null);
			// A round with no phases ends the loop; this happens when the server has no more
			// phases, a request fails or parsing fails. Example: rounds yielding 2, 2 and 0 phases
			// make three requests.
			if (phases.size() == 0)
				break;
		}
		NUNotificationCenter.SendNotification(Notifications.NUNotificationUpdatesEnding, null);
		return result;
	}

	private void performPhase(ActionPhase phase) {
		NotificationParam param = new NotificationParam();
		param.obj = phase;
		NUNotificationCenter.SendNotification(Notifications.NUNotificationActionPhaseStarting, param);
		// Actions are ordered before observers see the phase, so the list they read matches the
		// order in which the actions run.
		phase.OrderingActions();
		synchronized (this) {
			currentPhase = phase;
		}
		NUNotificationCenter.SendNotification(Notifications.NUNotificationActionPhaseAdded, param);
		phase.performWithUpdater(this);
		for (ActionItem item : phase.getActions()) {
			// An item that failed without an error of its own is named by its description.
			if (item.getState() == ActionItem.ActionItemState.ActionItemStateFailed)
				errors_.add(item.errors_.size() > 0 && item.errors_.get(0) != null ? item.errors_.get(0)
						: new Exception(item.getDescription()));
		}
		synchronized (this) {
			currentPhase = null;
		}
		NUNotificationCenter.SendNotification(Notifications.NUNotificationActionPhaseEnding, param);
	}

	private void goodbye() {
		NUNotificationCenter.SendNotification(Notifications.NUNotificationGoodbyeStarting, null);
		GoodbyeRequest request = new GoodbyeRequest(updateId);
		request.isDryRun = isDryRun;
		runRequest("goodbye", request, Notifications.NUNotificationGoodbyeRequest);
		NUNotificationCenter.SendNotification(Notifications.NUNotificationGoodbyeEnding, null);
	}

	/**
	 * PUTs the request's XML to the action and waits for the answer.
	 * @return the response body, or null when the request failed or was cancelled
	 */
	private byte[] runRequest(String action, BaseRequest request, String notificationName) {
		NetupdateRequest req = new NetupdateRequest(UpdateProfile.getSharedUpdateProfile(), action, null);
		req.uploadData(request.xmlData());
		UpdateEnvironment.getSharedUpdateEnvironment().saveXMLRequest(request);
		NotificationParam param = new NotificationParam();
		param.obj = this;
		param.userInfo = new HashMap<String, Object>();
		param.userInfo.put("netupdateRequest", req);
		NUNotificationCenter.SendNotification(notificationName, param);
		synchronized (this) {
			currentRequest = req;
		}
		req.run();
		synchronized (this) {
			currentRequest = null;
		}
		// Any request error counts as a connection failure, which makes the screen show the
		// generic server message.
		if (req.getErrors().size() > 0) {
			connectionFailed = true;
			errors_.addAll(req.getErrors());
			return null;
		}
		UpdateEnvironment.getSharedUpdateEnvironment().saveXMLResponse(req.getResponseData());
		// The response is saved even after a cancel, but a cancelled session gets null, which
		// callers treat as failure.
		return isCancel ? null : req.getResponseData();
	}

	/**
	 * Parses a response, first as an <exception> the server may send instead.
	 * @return false when the response is not XML or is an exception
	 */
	private boolean parse(byte[] data, ProtocolParser response) {
		try {
			ExceptionParser exception = new ExceptionParser(data, this);
			// A body that parses as an exception with a name is recorded as "name: text", and the
			// real parser never runs.
			if (exception.Parse() && exception.name != null) {
				errors_.add(new Exception(exception.name + ": " + exception.text));
				return false;
			}
			if (response.Parse())
				return true;
			errors_.add(response.getParserError());
		} catch (Exception e) {
			e.printStackTrace();
			errors_.add(e);
		}
		return false;
	}
}
