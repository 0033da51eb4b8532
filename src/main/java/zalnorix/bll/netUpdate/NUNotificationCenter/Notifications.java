/*
 * Declares the notification names as public static strings, and each one holds the exact text of
 * its own field name. The fields are not final, so any code can reassign them, and a match by
 * value holds only while each keeps its initial text. The class neither posts nor observes
 * notifications. It only supplies the names, grouped by blank lines into the netupdate, hello,
 * updates, action phase, goodbye, request, action item, download and file stages.
 */
package zalnorix.bll.netUpdate.NUNotificationCenter;

public class Notifications {

    /**
     * The Netupdate Starting key here and the Netupdate Ending key further down enclose the Hello,
     * Updates and Goodbye groups in declaration order.
     */
    public static String NUNotificationNetupdateStarting    = "NUNotificationNetupdateStarting";

    /**
     * The Hello, Updates and Goodbye groups each follow a Starting, Request, Ending naming
     * pattern, with extra keys placed between them.
     */
    public static String NUNotificationHelloStarting        =  "NUNotificationHelloStarting";
    public static String NUNotificationHelloRequest         =  "NUNotificationHelloRequest";
    public static String NUNotificationHelloEnding          =  "NUNotificationHelloEnding";

    public static String NUNotificationUpdatesStarting      =  "NUNotificationUpdatesStarting";
    /**
     * SingleUpdateStarting opens a nested pair whose Ending key is declared after the ActionPhase
     * group, so the action phase keys sit inside a single update by declaration order.
     */
    public static String NUNotificationSingleUpdateStarting =  "NUNotificationSingleUpdateStarting";
    public static String NUNotificationUpdatesRequest       =  "NUNotificationUpdatesRequest";
    public static String NUNotificationUpdatesCount         =  "NUNotificationUpdatesCount";

    public static String NUNotificationActionPhaseStarting  =  "NUNotificationActionPhaseStarting";
    public static String NUNotificationActionPhaseAdded     =  "NUNotificationActionPhaseAdded";
    public static String NUNotificationActionPhaseEnding    =  "NUNotificationActionPhaseEnding";

    public static String NUNotificationSingleUpdateEnding   =  "NUNotificationSingleUpdateEnding";

    public static String NUNotificationUpdatesEnding                     = "NUNotificationUpdatesEnding";

    public static String NUNotificationGoodbyeStarting                   = "NUNotificationGoodbyeStarting";
    public static String NUNotificationGoodbyeRequest                    = "NUNotificationGoodbyeRequest";
    public static String NUNotificationGoodbyeEnding                     =  "NUNotificationGoodbyeEnding";

    public static String NUNotificationNetupdateEnding                   =  "NUNotificationNetupdateEnding";

    /**
     * Cancelled and Error carry no phase in their names and stand apart from the Starting and
     * Ending pairs.
     */
    public static String NUNotificationUpdateCancelled                   =  "NUNotificationUpdateCancelled";
    public static String NUNotificationUpdateError                       =  "NUNotificationUpdateError";

    /**
     * The five NetupdateRequest keys name transport steps (data sent, response received, data
     * received, finished, failed), but they are declared in a different order from that.
     */
    public static String NUNotificationNetupdateRequestFailed            = "NUNotificationNetupdateRequestFailed";
    public static String NUNotificationNetupdateRequestDataReceived      = "NUNotificationNetupdateRequestDataReceived";
    public static String NUNotificationNetupdateRequestResponseReceived  = "NUNotificationNetupdateRequestResponseReceived";
    public static String NUNotificationNetupdateRequestFinished          = "NUNotificationNetupdateRequestFinished";
    public static String NUNotificationNetupdateRequestDataSent          = "NUNotificationNetupdateRequestDataSent";

    public static String NUNotificationActionPhaseAddedActionItem           = "NUNotificationActionPhaseAddedActionItem";
    public static String NUNotificationActionPhaseFinished                   = "NUNotificationActionPhaseFinished";

    /**
     * Several ActionItem steps have a matching Request key declared right after them:
     * RPCResultRequest, CompletedRequest, FailedRequest and ProcessedRequest.
     */
    public static String NUNotificationActionItemStarting                   = "NUNotificationActionItemStarting";
    public static String NUNotificationActionItemProcessed                  = "NUNotificationActionItemProcessed";
    public static String NUNotificationActionItemStartingRPCs               = "NUNotificationActionItemStartingRPCs";
    public static String NUNotificationActionItemStartingRPC                = "NUNotificationActionItemStartingRPC";
    public static String NUNotificationActionItemEndingRPC                  = "NUNotificationActionItemEndingRPC";
    public static String NUNotificationActionItemReportingRPCResult         = "NUNotificationActionItemReportingRPCResult";
    public static String NUNotificationRPCResultRequest                     = "NUNotificationRPCResultRequest";
    public static String NUNotificationActionItemEndingRPCs                 = "NUNotificationActionItemEndingRPCs";

    public static String NUNotificationActionItemSendingCompletionReport    = "NUNotificationActionItemSendingCompletionReport";
    public static String NUNotificationCompletedRequest                     = "NUNotificationCompletedRequest";

    public static String NUNotificationActionItemFailed                     = "NUNotificationActionItemFailed";
    public static String NUNotificationActionItemSendingFailureReport       = "NUNotificationActionItemSendingFailureReport";
    public static String NUNotificationFailedRequest                        = "NUNotificationFailedRequest";

    public static String NUNotificationActionItemSendingProcessedReport     = "NUNotificationActionItemSendingProcessedReport";
    public static String NUNotificationProcessedRequest                     = "NUNotificationProcessedRequest";

    public static String NUNotificationActionItemFinished                   = "NUNotificationActionItemFinished";

    /**
     * DownloadRequest and UploadRequest follow the same Request naming as the protocol keys above,
     * while the DownloadAction keys name the download and install steps.
     */
    public static String NUNotificationDownloadActionStartingDownload       = "NUNotificationDownloadActionStartingDownload";
    public static String NUNotificationDownloadRequest                      = "NUNotificationDownloadRequest";
    public static String NUNotificationDownloadActionStartingInstall        = "NUNotificationDownloadActionStartingInstall";
    public static String NUNotificationDownloadActionCompleteInstall        = "NUNotificationDownloadActionCompleteInstall";
    public static String NUNotificationUploadRequest                        = "NUNotificationUploadRequest";

    /**
     * These keys keep a lowercase i after NUNotification, and String equality is case sensitive,
     * so the spelling must match exactly.
     */
    public static String NUNotificationiPhoneFileExtractingFile             = "NUNotificationiPhoneFileExtractingFile";
    public static String NUNotificationiPhoneFileUnzippedSomeData           = "NUNotificationiPhoneFileUnzippedSomeData";
    public static String NUNotificationiPhoneFileProcessedPath              = "NUNotificationiPhoneFileProcessedPath";
    public static String NUNotificationNewLogEntry                          = "NUNotificationNewLogEntry";

    /**
     * The DownloadItem keys differ from the DownloadAction keys above only in their middle words,
     * so they are separate values and do not match one another.
     */
    public static String NUNotificationDownloadItemProcessDownload          = "NUNotificationDownloadItemProcessDownload";
    public static String NUNotificationDownloadItemProcessInstall           = "NUNotificationDownloadItemProcessInstall";
    public static String NUNotificationInstallDownloadItemFinish            = "NUNotificationInstallDownloadItemFinish";

}
