/*
 * Binds one observer to one notification type and turns that type string into a call on the
 * matching NUNotificationsBase method. NUNotificationCenter.AddObserver builds one wrapper for
 * each registration and keeps it in its observer list. SendNotification calls run only on wrappers
 * whose type equals the sent name, and deleteObserver uses getResponder to find the registration
 * to drop. The wrapper holds no other state and does no locking itself.
 */
package zalnorix.bll.netUpdate.NUNotificationCenter;

/**
 * Package-private, so only code in the notification-center package can create wrappers; observers
 * register through AddObserver rather than constructing one.
 */
class NUCallbackWrapper {
	/**
	 * deleteObserver compares this with equals, so a responder that overrides equals decides which
	 * registration gets removed.
	 */
	private NUNotificationsBase responder;
	/**
	 * Fixed at construction. run dispatches on this value, not on param.name, though the center
	 * only calls run when the two are equal.
	 */
	private String notificationType;
	/**
	 * Neither argument is checked. A null notificationType would make run throw on its first
	 * equals call, but SendNotification first calls equals on the item's type, which holds the
	 * same value, so the throw happens there and is caught.
	 */
	public NUCallbackWrapper(NUNotificationsBase responder, String notificationType) {
		this.responder = responder;
		this.notificationType = notificationType;
	}
	/**
	 * Returns the responder passed in, letting deleteObserver match a registration by observer as
	 * well as by type.
	 */
	public NUNotificationsBase getResponder() {
		return this.responder;
	}
	/**
	 * Tests the stored type against the Notifications constants from top to bottom, calls the
	 * first matching method, then returns. For example, a wrapper that NULogWatcher registers with
	 * NUNotificationNewLogEntry fails every earlier equals, matches the NewLogEntry test and calls
	 * that watcher's override. A type with no branch falls off the end and nothing is called, so a
	 * new notification needs a constant, a base method and a branch here. An exception from the
	 * callback propagates to SendNotification, which prints it and moves on to the next observer.
	 */
	public void run(NotificationParam param) {
		// Each test returns after its call, so at most one callback runs per invocation. If two
		// constants held the same string, only the method listed earlier would receive it.
		if (notificationType.equals(Notifications.NUNotificationActionItemEndingRPC)) { responder.NUNotificationActionItemEndingRPC(param); return; };
		if (notificationType.equals(Notifications.NUNotificationActionItemEndingRPCs)) { responder.NUNotificationActionItemEndingRPCs(param); return; };
		if (notificationType.equals(Notifications.NUNotificationActionItemFailed)) { responder.NUNotificationActionItemFailed(param); return; };
		if (notificationType.equals(Notifications.NUNotificationActionItemFinished)) { responder.NUNotificationActionItemFinished(param); return; };
		if (notificationType.equals(Notifications.NUNotificationActionItemProcessed)) { responder.NUNotificationActionItemProcessed(param); return; };
		if (notificationType.equals(Notifications.NUNotificationActionItemReportingRPCResult)) { responder.NUNotificationActionItemReportingRPCResult(param); return; };
		if (notificationType.equals(Notifications.NUNotificationActionItemSendingCompletionReport)) { responder.NUNotificationActionItemSendingCompletionReport(param); return; };
		if (notificationType.equals(Notifications.NUNotificationActionItemSendingFailureReport)) { responder.NUNotificationActionItemSendingFailureReport(param); return; };
		if (notificationType.equals(Notifications.NUNotificationActionItemSendingProcessedReport)) { responder.NUNotificationActionItemSendingProcessedReport(param); return; };
		if (notificationType.equals(Notifications.NUNotificationActionItemStarting)) { responder.NUNotificationActionItemStarting(param); return; };
		if (notificationType.equals(Notifications.NUNotificationActionItemStartingRPC)) { responder.NUNotificationActionItemStartingRPC(param); return; };
		if (notificationType.equals(Notifications.NUNotificationActionItemStartingRPCs)) { responder.NUNotificationActionItemStartingRPCs(param); return; };
		if (notificationType.equals(Notifications.NUNotificationActionPhaseAdded)) { responder.NUNotificationActionPhaseAdded(param); return; };
		if (notificationType.equals(Notifications.NUNotificationActionPhaseAddedActionItem)) { responder.NUNotificationActionPhaseAddedActionItem(param); return; };
		if (notificationType.equals(Notifications.NUNotificationActionPhaseEnding)) { responder.NUNotificationActionPhaseEnding(param); return; };
		if (notificationType.equals(Notifications.NUNotificationActionPhaseFinished)) { responder.NUNotificationActionPhaseFinished(param); return; };
		if (notificationType.equals(Notifications.NUNotificationActionPhaseStarting)) { responder.NUNotificationActionPhaseStarting(param); return; };
		if (notificationType.equals(Notifications.NUNotificationCompletedRequest)) { responder.NUNotificationCompletedRequest(param); return; };
		if (notificationType.equals(Notifications.NUNotificationDownloadActionStartingDownload)) { responder.NUNotificationDownloadActionStartingDownload(param); return; };
		if (notificationType.equals(Notifications.NUNotificationDownloadActionStartingInstall)) { responder.NUNotificationDownloadActionStartingInstall(param); return; };
		if (notificationType.equals(Notifications.NUNotificationDownloadRequest)) { responder.NUNotificationDownloadRequest(param); return; };
		if (notificationType.equals(Notifications.NUNotificationFailedRequest)) { responder.NUNotificationFailedRequest(param); return; };
		if (notificationType.equals(Notifications.NUNotificationGoodbyeEnding)) { responder.NUNotificationGoodbyeEnding(param); return; };
		if (notificationType.equals(Notifications.NUNotificationGoodbyeRequest)) { responder.NUNotificationGoodbyeRequest(param); return; };
		if (notificationType.equals(Notifications.NUNotificationGoodbyeStarting)) { responder.NUNotificationGoodbyeStarting(param); return; };
		if (notificationType.equals(Notifications.NUNotificationHelloEnding)) { responder.NUNotificationHelloEnding(param); return; };
		if (notificationType.equals(Notifications.NUNotificationHelloRequest)) { responder.NUNotificationHelloRequest(param); return; };
		if (notificationType.equals(Notifications.NUNotificationHelloStarting)) { responder.NUNotificationHelloStarting(param); return; };
		if (notificationType.equals(Notifications.NUNotificationiPhoneFileExtractingFile)) { responder.NUNotificationiPhoneFileExtractingFile(param); return; };
		if (notificationType.equals(Notifications.NUNotificationiPhoneFileProcessedPath)) { responder.NUNotificationiPhoneFileProcessedPath(param); return; };
		if (notificationType.equals(Notifications.NUNotificationiPhoneFileUnzippedSomeData)) { responder.NUNotificationiPhoneFileUnzippedSomeData(param); return; };
		if (notificationType.equals(Notifications.NUNotificationNetupdateEnding)) { responder.NUNotificationNetupdateEnding(param); return; };
		if (notificationType.equals(Notifications.NUNotificationNetupdateRequestDataReceived)) { responder.NUNotificationNetupdateRequestDataReceived(param); return; };
		if (notificationType.equals(Notifications.NUNotificationNetupdateRequestDataSent)) { responder.NUNotificationNetupdateRequestDataSent(param); return; };
		if (notificationType.equals(Notifications.NUNotificationNetupdateRequestFailed)) { responder.NUNotificationNetupdateRequestFailed(param); return; };
		if (notificationType.equals(Notifications.NUNotificationNetupdateRequestFinished)) { responder.NUNotificationNetupdateRequestFinished(param); return; };
		if (notificationType.equals(Notifications.NUNotificationNetupdateRequestResponseReceived)) { responder.NUNotificationNetupdateRequestResponseReceived(param); return; };
		if (notificationType.equals(Notifications.NUNotificationNetupdateStarting)) { responder.NUNotificationNetupdateStarting(param); return; };
		// Both log watchers are reached through this branch. Their overrides call super first, so
		// the base class's empty info line is logged before the entry itself.
		if (notificationType.equals(Notifications.NUNotificationNewLogEntry)) { responder.NUNotificationNewLogEntry(param); return; };
		if (notificationType.equals(Notifications.NUNotificationProcessedRequest)) { responder.NUNotificationProcessedRequest(param); return; };
		if (notificationType.equals(Notifications.NUNotificationRPCResultRequest)) { responder.NUNotificationRPCResultRequest(param); return; };
		if (notificationType.equals(Notifications.NUNotificationSingleUpdateEnding)) { responder.NUNotificationSingleUpdateEnding(param); return; };
		if (notificationType.equals(Notifications.NUNotificationSingleUpdateStarting)) { responder.NUNotificationSingleUpdateStarting(param); return; };
		if (notificationType.equals(Notifications.NUNotificationUpdateCancelled)) { responder.NUNotificationUpdateCancelled(param); return; };
		if (notificationType.equals(Notifications.NUNotificationUpdateError)) { responder.NUNotificationUpdateError(param); return; };
		if (notificationType.equals(Notifications.NUNotificationUpdatesEnding)) { responder.NUNotificationUpdatesEnding(param); return; };
		if (notificationType.equals(Notifications.NUNotificationUpdatesRequest)) { responder.NUNotificationUpdatesRequest(param); return; };
		if (notificationType.equals(Notifications.NUNotificationUpdatesStarting)) { responder.NUNotificationUpdatesStarting(param); return; };
		if (notificationType.equals(Notifications.NUNotificationUploadRequest)) { responder.NUNotificationUploadRequest(param); return; };
		// The remaining branches come after the alphabetical run above. Their position changes
		// nothing as long as the constants stay distinct.
		if (notificationType.equals(Notifications.NUNotificationUpdatesCount)) { responder.NUNotificationUpdatesCount(param); return; };
		if (notificationType.equals(Notifications.NUNotificationDownloadItemProcessDownload)) { responder.NUNotificationDownloadItemProcessDownload(param); return; };
		if (notificationType.equals(Notifications.NUNotificationDownloadItemProcessInstall)) { responder.NUNotificationDownloadItemProcessInstall(param); return; };
		if (notificationType.equals(Notifications.NUNotificationDownloadActionCompleteInstall)) { responder.NUNotificationDownloadActionCompleteInstall(param); return; };
		// Like every branch, this passes on the param object shared by all observers of one send,
		// so changes a callback makes to param.userInfo are seen by the observers called after it.
		if (notificationType.equals(Notifications.NUNotificationInstallDownloadItemFinish)) { responder.NUNotificationInstallDownloadItemFinish(param); return; };
	}
}
