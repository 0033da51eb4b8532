/*
 * Supplies a default handler for each notification type the center can dispatch, so an observer
 * subclass overrides only the callbacks it needs. NUCallbackWrapper.run maps a registered type
 * string to one of these methods. A subclass still receives nothing until it registers that type
 * with NUNotificationCenter.AddObserver, since overriding alone does not subscribe. Each default
 * ignores param and writes an info line to the Android log. Callbacks run on the sending thread
 * inside the center's observer lock, so a slow override delays every other send and registration.
 */
package zalnorix.bll.netUpdate.NUNotificationCenter;

import android.util.Log;

/**
 * The class is abstract but has no abstract methods, so a subclass with no overrides compiles and
 * only logs the defaults. A callback added here also needs a branch in NUCallbackWrapper.run, or
 * it is never invoked.
 */
public abstract class NUNotificationsBase {
	 /**
	  * This is the only default with message text; all the others log an empty message.
	  */
	 public void NUNotificationNetupdateStarting(NotificationParam param) { Log.i("NUNotificationsBase", "Sent when an Updater starts an update"); }
	 public void NUNotificationHelloStarting(NotificationParam param) { Log.i("NUNotificationsBase", ""); }
	 public void NUNotificationHelloRequest(NotificationParam param) { Log.i("NUNotificationsBase", ""); }
	 public void NUNotificationHelloEnding(NotificationParam param) { Log.i("NUNotificationsBase", ""); }
	 public void NUNotificationUpdatesStarting(NotificationParam param) { Log.i("NUNotificationsBase", ""); }
	 public void NUNotificationSingleUpdateStarting(NotificationParam param) { Log.i("NUNotificationsBase", ""); }
	 public void NUNotificationUpdatesRequest(NotificationParam param) { Log.i("NUNotificationsBase", ""); }
	 public void NUNotificationActionPhaseStarting(NotificationParam param) { Log.i("NUNotificationsBase", ""); }
	 public void NUNotificationActionPhaseAdded(NotificationParam param) { Log.i("NUNotificationsBase", ""); }
	 public void NUNotificationActionPhaseEnding(NotificationParam param) { Log.i("NUNotificationsBase", ""); }	 
	 public void NUNotificationSingleUpdateEnding(NotificationParam param) { Log.i("NUNotificationsBase", ""); }
	 public void NUNotificationUpdatesEnding(NotificationParam param) { Log.i("NUNotificationsBase", ""); }
	 public void NUNotificationGoodbyeStarting(NotificationParam param) { Log.i("NUNotificationsBase", ""); }
	 public void NUNotificationGoodbyeRequest(NotificationParam param) { Log.i("NUNotificationsBase", ""); }
	 public void NUNotificationGoodbyeEnding(NotificationParam param) { Log.i("NUNotificationsBase", ""); }
	 public void NUNotificationNetupdateEnding(NotificationParam param) { Log.i("NUNotificationsBase", ""); }
	 public void NUNotificationUpdateCancelled(NotificationParam param) { Log.i("NUNotificationsBase", ""); }
	 /**
	  * When the sender passes null, SendNotification substitutes a fresh NotificationParam whose
	  * obj and userInfo are null, so overrides that read those fields must check them first.
	  */
	 public void NUNotificationUpdateError(NotificationParam param) { Log.i("NUNotificationsBase", ""); }
	 public void NUNotificationNetupdateRequestFailed(NotificationParam param) { Log.i("NUNotificationsBase", ""); }
	 public void NUNotificationNetupdateRequestDataReceived(NotificationParam param) { Log.i("NUNotificationsBase", ""); }
	 public void NUNotificationNetupdateRequestResponseReceived(NotificationParam param) { Log.i("NUNotificationsBase", ""); }	 
	 public void NUNotificationNetupdateRequestFinished(NotificationParam param) { Log.i("NUNotificationsBase", ""); }
	 public void NUNotificationNetupdateRequestDataSent(NotificationParam param) { Log.i("NUNotificationsBase", ""); }
	 /**
	  * NUCallbackWrapper.run fixes which method each type reaches by explicit branches, not by
	  * matching names at runtime, so renaming a method here needs the same rename there.
	  */
	 public void NUNotificationActionPhaseAddedActionItem(NotificationParam param) { Log.i("NUNotificationsBase", ""); }
	 public void NUNotificationActionPhaseFinished(NotificationParam param) { Log.i("NUNotificationsBase", ""); }
	 public void NUNotificationActionItemStarting(NotificationParam param) { Log.i("NUNotificationsBase", ""); }
	 public void NUNotificationActionItemProcessed(NotificationParam param) { Log.i("NUNotificationsBase", ""); }
	 public void NUNotificationActionItemStartingRPCs(NotificationParam param) { Log.i("NUNotificationsBase", ""); }
	 public void NUNotificationActionItemStartingRPC(NotificationParam param) { Log.i("NUNotificationsBase", ""); }
	 public void NUNotificationActionItemEndingRPC(NotificationParam param) { Log.i("NUNotificationsBase", ""); }
	 public void NUNotificationActionItemReportingRPCResult(NotificationParam param) { Log.i("NUNotificationsBase", ""); }	 
	 public void NUNotificationRPCResultRequest(NotificationParam param) { Log.i("NUNotificationsBase", ""); }
	 public void NUNotificationActionItemEndingRPCs(NotificationParam param) { Log.i("NUNotificationsBase", ""); }
	 public void NUNotificationActionItemSendingCompletionReport(NotificationParam param) { Log.i("NUNotificationsBase", ""); }
	 public void NUNotificationCompletedRequest(NotificationParam param) { Log.i("NUNotificationsBase", ""); }
	 public void NUNotificationActionItemFailed(NotificationParam param) { Log.i("NUNotificationsBase", ""); }
	 public void NUNotificationActionItemSendingFailureReport(NotificationParam param) { Log.i("NUNotificationsBase", ""); }
	 public void NUNotificationFailedRequest(NotificationParam param) { Log.i("NUNotificationsBase", ""); }
	 public void NUNotificationActionItemSendingProcessedReport(NotificationParam param) { Log.i("NUNotificationsBase", ""); }
	 public void NUNotificationProcessedRequest(NotificationParam param) { Log.i("NUNotificationsBase", ""); }
	 public void NUNotificationActionItemFinished(NotificationParam param) { Log.i("NUNotificationsBase", ""); }
	 public void NUNotificationDownloadActionStartingDownload(NotificationParam param) { Log.i("NUNotificationsBase", ""); }
	 public void NUNotificationDownloadRequest(NotificationParam param) { Log.i("NUNotificationsBase", ""); }
	 public void NUNotificationDownloadActionStartingInstall(NotificationParam param) { Log.i("NUNotificationsBase", ""); }
	 public void NUNotificationUploadRequest(NotificationParam param) { Log.i("NUNotificationsBase", ""); }
	 /**
	  * Logs under the tag NUNotificationUpdatesCount instead of NUNotificationsBase, so a log
	  * filter on the class tag misses this default.
	  */
	 public void NUNotificationUpdatesCount(NotificationParam param) { Log.i("NUNotificationUpdatesCount", ""); }
	 public void NUNotificationiPhoneFileExtractingFile(NotificationParam param) { Log.i("NUNotificationsBase", ""); }
	 public void NUNotificationiPhoneFileUnzippedSomeData(NotificationParam param) { Log.i("NUNotificationsBase", ""); }
	 public void NUNotificationiPhoneFileProcessedPath(NotificationParam param) { Log.i("NUNotificationsBase", ""); }
	 /**
	  * NULogWatcher and OutputStreamLogWatcher call this through super before handling the entry,
	  * so each log entry also produces one empty info line under this tag.
	  */
	 public void NUNotificationNewLogEntry(NotificationParam param)  { Log.i("NUNotificationsBase", ""); }
	 public void NUNotificationDownloadItemProcessDownload(NotificationParam param)  { Log.i("NUNotificationsBase", ""); }
	 public void NUNotificationDownloadItemProcessInstall(NotificationParam param)  { Log.i("NUNotificationsBase", ""); }
	 public void NUNotificationDownloadActionCompleteInstall(NotificationParam param)  { Log.i("NUNotificationsBase", ""); }
	 /**
	  * An override that throws does not stop delivery, because SendNotification catches the
	  * exception for each observer, prints its stack trace and goes on to the next registration.
	  */
	 public void NUNotificationInstallDownloadItemFinish(NotificationParam param)  { Log.i("NUNotificationsBase", ""); }
}
