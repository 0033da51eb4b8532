package jReader.listeners;

import android.content.Context;
import android.util.Log;

import jReader.issue.JRIssue;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import zalnorix.medical.views.R;

/**
 * Downloads the issue to issuePath/uniqueid.pdf and reports to a listener that may be swapped
 * during the download.
 */
public class DownloadThread implements Runnable {
	private Context context;
	private JRIssue issue;
	private DownloadFactory.OnDownloadChanged mDownloadChanged;

	public DownloadThread(Context context, JRIssue issue,
			DownloadFactory.OnDownloadChanged mDownloadChanged) {
		super();
		this.context = context;
		this.mDownloadChanged = mDownloadChanged;
		this.issue = issue;
	}

	public void setmDownloadChanged(DownloadFactory.OnDownloadChanged mDownloadChanged) {
		this.mDownloadChanged = mDownloadChanged;
	}

	/**
	 * Throws MalformedURLException, an IOException, when the issue URL is malformed.
	 */
	private URL getUrlToDownload() throws MalformedURLException {
		return new URL(issue.getIssueUrl());
	}

	@Override
	public void run() {

		// Runs before connecting, so any earlier partial pdf is removed first.
		prepareToDownload();

		try {
			Log.i("Download url:", "" + getUrlToDownload());
			HttpURLConnection connection = (HttpURLConnection) getUrlToDownload()
					.openConnection();
			FileOutputStream fos = new FileOutputStream(new File(issue
					.getIssuePath(), issue.getUniqueid() + ".pdf"));

			BufferedInputStream bis = new BufferedInputStream(connection
					.getInputStream());

			// The length is -1 when the server does not send one.
			int size = connection.getContentLength();

			if (mDownloadChanged != null) {
				mDownloadChanged.onDownloadSetMax(size);
			}

			int n;
			byte[] b = new byte[1024];
			// Progress is reported in bytes, not percent, roughly once per 1% of size. For
			// example, size 204800 gives onePercent 2048, so an update follows each further 2048
			// bytes. When size is -1 the threshold is negative and every read reports.
			float onePercent = size / 100.0f;
			float downloadPercent = onePercent;

			int downloaded = 0;
			// read returns -1 only at the end of the stream.
			while ((n = bis.read(b, 0, 1024)) >= 0) {
				fos.write(b, 0, n);
				downloaded += n;
                if (downloadPercent < downloaded){
                    if (mDownloadChanged != null) {
                        mDownloadChanged.onDownloadSetProgress(downloaded);
                    }
                    downloadPercent = downloadPercent + onePercent;
                }


			}
			bis.close();
			fos.close();
			connection.disconnect();

			if (mDownloadChanged != null) {
				mDownloadChanged.onDownloadFinish(issue);
			}
		} catch (IOException e) {
			// A failed download leaves no pdf, so the issue is offered for download again.
			new File(issue.getIssuePath(), issue.getUniqueid() + ".pdf").delete();
			if (mDownloadChanged != null) {
				mDownloadChanged.onDownloadError(context.getString(R.string.jreader_error_some_problem));
			}
			e.printStackTrace();

		}
	}

	private void prepareToDownload() {
		// create a unique named directory
		File root = new File(issue.getIssuePath(), issue.getUniqueid() + "/");
		root.mkdirs();
		// delete the pdf file if it exists (may be an incomplete one)
		new File(issue.getIssuePath(), issue.getUniqueid() + ".pdf").delete();
	}

}
