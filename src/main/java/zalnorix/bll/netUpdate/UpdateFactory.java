/*
 * Coordinates update sessions for the whole process as a singleton. It starts a check or an
 * install session on a worker thread, keeps a coarse state and the package list, and turns session
 * notifications into calls on the update-screen and launcher listeners. Only one Updater exists at
 * a time: the start methods return quietly while one is set, and runUpdater clears it before the
 * finish handlers run. A check stores the count and size for later display, while an install
 * resets them and clears the persistent flag it set on start. Listeners may be swapped at any
 * time, so handlers copy the field to a local before using it.
 */
package zalnorix.bll.netUpdate;

import android.app.Activity;
import android.content.Context;
import android.text.format.Formatter;

import java.util.ArrayList;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.catalog.DownloadItem;
import zalnorix.bll.netUpdate.ActionItems.ActionItem;
import zalnorix.bll.netUpdate.ActionItems.ActionPhase;
import zalnorix.bll.netUpdate.NUNotificationCenter.NUNotificationCenter;
import zalnorix.bll.netUpdate.NUNotificationCenter.NUNotificationsBase;
import zalnorix.bll.netUpdate.NUNotificationCenter.NotificationParam;
import zalnorix.bll.netUpdate.NUNotificationCenter.Notifications;
import zalnorix.medical.views.R;

/**
 * Process-wide entry to the updater. A check is a dry run that counts the available packages; an
 * install is a live run of the same session. Each runs on its own thread, one at a time, and
 * reports through the two listeners, which may be called from that thread.
 */
public class UpdateFactory extends NUNotificationsBase {

	private static UpdateFactory instance;
	/**
	 * Chooses which screen setVisibleStateForUpdates shows; it is changed by the start methods,
	 * cancel, the finish handlers and the phase notification.
	 */
	private State state = State.UPDATE_NOT_CALL;
	private onInterfaceChangeForUpdates interfaceChange;
	private onUpdateCountChanged updateCountChanged;
	private Context mContext;
	/**
	 * Non-null exactly while a session runs and guarded by this object's monitor; it is the
	 * one-session-at-a-time lock.
	 */
	private Updater updater;
	private int updateCount;
	/**
	 * Total bytes from the last successful check; it is zero after a failed check and after any
	 * install.
	 */
	private int updateSize;
	/**
	 * Replaced, never changed in place, when a session starts or a phase arrives, so a list
	 * already passed to showListProducts stays as it was.
	 */
	private ArrayList<DownloadItem> downloadItems = new ArrayList<DownloadItem>();

	/** Screen that shows the state of the updates (the Update tab). */
	public interface onInterfaceChangeForUpdates {
		public void setVisibleDefault();

		public void setVisibleInstallComplete();

		public void setVisibleNoUpdates();

		public void setVisibleCheckForUpdates();

		public void showCancel();

		public void hideCancel();

		public void showAuthenticate();

		public void hideAuthenticate();

		public void showError(String string);

		public void showError(int intString);

		public void showMessage(String title, String string);

		public void showMessage(int titleInt, int messageInt);

		public void setVisibleInstallCount(int count, String size);

		public void setVisibleInstallingPrepare();

		public void setVisibleInstallingStart();

		public void showListProducts(ArrayList<DownloadItem> downloadItems);

		public void setVisibleStateInstall(ActionItem actionItem, float size, float process);

		public void setVisibleStateDownload(ActionItem actionItem, float size, float process);

		public void showConfigurateUpdates();

		public void hideConfigurateUpdates();

		public Context getContext();
	}

	/** Launcher that shows the count of updates and reloads the components they install. */
	public interface onUpdateCountChanged {
		public void setCountUpdates(int count);

		public void setUpdateOneItemFinish();

		public void setUpdateFinish();

		public Context getContext();
	}

	public static synchronized UpdateFactory getInstance() {
		if (instance == null)
			instance = new UpdateFactory();
		return instance;
	}

	/** Cancels a running session and drops the instance. */
	public static synchronized void destroy() {
		// Cancelling only signals the worker thread, which finishes on its own and may still call
		// the listeners after the instance is dropped.
		if (instance != null)
			instance.cancelCurrentUpdates();
		instance = null;
	}

	public void setOnInterfaceChangeForUpdates(onInterfaceChangeForUpdates interfaceChange) {
		this.interfaceChange = interfaceChange;
	}

