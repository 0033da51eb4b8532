/*
 * Builds a Constants object from intent extras, creates and fills the shared JRManager on a worker
 * thread, and then shows its covers in a Gallery while a wait dialog covers the gap.
 * initGalleryViewData runs from that thread's post, from onStart and after configuration changes,
 * and it does nothing until JRManager has its cover map. Clicking the already selected cover opens
 * JReaderCoverList for that cover. The class also carries the same download callbacks and PDF
 * opening path as the list screen, through its own DownloadFactory.
 */
package jReader.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import jReader.bll.Constants;
import jReader.controls.CoversGalleryComponent;
import jReader.controls.GalleryAdapter;
import jReader.issue.JRIssue;
import jReader.issue.JRManager;
import jReader.listeners.DownloadFactory;

import java.io.File;

import zalnorix.medical.views.R;

public class JReaderCoversActivity extends PoppedActivity implements
		DownloadFactory.OnDownloadChanged {

	private Gallery theGallery;
	private RelativeLayout theGalleryLayout;
	private ProgressDialog progressDialogDownload;
	private ProgressDialog dialogWait;
	private DownloadFactory downloadFactory;
	/**
	 * Nothing here sets it to true, so opening the list or a PDF keeps this screen on the back
	 * stack.
	 */
	private boolean finishOnView = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jreader_cover_layout);
		getLayoutControls();

		Bundle bundle = getIntent().getExtras();

		// Each field comes from a "constants." or "title" extra; a missing libType reads as 0,
		// since Bundle.getInt defaults to 0.
		final Constants constants = new Constants();
		constants.BASE_URL_TO_DOWNLOAD = bundle
				.getString("constants.BASE_URL_TO_DOWNLOAD");
		constants.componentPath = bundle.getString("constants.componentPath");
		constants.libType = bundle.getInt("constants.libType");
		constants.libTitle = bundle.getString("title");
		setTitle(constants.libTitle);

		initDialog();

		// Creating and filling JRManager runs off the UI thread; only the gallery update is posted
		// back, since views must be touched on the UI thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				JRManager.createJRManager(JReaderCoversActivity.this, constants);
				JRManager.getInstance().initContent();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						initGalleryViewData();
					}
				});

			}
		}).start();

		findViewById(R.id.ImageButton01_jReaderLib).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Closes through PoppedActivity, then releases the shared JRManager.
						JReaderCoversActivity.this.popSomeActivity(1);

						JRManager.destroy();
					}
				});
	}

	/**
	 * The wait dialog stays up until initGalleryViewData finds covers; this screen is registered
	 * as the download listener at the same time.
	 */
	private void initDialog() {
		dialogWait = new ProgressDialog(JReaderCoversActivity.this);
		dialogWait.setMessage(getString(R.string.jreader_dialog_wait));
		dialogWait.show();
		downloadFactory = new DownloadFactory();
		downloadFactory.setDownloadChanged(JReaderCoversActivity.this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		initLayoutControls(getWindowManager().getDefaultDisplay());
		// onStart can run before the background thread has filled JRManager. initGalleryViewData
		// does nothing until the covers are there, and the thread's post fills the gallery later.
		initGalleryViewData();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		initLayoutControls(getWindowManager().getDefaultDisplay());
		initGalleryViewData();
	}

	private void getLayoutControls() {
		theGallery = (Gallery) findViewById(R.id.theGallery);
		theGallery.setVisibility(View.VISIBLE);
		theGalleryLayout = (RelativeLayout) findViewById(R.id.theGalleryLayout);
		theGalleryLayout.setVisibility(View.VISIBLE);
	}

	private void initLayoutControls(Display display) {
		// Dropping the adapter and requesting a layout clears the old cover views before
		// initGalleryViewData sets a fresh adapter; the cast requires the layout's gallery to be a
		// CoversGalleryComponent.
		if (theGallery != null && theGallery.getAdapter() != null) {
			theGallery.setAdapter(null);
			((CoversGalleryComponent) theGallery).requestLayout();
		}
	}

	private void initGalleryViewData() {
		// Both the instance and its cover map must be non-null; before the worker thread finishes,
		// this returns and the wait dialog stays.
		if (JRManager.getInstance() != null && JRManager.getInstance().getTreeMapCover() != null) {

			dialogWait.hide();
			theGallery.setAdapter(new GalleryAdapter(this));

			theGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View v,
						int position, long id) {
					// to verify that user can select
					theGallery.setTag( v.getTag());
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

			theGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View v, int position,
						long arg3) {
					
					// The clicked tag must match the one stored by onItemSelected, so a click on
					// any other cover does nothing and only the selected one opens.
					if( v.getTag().equals(theGallery.getTag())){
						Toast.makeText(JReaderCoversActivity.this, "click", 200).show();
						((GalleryAdapter) theGallery.getAdapter()).setZoomForCover(v.getTag().toString());
						// The cover's tag string becomes the "cover" extra, which JReaderCoverList
						// uses to pick its issues.
						startCoverListActivity(v.getTag().toString());
					}
				}
			});
		}
	}

	@Override
	public void onDownloadStart() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				progressDialogDownload = new ProgressDialog(
						JReaderCoversActivity.this);
				progressDialogDownload
						.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialogDownload
						.setMessage(getString(R.string.jreader_dialog_downloading));
				progressDialogDownload.setCancelable(false);
				// The bar stays indeterminate until onDownloadSetMax gives the total; the later
				// callbacks assume this dialog already exists.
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
				progressDialogDownload.setProgress(progressDialogDownload
						.getMax());
				progressDialogDownload.dismiss();
				// Reruns the file check so a downloaded PDF opens in the viewer.
				startPDFIssue(issue);

			}
		});
	}

	@Override
	public void onDownloadError(final String text) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Only the download dialog is closed; the gallery stays as it is.
				progressDialogDownload.dismiss();
				final Dialog dialog = new Dialog(JReaderCoversActivity.this,
						R.style.DialogStyle);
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
						dialog.cancel();
					}
				});

				dialog.show();

			}
		});
	}

	private void startPdfView(JRIssue issue, File pdf) {
		dialogWait.hide();
		Intent viewPDf = new Intent(JReaderCoversActivity.this, PdfViewer.class);
		viewPDf.putExtra("pdfPath", pdf.getAbsolutePath());
		viewPDf.putExtra("name", issue.getTitle());
		viewPDf.putExtra("pageNodesPath", issue.getPathToProperty());
		startActivity(viewPDf);

		if (finishOnView)
			finish();
	}

	private void startPDFIssue(JRIssue issue) {
		// For example, issue path "dir" and id "7" give "dir/7.pdf"; a missing file starts a
		// download whose finish callback comes back here.
		String pathToPDF = issue.getIssuePath() + "/" + issue.getUniqueid();

		File pdf = new File(pathToPDF + ".pdf");
		if (pdf.exists())
			startPdfView(issue, pdf);
		else {

			downloadFactory.startDownload(JReaderCoversActivity.this, issue);
		}
	}

	private void startCoverListActivity(String cover) {

		// The wait dialog is hidden so it does not stay over the list screen.
		dialogWait.hide();
		Intent coverList = new Intent(JReaderCoversActivity.this,
				JReaderCoverList.class);
		coverList.putExtra("cover", cover);
		coverList.putExtra("componentName", getTitle());
		startActivity(coverList);
		if (finishOnView)
			finish();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed finishes this screen; the shared JRManager is released right after.
		JRManager.destroy();
	}

	@Override
	protected void onDestroy() {
		// The wait dialog is only hidden while the screen lives; its window goes with the activity.
		dialogWait.dismiss();
		super.onDestroy();
	}
}
