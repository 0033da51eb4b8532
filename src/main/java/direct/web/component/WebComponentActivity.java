/*
 * Shows the page named by the intent's "url" extra in a WebView with refresh, close, back and
 * forward buttons, and a progress dialog over loading. The WebChromeClient turns progress reports
 * into showing or hiding that dialog, and at 100 it calls redraw so the arrows follow the history.
 * Link clicks over http or https go through HelloWebViewClient. It asks for the Content-Type on a
 * worker thread, then closes the screen for a PDF or loads the link.
 */
package direct.web.component;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.HttpURLConnection;
import java.net.URL;

import zalnorix.medical.views.R;

public class WebComponentActivity extends Activity {

	
	protected static boolean DialogCanClose = false;

	private WebView customWebView;
	private ProgressDialog progressDialog;
	private View backArrow;
	private View nextArrow;
	/**
	 * Both dialog methods read this first, so they skip dialog work once onDestroy has run.
	 */
	private boolean isStopped;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.web_component_layout);
		Intent data = this.getIntent();
		// url must be non-null because initWebView calls url.length(); an empty string loads
		// nothing and only closes the dialog.
		String url = data.getExtras().getString("url");
		customWebView = (WebView) findViewById(R.id.WebView_Component);

		initWebView(url);

		findViewById(R.id.ImageButtonWeb_refresh).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						customWebView.reload();
						// redraw here reads the history at once; the arrows are refreshed again
						// when progress reaches 100.
						redraw();
					}
				});

		findViewById(R.id.ImageButtonWeb_close).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});

		
		backArrow = findViewById(R.id.ImageButtonWeb_back);
		backArrow.setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						customWebView.goBack();
						redraw();
					}
				});

		nextArrow = findViewById(R.id.ImageButtonWeb_next);
		nextArrow.setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						customWebView.goForward();
						redraw();
					}
				});

		redraw();
	}

	
	@Override
	protected void onStart() {
		// isStopped is set only in onDestroy. Clearing it here lets the dialog methods work again
		// on every start.
		isStopped=false;
		super.onStart();
	}
	
	/**
	 * draw the view enable disable navigation arrows
	 */
	public void redraw() {
		if (customWebView != null) {
			if (customWebView.canGoBack()) {
				backArrow.setEnabled(true);
			} else {
				backArrow.setEnabled(false);
			}

			if (customWebView.canGoForward()) {
				nextArrow.setEnabled(true);
			} else {
				nextArrow.setEnabled(false);
			}
		}
	}


	public void showLoadingProgress() {

		// A dialog still showing is dismissed before the field is reassigned, so it is not left on
		// screen out of reach.
		if (!isStopped) {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			progressDialog = new ProgressDialog(WebComponentActivity.this);
			progressDialog.setMessage(getString(R.string.dialog_msg_load));
			progressDialog.show();
		}
	}

	public void hideLoadingProgress() {

		if (!isStopped && progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();

	}

	/**
	 * Init the web view and start LoadingProgress before load the URL
	 * 
	 * @param url
	 */
	public void initWebView(final String url) {
		// The dialog is shown before the empty check, so the else branch has to hide it again.
		showLoadingProgress();
		if (url.length() > 0) {
			customWebView.getSettings().setJavaScriptEnabled(true);

			customWebView.getSettings()
					.setJavaScriptCanOpenWindowsAutomatically(true);
			customWebView.getSettings().setBuiltInZoomControls(true);
			customWebView.setWebChromeClient(new WebChromeClient() {

				public void onProgressChanged(WebView view, int progress) {

					// progress runs 0 to 100. A report of 10 reopens the dialog only if none is
					// showing, while 100 hides it once the view has a URL and refreshes the
					// arrows.
					if (progress == 100) {
						if (view.getUrl() != null)
							hideLoadingProgress();
						redraw();
					} else {
						if (progressDialog == null
								|| !progressDialog.isShowing())
							showLoadingProgress();
					}
				}
			});
			customWebView.getSettings().setLoadWithOverviewMode(true);
			customWebView.getSettings().setUseWideViewPort(true);
			customWebView
					.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			customWebView.setScrollbarFadingEnabled(true);
			customWebView.getSettings().setDomStorageEnabled(true);
			customWebView.setWebViewClient(new HelloWebViewClient());
			// onBackPressed and onDestroy set MEDIUM back on these same settings.
			customWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);

			customWebView.loadUrl(url);
		} else
			hideLoadingProgress();

	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public void onReceivedSslError(WebView webView,
				SslErrorHandler handler, SslError error) {

			// refuse pages with invalid ssl certificates

			handler.cancel();

		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			// Other schemes skip the probe but still get true below, so the WebView does not load
			// them.
			if ((url.startsWith("http:") || url.startsWith("https:"))) {
				// Could be a pdf link; the type is asked off the UI thread, which may not use the
				// network, and the answer is acted on back on the UI thread.
				new Thread(new Runnable() {
					public void run() {
						try {
							URL u;

							u = new URL(url);
							HttpURLConnection connection = (HttpURLConnection) u
									.openConnection();

							// Redirects are not followed, so the type read is that of the first
							// response; getHeaderField is what sends the request.
							connection.setInstanceFollowRedirects(false);
							final String type = connection.getHeaderField("Content-Type");
							runOnUiThread(new Runnable() {
								public void run() {
									// For example, "application/pdf" ends with "/pdf"; a null
									// type, as when the header is absent, loads the link.
									if (type != null && type.endsWith("/pdf")) {
										// it is pdf for sure, so leave the browser
										finish();
									} else
										view.loadUrl(url);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}

			// True tells the WebView the URL is handled here. Non-PDF pages are loaded through
			// view.loadUrl once the type is known. After an exception nothing is loaded.
			return true;
		}
	}

	@Override
	public void onBackPressed() {

		// super.onBackPressed already finishes the activity; overridePendingTransition right after
		// finish sets the exit animation.
		super.onBackPressed();
		finish();
		customWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		overridePendingTransition(R.anim.top_to_bottom, R.anim.hold);

	}

	@Override
	protected void onDestroy() {
		// Set before super.onDestroy so late progress callbacks leave the dialogs alone.
		isStopped=true;
		super.onDestroy();
		customWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
	}

}