	public void setUpdateCountChanged(onUpdateCountChanged updateCountChanged) {
		this.updateCountChanged = updateCountChanged;
	}

	public State getState() {
		return state;
	}

	public void setUpdateState(State state) {
		this.state = state;
	}

	public int getUpdateCount() {
		return updateCount;
	}

	/** @return the size of the available updates, formatted for the user */
	public String getUpdateSize() {
		// Uses the context stored by the last start call.
		return Formatter.formatFileSize(mContext, updateSize);
	}

	/** Shows the current state on the update screen, if one is set. */
	public void setVisibleStateForUpdates() {
		onInterfaceChangeForUpdates ui = interfaceChange;
		if (ui == null)
			return;
		switch (state) {
		case UPDATE_CALLING:
			ui.setVisibleCheckForUpdates();
			break;
		case UPDATE_GET_COUNT:
			// the list of the packages found, under the button that installs them
			ui.showListProducts(downloadItems);
			ui.setVisibleInstallCount(updateCount, getUpdateSize());
			break;
		case UPDATE_INSTALLING_PREPARE:
			ui.setVisibleInstallingPrepare();
			break;
		// During an install only the list is refreshed; progress arrives through the download and
		// install notifications.
		case UPDATE_INSTALLING:
			ui.showListProducts(downloadItems);
			break;
		case CONFIGURE_UPDATE:
			ui.showConfigurateUpdates();
			break;
		// Covers UPDATE_NOT_CALL and UPDATE_CUNSEL, among others.
		default:
			ui.setVisibleDefault();
		}
	}

	/**
	 * Starts a check unless a session is running.
	 * @param mContext - an activity of the launcher
	 */
	public synchronized void startCheckForUpdates(Context mContext) {
		// A second check while any session runs is ignored without telling the caller.
		if (updater != null)
			return;
		this.mContext = mContext;
		state = State.UPDATE_CALLING;
		setVisibleStateForUpdates();
		startUpdater(true);
	}

	/**
	 * Installs what the server offers, unless a session is running. Until the install ends the
	 * "updateCall" setting is set, so that a restarted launcher opens the Update tab.
	 */
	public synchronized void installCurrentUpdates() {
		if (updater != null)
			return;
		// Falls back to the screen's context when an install comes before any check has stored
		// one; the cast to Activity below needs an activity.
		if (mContext == null && interfaceChange != null)
			mContext = interfaceChange.getContext();
		state = State.UPDATE_INSTALLING_PREPARE;
		setVisibleStateForUpdates();
		ApplicationPDB.getInstance(mContext).setUpdateWasCall((Activity) mContext, true);
		startUpdater(false);
	}

	public synchronized void cancelCurrentUpdates() {
		// Only marks the state and signals the session; the worker thread clears updater later, so
		// new starts stay refused until that thread ends.
		if (updater != null) {
			state = State.UPDATE_CUNSEL;
			updater.cancel();
		}
	}

	private void startUpdater(final boolean isDryRun) {
		downloadItems = new ArrayList<DownloadItem>();
		updater = new Updater(isDryRun);
		// The thread gets its own reference to the session rather than reading the field, which
		// runUpdater sets to null at the end.
		final Updater session = updater;
		new Thread(new Runnable() {
			@Override
			public void run() {
				runUpdater(session);
			}
		}, "Updater").start();
	}

