/*
 * Lists the issues of one cover, read from JRManager for the intent's "cover" extra, in sections
 * keyed and sorted by the TreeMap's keys. Tapping a row opens the issue's PDF in PdfViewer when
 * the file is on disk. Otherwise DownloadFactory fetches it and reports back through the
 * OnDownloadChanged callbacks, which drive a download dialog and on finish retry the open. The
 * static mContext points at the live screen from onCreate until closeApp, which also releases
 * JRManager.
 */
package jReader.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jReader.bll.ABGroupedAdapter;
import jReader.bll.JRListAdapter;
import jReader.issue.JRIssue;
import jReader.issue.JRManager;
import jReader.listeners.DownloadFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeMap;

import zalnorix.medical.views.R;

/**
 * this class responsible to display a list of covers and pass the selected
 * value to PdfViewer activity
 */
public class JReaderCoverList extends PoppedActivity implements
		DownloadFactory.OnDownloadChanged {

	private ListView list;

	/**
	 * Set in onCreate and cleared in closeApp, so it is null after the reader is closed.
	 */
	public static JReaderCoverList mContext;

	/**
	 * Created in onDownloadStart; the max, progress, finish and error callbacks use it, so they
	 * depend on onDownloadStart having run first.
	 */
	private ProgressDialog progressDialogDownload;

	private ProgressDialog dialogWait;
	private DownloadFactory downloadFactory;
	/**
	 * Nothing here sets it to true, so opening a PDF keeps this list on the back stack.
	 */
	private boolean finishOnView = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.jreader_listview_layout);

		mContext = this;

		Bundle bundle = getIntent().getExtras();
		// cover stays null when the extra is absent and is passed to getIssuesList as is; the
		// extras bundle itself must exist.
		String cover = null;
		if (bundle.containsKey("cover"))
			cover = bundle.getString("cover");

		list = (ListView) findViewById(R.id.list);

		dialogWait = new ProgressDialog(JReaderCoverList.this);
		dialogWait.setMessage(getString(R.string.jreader_dialog_wait));
		dialogWait.show();

		// JRManager must already exist; JReaderCoversActivity creates it and starts this screen
		// only from its filled gallery.
		setTitle( JRManager.getInstance().getConstants().libTitle);
		
		downloadFactory = new DownloadFactory();
		downloadFactory.setDownloadChanged(this);

		initList(cover);

		findViewById(R.id.ImageButton01_jReaderLib).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						closeApp();

					}
				});
	}

	/**
	 * close the reader screens and release the reader manager
	 */
	public void closeApp() {
		popSomeActivity(2);
		JRManager.destroy();
		mContext = null;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * start the pdf viewer activity width all needed parameters
	 */
	private void startPdfView(JRIssue issue, File pdf) {

		dialogWait.hide();
		Intent viewPDf = new Intent(this, PdfViewer.class);
		viewPDf.putExtra("pdfPath", pdf.getAbsolutePath());
		viewPDf.putExtra("name", issue.getTitle());
		viewPDf.putExtra("pageNodesPath", issue.getPathToProperty());
		startActivity(viewPDf);

		if (finishOnView)
			finish();
	}

	/**
	 * initialize the all the list of cover
	 * 
	 * @param cover
	 */
	public boolean initList( String cover) {
		ABGroupedAdapter lr = new ABGroupedAdapter() {
			protected View getHeaderView(String caption, int index,
					View convertView, ViewGroup parent) {

				RelativeLayout SectionView;
				View mView = convertView;

				TextView textView;
				final LayoutInflater inflater = LayoutInflater
						.from(JReaderCoverList.this);

				// A recycled header already holds both children, so only lookups are needed; a new
				// one is inflated without a parent.
				if (convertView == null) {
				

					mView = inflater.inflate(R.layout.jreader_list_header_letter,
							null, false);

					SectionView = (RelativeLayout) mView
							.findViewById(R.id.RelativeLayoutListItemView);

					SectionView.setPadding(0, 0, 0, 0);

					textView = (TextView) mView
							.findViewById(R.id.TextViewHeaderTitle);

				} else {
					textView = (TextView) mView
							.findViewById(R.id.TextViewHeaderTitle);

					SectionView = (RelativeLayout) mView
							.findViewById(R.id.RelativeLayoutListItemView);
				}

				// An empty key gives a header with no visible text and no padding, so its rows
				// appear without a title.
				if( caption.length()==0){
					mView.setPadding(0, 0, 0, 0);
					SectionView.setPadding(0, 0, 0, 0);
					textView.setVisibility(View.GONE);
				}
				else{
					textView.setText(caption);
					SectionView.setPadding(0, 0, 0, 0);
					textView.setVisibility(View.VISIBLE);
				}
					
				return mView;
			}
		};
		// get the arraylist of covers and append to the listview by sequence of
		// values
		
		TreeMap<String,ArrayList< JRIssue>> issuesList = JRManager.getInstance().getIssuesList(cover);
		// TreeMap iterates keys in ascending String order, for example "A" before "B", and that is
		// the order the sections appear in.
		for(String issue: issuesList.keySet()){
			lr.addSection(issue, new JRListAdapter(issuesList.get(issue),
					this));
		}

		list.setAdapter(lr);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Each issue row view must carry its JRIssue as its tag.
				JRIssue issue = (JRIssue) arg1.getTag();
				startPDFIssue(issue);
			}
		});
		dialogWait.hide();
		return false;
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this screen, then closeApp runs just as it does for the
		// close button.
		super.onBackPressed();
		closeApp();

	}

	@Override
	protected void onDestroy() {
		// Drops this activity as the download listener before the window goes.
		if (downloadFactory != null)
			downloadFactory.setDownloadChanged(null);
		dialogWait.dismiss();
		super.onDestroy();

	}

	/**
	 * start download or PDF viewer depend of the issue file existence
	 * 
	 * @param issue
	 *            the issue we want to open the pdf for, or download the pdf
	 *            from server
	 */
	private void startPDFIssue(final JRIssue issue) {
		// For example, issue path "dir" and id "7" give "dir/7.pdf"; an existing file opens at
		// once.
		String pathToPDF = issue.getIssuePath() + "/" + issue.getUniqueid();

		File pdf = new File(pathToPDF + ".pdf");
		if (pdf.exists())
			startPdfView(issue, pdf);
		else {

			// onDownloadFinish calls back into this method, so the second pass checks for the file
			// again and opens it.
			downloadFactory.startDownload(JReaderCoverList.this, issue);
		}
	}

	@Override
	public void onDownloadStart() {
		// Download callbacks may come off the UI thread, so each one posts its dialog work with
		// runOnUiThread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				progressDialogDownload = new ProgressDialog(JReaderCoverList.this);
				progressDialogDownload
						.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialogDownload.setMessage(getString(R.string.jreader_dialog_downloading));
				progressDialogDownload.setCancelable(false);
				// The bar stays indeterminate until onDownloadSetMax supplies the total.
				progressDialogDownload.setIndeterminate(true);
				progressDialogDownload.show();
			}
		});

	}

	@Override
	public void onDownloadSetMax(final int maxProgressValue) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				progressDialogDownload.setIndeterminate(false);
				progressDialogDownload.setMax(maxProgressValue);
			}
		});

	}

	@Override
	public void onDownloadSetProgress(final int progressValue) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				progressDialogDownload.setProgress(progressValue);
			}
		});

	}

	@Override
	public void onDownloadFinish(final JRIssue issue) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dialogWait.hide();
				// The bar is filled to the max before dismissing, so it ends full.
				progressDialogDownload.setProgress(progressDialogDownload.getMax());
				progressDialogDownload.dismiss();
				startPDFIssue(issue);
				
			}
		});

	}

	@Override
	public void onDownloadError(final String text) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				progressDialogDownload.dismiss();
				list.invalidateViews();
				final Dialog dialog = new Dialog(
						JReaderCoverList.this, R.style.DialogStyle);
				dialog.setTitle(getString(R.string.dialog_title_error));
				dialog.setContentView(R.layout.lancher_one_btn_dialog);

				TextView errorText = (TextView) dialog
						.findViewById(R.id.dialog_error_msg);
				errorText.setText(text);
				Button dialogButton = (Button) dialog
						.findViewById(R.id.dialog_Button_close);
				// if button is clicked, close the custom dialog
				dialogButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancels only this error dialog; the list stays open.
						dialog.cancel();
					}
				});

				dialog.show();

			}
		});

	}

}
