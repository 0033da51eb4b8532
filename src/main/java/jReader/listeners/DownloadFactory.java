/*
 * Starts issue downloads on a background thread, either after a confirmation dialog that shows the
 * download size or at once, and reports through an OnDownloadChanged listener. Both paths check
 * connectivity first, call onDownloadStart on the caller's thread, and then hand the issue and
 * current listener to a new DownloadThread, whose later callbacks arrive on that worker thread.
 * The factory keeps the last started thread so that a later listener can be passed to it.
 */
package jReader.listeners;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import jReader.issue.JRIssue;

import zalnorix.medical.views.R;

public class DownloadFactory {
	private OnDownloadChanged mDownloadChanged;
	private DownloadThread downloadThread;

	public OnDownloadChanged getmDownloadChanged() {
		return mDownloadChanged;
	}

	/**
	 * Also redirects the most recently started download, so a replaced listener receives its
	 * remaining callbacks; any earlier threads keep their old listener.
	 */
	public void setDownloadChanged(OnDownloadChanged mDownloadChanged) {
		this.mDownloadChanged = mDownloadChanged;
		if (downloadThread != null)
			downloadThread.setmDownloadChanged(mDownloadChanged);
	}

	public void startDownload(final Context context, final JRIssue issue) {

		float size = issue.getDownloadSize();
		final Dialog dialog = new Dialog(context, R.style.DialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.lancher_exit_dialog);

		TextView tv = (TextView) dialog
				.findViewById(R.id.dialog_error_msg);
		// The size is the issue's float printed as is, so 1536.0 gives "(1536.0 Kb)?".
		tv.setText(context.getString(R.string.jreader_dialog_topdf) + "(" + size + " Kb)?");
		
		Button dialogButton_yes = (Button) dialog
				.findViewById(R.id.dialog_Button_yes);
		Button dialogButton_no = (Button) dialog
				.findViewById(R.id.dialog_Button_no);
		// if button is clicked, start the download when online and close the dialog
		dialogButton_yes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isOnline(context)) {
					if (mDownloadChanged != null) {
						mDownloadChanged.onDownloadStart();
					}
					downloadThread = new DownloadThread(context, issue,mDownloadChanged);
					new Thread(downloadThread, "DownloadThread").start();
				} else {
					if (mDownloadChanged != null) {
						// This path reports a fixed English text, while startDownloadShortly uses
						// a string resource.
						mDownloadChanged.onDownloadError("No internet connection");
					}
				}

				dialog.dismiss();
			}
		});

		dialogButton_no.setText(context.getString(R.string.jreader_dialog_cancel));
		dialogButton_no.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				dialog.dismiss();
			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	public void startDownloadShortly(Context context, JRIssue issue) {
		if (isOnline(context)) {
			if (mDownloadChanged != null) {
				mDownloadChanged.onDownloadStart();
			}
			downloadThread = new DownloadThread(context, issue,mDownloadChanged);
			new Thread(downloadThread, "DownloadThread").start();
		} else {
			if (mDownloadChanged != null) {
				mDownloadChanged.onDownloadError(context
						.getString(R.string.jreader_error_connection));
			}
		}

	}

	/**
	 * A network that is still connecting counts as online, and no active network counts as
	 * offline.
	 */
	private static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null) {
			return false;
		}
		return ni.isConnectedOrConnecting();
	}

	/**
	 * As DownloadThread uses it, the maximum is the response content length in bytes, which may be
	 * -1, and progress is the running count of bytes downloaded.
	 */
	public interface OnDownloadChanged {
		/**
		 * скачивание началось
		 */
		public void onDownloadStart();

		/**
		 * скачивание окончено
		 */
		public void onDownloadFinish(JRIssue issue);

		/**
		 * устанавливает шкалу на уровень
		 * @param progress
		 */
		public void onDownloadSetProgress(int progress);

		/**
		 * устанавливает максимум шкалы
		 * @param max
		 */
		public void onDownloadSetMax(int max);
		
		/**
		 * обрабатывает ошибку при скачивании
		 * @param error строка ошибки
		 */
		public void onDownloadError(String error);
	}

}