	private void runUpdater(Updater session) {
		String[] observed = { Notifications.NUNotificationActionPhaseAdded,
				Notifications.NUNotificationDownloadItemProcessDownload,
				Notifications.NUNotificationDownloadItemProcessInstall,
				Notifications.NUNotificationInstallDownloadItemFinish };
		boolean result = false;
		try {
			// Each session gets a new profile built from the stored context before any request
			// runs.
			UpdateProfile.setSharedUpdateProfile(new UpdateProfile(mContext));
			for (String name : observed)
				NUNotificationCenter.AddObserver(this, name);
			result = session.update();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Observers are removed on every path, so a later session does not get duplicate
		// callbacks.
		for (String name : observed)
			NUNotificationCenter.deleteObserver(this, name);
		synchronized (this) {
			// Cleared before the finish handlers run, so a listener reacting to them can start a
			// new session at once.
			updater = null;
		}
		if (session.isDryRun())
			checkFinished(session, result);
		else
			installFinished(session, result);
	}

	private void checkFinished(Updater session, boolean result) {
		onInterfaceChangeForUpdates ui = interfaceChange;
		// Example: a successful check whose counter saw 3 packages totalling 5,000,000 bytes gives
		// count 3 and UPDATE_GET_COUNT; a failed check gives 0 and UPDATE_NOT_CALL.
		updateCount = result ? session.getCounter().getLastCount() : 0;
		updateSize = result ? session.getCounter().getSize() : 0;
		state = updateCount > 0 ? State.UPDATE_GET_COUNT : State.UPDATE_NOT_CALL;
		if (!result) {
			showSessionError(session);
		} else if (ui != null) {
			if (updateCount > 0)
				setVisibleStateForUpdates();
			else
				ui.setVisibleNoUpdates();
		}
		onUpdateCountChanged launcher = updateCountChanged;
		// With no launcher listener, available updates are announced through the application's
		// dialog instead, if the application object exists.
		if (launcher != null)
			launcher.setCountUpdates(updateCount);
		else if (updateCount > 0 && ApplicationPDB.getInstance() != null)
			ApplicationPDB.getInstance().showAvailableUpdatesDialog();
	}

	private void installFinished(Updater session, boolean result) {
		// Clears the flag set by installCurrentUpdates after success, failure and cancel alike.
		ApplicationPDB.getInstance(mContext).setUpdateWasCall((Activity) mContext, false);
		updateCount = 0;
		updateSize = 0;
		state = State.UPDATE_NOT_CALL;
		onUpdateCountChanged launcher = updateCountChanged;
		if (launcher != null) {
			launcher.setCountUpdates(0);
			launcher.setUpdateFinish();
		}
		// A cancelled install shows the default screen rather than an error.
		if (!result && !session.isCancel()) {
			showSessionError(session);
		} else if (interfaceChange != null) {
			if (result)
				interfaceChange.setVisibleInstallComplete();
			else
				interfaceChange.setVisibleDefault();
		}
	}

	private void showSessionError(Updater session) {
		onInterfaceChangeForUpdates ui = interfaceChange;
		if (ui == null)
			return;
		ui.setVisibleDefault();
		// A connection failure, or a failure with no recorded error, shows the generic server
		// message; otherwise the message of the first session error is shown.
		if (session.isConnectionFailed() || session.getErrors().size() == 0)
			ui.showError(R.string.error_not_available_connect_server);
		else
			ui.showError(session.getErrors().get(0).getMessage());
	}

	/** Keeps the packages of each phase; a live run shows them as it starts to install them. */
	@Override
	public void NUNotificationActionPhaseAdded(NotificationParam param) {
		ActionPhase phase = (ActionPhase) param.obj;
		// a new list, as a shown one must not change under its adapter
		ArrayList<DownloadItem> items = new ArrayList<DownloadItem>(downloadItems);
		items.addAll(phase.getActionsDownload());
		downloadItems = items;
		// Dry-run phases only add to the list, while a live phase with downloads switches the
		// screen to the installing list.
		if (!phase.isDryRun() && phase.getActionsDownload().size() > 0) {
			state = State.UPDATE_INSTALLING;
			setVisibleStateForUpdates();
		}
	}

	@Override
	public void NUNotificationDownloadItemProcessDownload(NotificationParam param) {
		if (interfaceChange != null)
			interfaceChange.setVisibleStateDownload((ActionItem) param.obj,
					(Integer) param.userInfo.get("size"), (Integer) param.userInfo.get("process"));
	}

	@Override
	public void NUNotificationDownloadItemProcessInstall(NotificationParam param) {
		if (interfaceChange != null)
			interfaceChange.setVisibleStateInstall((ActionItem) param.obj,
					(Integer) param.userInfo.get("size"), (Integer) param.userInfo.get("process"));
	}

	/** A package is installed: the launcher reloads the components. */
	@Override
	public void NUNotificationInstallDownloadItemFinish(NotificationParam param) {
		// The notification's object must be an ActionPhase, and dry-run phases never trigger a
		// reload.
		if (updateCountChanged != null && !((ActionPhase) param.obj).isDryRun())
			updateCountChanged.setUpdateOneItemFinish();
	}
}
