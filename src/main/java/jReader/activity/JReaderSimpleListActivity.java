/*
 * Shows a library of issues and opens a chosen issue's PDF in PdfViewer, downloading it first when
 * the file is missing. The launching intent's extras pick one of two modes: with "url" a single
 * issue is built and opened or downloaded at once; otherwise a background thread loads the issue
 * list and handlerFirstLoad fills the ListView. DownloadFactory reports progress through the
 * OnDownloadChanged callbacks, which post their UI work to the UI thread, and a finished download
 * re-enters startPDFIssue to open the file. Both modes share the wait dialog, which is hidden once
 * the list or viewer appears and dismissed in onDestroy.
 */
package jReader.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import jReader.bll.Constants;
import jReader.bll.JRListAdapter;
import jReader.issue.JRIssue;
import jReader.issue.JRManager;
import jReader.listeners.DownloadFactory;

import java.io.File;

import zalnorix.bll.ApplicationPDB;
import zalnorix.medical.views.R;

public class JReaderSimpleListActivity extends PoppedActivity implements DownloadFactory.OnDownloadChanged {
    private ListView list;
    private ProgressDialog progressDialogDownload;
    private ProgressDialog dialogWait;
    /**
     * Set only in single-issue mode. In list mode the list stays under the viewer, so back returns
     * to it.
     */
    private boolean finishOnView = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jreader_listview_layout);
        // The extras are required: both branches below read from this bundle, so an intent without
        // extras cannot start this screen.
        Bundle bundle = this.getIntent().getExtras();
        Constants constants = new Constants();
        // The factory must exist, with this activity as its listener, before either mode can start
        // a download.
        downloadFactory = new DownloadFactory();
        downloadFactory.setDownloadChanged(this);

        dialogWait = new ProgressDialog(this);
        dialogWait.setMessage(getString(R.string.jreader_dialog_wait));
        // one issue mode
        if (bundle.containsKey("url")) {
            // Makes startPdfView finish this activity once the viewer starts, so going back from
            // the viewer skips this screen.
            finishOnView = true;
            // Single-issue mode fills the Constants itself instead of reading them from the
            // extras, using library type 1 and a cache folder created on first use.
            constants.uniqID = "";
            constants.libType = 1;
            File cacheDir = new File(ApplicationPDB.getInstance(this).getCacheSDStorageAbsolutePath(), "jreaer_cache");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            constants.componentPath = cacheDir.getAbsolutePath();

            // The documents folder comes from the root folder when it exists, otherwise from the
            // preinstalled root. When neither exists it stays null and nothing is opened or
            // downloaded.
            File documentsFolder = null;
            File rootFolder = constants.getRootFolder(this);
            if (rootFolder.exists()) {
                documentsFolder = constants.getDocumentsFolder(this);
            } else {
                File rootPreInstalledFolder = constants.getRootPreInstalledFolder();
                if (rootPreInstalledFolder.exists()) {
                    documentsFolder = constants.getDocumentsFolderPreinstall();
                }
            }
            if (documentsFolder != null) {

                documentsFolder.mkdirs();
                JRIssue issue = new JRIssue(bundle.getString("url"), documentsFolder.getAbsolutePath(),
                        bundle.getString("title"));

                // The PDF lives at issuePath/uniqueid.pdf, the same rule startPDFIssue uses.
                String pathToPDF = issue.getIssuePath() + "/" + issue.getUniqueid();
                File pdf = new File(pathToPDF + ".pdf");
                if (pdf.exists()) {
                    startPdfView(issue, pdf);
                } else {
                    downloadFactory.startDownloadShortly(this, issue);
                }
            }
        }
        // issues list mode
        else {
            dialogWait.show();
            // List mode copies the library settings from the extras under these literal keys.
            constants.BASE_URL_TO_DOWNLOAD = bundle.getString("constants.BASE_URL_TO_DOWNLOAD");
            constants.componentPath = bundle.getString("constants.componentPath");
            constants.libType = bundle.getInt("constants.libType");
            // JRManager setup and content loading run off the UI thread. The handler message hands
            // control back only after initContent returns, so the adapter sees a loaded list.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JRManager.createJRManager(JReaderSimpleListActivity.this, constants);
                    JRManager.getInstance().initContent();
                    handlerFirstLoad.sendEmptyMessage(0);
                }
            }).start();
        }
        // Runs in both modes after the branch, so the title is set even while the list is still
        // loading.
        constants.libTitle = bundle.getString("title");
        setTitle(constants.libTitle);
        findViewById(R.id.ImageButton01_jReaderLib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Closes only this screen; popSomeActivity handles counts above one.
                JReaderSimpleListActivity.this.popSomeActivity(1);
            }
        });
        list = (ListView) findViewById(R.id.list);
    }

    /**
     * Created as a field while the activity is constructed, so its messages are handled on the UI
     * thread that built the activity.
     */
    public Handler handlerFirstLoad = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message arg0) {
            list.setAdapter(new JRListAdapter(JRManager.getInstance().getIssuesList(), JReaderSimpleListActivity.this));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Takes the issue from the row view's tag rather than from the adapter
                    // position, so each row must carry its JRIssue as the tag.
                    JRIssue issue = (JRIssue) view.getTag();
                    startPDFIssue(issue);
                }
            });
            dialogWait.hide();
            return false;
        }
    });

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Hides the wait dialog before leaving, since in single-issue mode it may still be showing.
     */
    private void startPdfView(JRIssue issue, File pdf) {
        dialogWait.hide();
        Intent intent = new Intent(this, PdfViewer.class);
        intent.putExtra("pdfPath", pdf.getAbsolutePath());
        intent.putExtra("name", issue.getTitle());
        intent.putExtra("pageNodesPath", issue.getPathToProperty());
        startActivity(intent);

        if (finishOnView) {
            finish();
        }
    }

    public void initInterfaceData() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    private DownloadFactory downloadFactory;

    @Override
    protected void onDestroy() {
        // Detaching the listener stops download callbacks from touching this activity's dialogs
        // after it is gone.
        if (downloadFactory != null) {
            downloadFactory.setDownloadChanged(null);
        }
        dialogWait.dismiss();
        super.onDestroy();
    }

    /**
     * Opens the local copy when present, otherwise starts a regular download. onDownloadFinish
     * calls back here, so the second pass finds the file and opens it.
     */
    private void startPDFIssue(JRIssue issue) {

        String pathToPDF = issue.getIssuePath() + "/" + issue.getUniqueid();
        File pdf = new File(pathToPDF + ".pdf");
        if (pdf.exists()) {
            startPdfView(issue, pdf);
        } else {
            downloadFactory.startDownload(this, issue);
        }

    }

    /**
     * Each callback may arrive from a download thread, so all dialog work is posted to the UI
     * thread. The download dialog is created here, so this call must come before the set-max,
     * progress, finish and error callbacks that use it.
     */
    @Override
    public void onDownloadStart() {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                progressDialogDownload = new ProgressDialog(JReaderSimpleListActivity.this);
                progressDialogDownload.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialogDownload.setMessage(getString(R.string.jreader_dialog_downloading));
                progressDialogDownload.setCancelable(false);
                // Stays indeterminate until onDownloadSetMax supplies a total.
                progressDialogDownload.setIndeterminate(true);
                progressDialogDownload.show();
            }
        });
    }

    @Override
    public void onDownloadSetMax(final int maxProgressValue) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialogDownload.setIndeterminate(false);
                progressDialogDownload.setMax(maxProgressValue);
            }
        });
    }

    @Override
    public void onDownloadSetProgress(final int progressValue) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialogDownload.setProgress(progressValue);
            }
        });
    }

    @Override
    public void onDownloadFinish(final JRIssue issue) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialogWait.hide();
                // Filling the bar to its max before dismissing shows completion even when the last
                // progress report fell short.
                progressDialogDownload.setProgress(progressDialogDownload.getMax());
                progressDialogDownload.dismiss();
                startPDFIssue(issue);
            }
        });

    }

    @Override
    public void onDownloadError(final String s) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialogDownload.dismiss();
                // Redraws the list rows so they reflect the failed download.
                list.invalidateViews();

                // Shows the download's error text in a themed one-button dialog whose button
                // cancels it.
                final Dialog dialog = new Dialog(JReaderSimpleListActivity.this, R.style.DialogStyle);
                dialog.setTitle(getString(R.string.dialog_title_error));

                dialog.setContentView(R.layout.lancher_one_btn_dialog);

                TextView text = (TextView) dialog.findViewById(R.id.dialog_error_msg);
                text.setText(s);

                Button dialogButton = (Button) dialog.findViewById(R.id.dialog_Button_close);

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
}
