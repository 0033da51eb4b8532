/*
 * Performs one HTTP request on its own thread and reports the outcome through a ResponseListener.
 * The constructor copies the URL, method, headers and any POST or PUT body out of the given
 * request, and it parses the Android release. run then picks a path in two steps: by method (POST
 * or PUT versus all others) and by release (above 2.2 uses the Apache DefaultHttpClient, otherwise
 * HttpURLConnection). Every path passes the response body through one of the decompressStream
 * overloads, which wrap gzip-encoded bodies. Results go to the listener's success or error method
 * on this worker thread.
 */
package zalnorix.bll.net;

import android.os.Build;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.CoreProtocolPNames;

@SuppressWarnings("deprecation")
public class AsynchronousSender extends Thread {

	/**
	 * Receives the result; its methods are called from run on this worker thread, not on the
	 * thread that created the sender.
	 */
	private ResponseListener responseListener;
	/**
	 * Copied from the request in the constructor; run compares method against post and put
	 * ignoring letter case.
	 */
	private String url, method;
	/**
	 * All headers of the original request, replayed onto the outgoing request.
	 */
	private Header[] headers;
	/**
	 * Set only for POST or PUT; it stays null for other methods or when the request has no entity,
	 * and then no body is written.
	 */
	private AbstractHttpEntity requestEntity;
	/**
	 * Compared with 2.2 in run to choose the client: 2.3 goes to the Apache client, while 2.2 goes
	 * to HttpURLConnection.
	 */
	private double deviceVersion;

	/**
	 * Only the first two dot-separated parts of the release are kept, so "4.4.2" becomes 4.4 and
	 * "15" 15.0. A POST or PUT entity must be an AbstractHttpEntity, or the cast throws.
	 */
	protected AsynchronousSender(HttpUriRequest request, ResponseListener rL) {
		StringTokenizer st = new StringTokenizer(
				android.os.Build.VERSION.RELEASE, ".");
		String ver = st.nextElement() + "." + (st.hasMoreElements() ? st.nextElement() : "0");
		// A non-numeric leading part makes parseDouble throw NumberFormatException from the
		// constructor.
		deviceVersion = Double.parseDouble(ver);
		// With a null request only the listener is stored.
		if (request != null) {
			headers = request.getAllHeaders();
			url = request.getURI().toString();
			method = request.getMethod();
			if (request instanceof HttpPost) {
				requestEntity = (AbstractHttpEntity) ((HttpPost) request)
						.getEntity();
			} else if (request instanceof HttpPut) {
				requestEntity = (AbstractHttpEntity) ((HttpPut) request)
						.getEntity();
			}
		}
		responseListener = rL;
	}

	public void run() {
		Log.i("Url:", "url:" + url);
		// Interruption is checked only at a few points; once a request is executing, its callback
		// still runs.
		if (!Thread.currentThread().isInterrupted()) {

			InputStream ins;

			String userAgentStr = "";

			try {
				// getProperty may return null, which is handled below together with the empty
				// case.
				userAgentStr = System.getProperty("http.agent");

			} catch (Exception e) {
				e.printStackTrace();
			}

			if (userAgentStr == null || userAgentStr.length() == 0) {
				// Fallback such as "Android 4.4.2".
				userAgentStr = "Android " + Build.VERSION.RELEASE;

			}

			// Only POST and PUT, in any letter case, take this branch; every other method, such as
			// GET or DELETE, takes the else branch.
			if (method.toLowerCase().equals("post")
					|| method.toLowerCase().equals("put")) {
				try {
					if (deviceVersion > 2.2) {
						HostnameVerifier hostnameVerifier = org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

						DefaultHttpClient client = new DefaultHttpClient();
						SchemeRegistry registry = new SchemeRegistry();
						// For https URLs the client is rebuilt over a registry holding only an
						// https scheme on port 443, with the browser-compatible verifier set on
						// the socket factory; http URLs keep the default client.
						if (url.startsWith("https://")) {

							org.apache.http.conn.ssl.SSLSocketFactory socketFactory = org.apache.http.conn.ssl.SSLSocketFactory
									.getSocketFactory();
							socketFactory.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);
							registry.register(new Scheme("https", socketFactory, 443));

							SingleClientConnManager mgr = new SingleClientConnManager(
									client.getParams(), registry);
							// The new client reuses the first client's params object, so the user
							// agent set next applies to it.
							client = new DefaultHttpClient(mgr,
									client.getParams());
						}
						client.getParams().setParameter(
								CoreProtocolPNames.USER_AGENT, userAgentStr);
						HttpUriRequest httpRequest = null;
						// The request is rebuilt from the stored URL and method rather than
						// reused.
						if (method.toLowerCase().equals("put")) {
							httpRequest = new HttpPut(url);
							if (requestEntity != null)
								((HttpPut) httpRequest).setEntity(requestEntity);
						} else {
							httpRequest = new HttpPost(url);
							if (requestEntity != null)
								((HttpPost) httpRequest).setEntity(requestEntity);
						}

						if (headers != null)
							for (Header h : headers) {
								// setHeader replaces an earlier header of the same name, so with
								// duplicate names only the last value is sent.
								httpRequest.setHeader(h.getName(), h.getValue());
							}

						try {
							HttpResponse response = client.execute(httpRequest);
							// Success needs only a response with an entity; the status code is not
							// consulted, so a response with an error status and a body is
							// delivered as a success stream.
							if (response != null && response.getEntity() != null) {
								// The stream is not closed here; the listener reads it and is left
								// to close it.
								responseListener
										.onResponseReceivedSuccess(decompressStream(response.getEntity()));
							} else {
								responseListener
										.onResponseReceivedError("Bad request");
							}
						} catch (Exception e) {
							e.printStackTrace();
							// getMessage can return null, so the listener may receive a null error
							// string.
							responseListener.onResponseReceivedError(e
									.getMessage());
						}
					} else {
						// These are process-wide properties and stay set for later connections
						// made anywhere in the app.
						System.setProperty("java.protocol.handler.pkgs",
								"javax.net.ssl");
						System.setProperty("http.keepAlive", "false");

						URL aUrl = new URL(url);
						HttpURLConnection net;
						if (url.startsWith("https")) {
							net = (HttpsURLConnection) aUrl
									.openConnection();
						} else
							net = (HttpURLConnection) aUrl.openConnection();

						net.setRequestMethod(method);
						net.setDoInput(true);
						net.setDoOutput(true);
						net.setUseCaches(false);
						// Connect timeout of 200 s and read timeout of 50 s, both in milliseconds.
						net.setConnectTimeout(200000);
						net.setReadTimeout(50000);

						if (headers != null)
							for (Header h : headers)
								net.setRequestProperty(h.getName(), h.getValue());
						net.setRequestProperty(CoreProtocolPNames.USER_AGENT,
								userAgentStr);
						if (!Thread.currentThread().isInterrupted()) {

							if (requestEntity != null) {
								// The buffer is sized from the entity's declared length; a length
								// of -1 (unknown) makes the allocation throw, and the outer catch
								// reports that through the error callback.
								byte[] b = new byte[(int) requestEntity
										.getContentLength()];
								requestEntity.getContent().read(b);
								// Content-Length has to be set before getOutputStream, because
								// request properties cannot be changed once the connection has
								// started.
								net.setRequestProperty("Content-Length", ""
										+ Integer.toString(b.length));

								DataOutputStream wr = new DataOutputStream(
										net.getOutputStream());
								wr.write(b);
								wr.flush();
								wr.close();
							}

							if (!Thread.currentThread().isInterrupted()) {
								int responseCode = net.getResponseCode();
								// Only 200 counts as success; any other code, such as 404,
								// produces "Bad request:404".
								if (responseCode == HttpURLConnection.HTTP_OK) {
									ins = net.getInputStream();

									if (ins != null) {
										responseListener
												.onResponseReceivedSuccess(decompressStream(net, ins));
									} else {
										responseListener
												.onResponseReceivedError("Bad request:empty entry");
									}
								} else {
									Log.i("UrlError:", "url:" + url);
									responseListener
											.onResponseReceivedError("Bad request:"+responseCode);
								}
							}
						}
					}
				} catch (Exception e) {
					responseListener.onResponseReceivedError(e.getMessage());
					e.printStackTrace();
				}

			} else {
				try {

					if (deviceVersion > 2.2) {
						HostnameVerifier hostnameVerifier = org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

						DefaultHttpClient client = new DefaultHttpClient();
						SchemeRegistry registry = new SchemeRegistry();
						if (url.startsWith("https://")) {

							org.apache.http.conn.ssl.SSLSocketFactory socketFactory = org.apache.http.conn.ssl.SSLSocketFactory
									.getSocketFactory();
							socketFactory.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);
							registry.register(new Scheme("https", socketFactory, 443));

							SingleClientConnManager mgr = new SingleClientConnManager(
									client.getParams(), registry);
							client = new DefaultHttpClient(mgr,
									client.getParams());
						}
						client.getParams().setParameter(
								CoreProtocolPNames.USER_AGENT, userAgentStr);
						// This path always builds an HttpGet, whatever method was stored.
						HttpGet httpGetRequest = new HttpGet(url);

						if (headers != null)
							for (Header h : headers) {
								// addHeader keeps every header, so all headers with a duplicate
								// name are sent, unlike setHeader in the POST branch.
								httpGetRequest.addHeader(h);
							}
						if (!Thread.currentThread().isInterrupted()) {

							try {
								HttpResponse response = client
										.execute(httpGetRequest);
								if (response != null
										&& response.getEntity() != null) {
									responseListener
											.onResponseReceivedSuccess(decompressStream(response
													.getEntity()));
								} else {
									responseListener
											.onResponseReceivedError("Bad request:empty entry");
								}
							} catch (Exception e) {
								e.printStackTrace();
								responseListener.onResponseReceivedError(e
										.getMessage());
							}

						}
					} else {

						System.setProperty("java.protocol.handler.pkgs",
								"javax.net.ssl");
						System.setProperty("http.keepAlive", "false");
						URL aUrl = new URL(url);
						HttpURLConnection net;
						if (url.startsWith("https")) {
							net = (HttpsURLConnection) aUrl
									.openConnection();
						} else
							net = (HttpURLConnection) aUrl.openConnection();
						net.setDoInput(true);
						net.setDoOutput(true);
						net.setRequestMethod(method);
						// Connect timeout here is 100 s, half that of the POST branch; the read
						// timeout stays at 50 s.
						net.setConnectTimeout(100000);
						net.setReadTimeout(50000);
						if (headers != null)
							for (Header h : headers)
								net.setRequestProperty(h.getName(), h.getValue());
						net.setRequestProperty("http.useragent", userAgentStr);
						try {
							if (!Thread.currentThread().isInterrupted()) {
								// getResponseCode connects and sends the request; no body is
								// written on this path.
								int responseCode = net.getResponseCode();
								if (responseCode == HttpURLConnection.HTTP_OK) {
									ins = net.getInputStream();
									if (ins != null) {
										responseListener
												.onResponseReceivedSuccess(decompressStream(net, ins));
									} else {
										responseListener
												.onResponseReceivedError("Bad request:empty entry");
									}
								} else {
									responseListener
											.onResponseReceivedError("Bad request:"+responseCode);
								}

							}
						} catch (Exception e) {
							// Unlike the other branches, this error message carries the "Bad
							// request:" prefix.
							responseListener
									.onResponseReceivedError("Bad request:"
											+ e.getMessage());
							e.printStackTrace();
						}
					}

				} catch (IOException e) {
					// Only IOException is caught at this level, so a runtime exception thrown
					// outside the inner try blocks ends run without any listener call.
					responseListener.onResponseReceivedError(e.getMessage());
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Matches only the exact, case-sensitive values gzip, zip or application/x-gzip-compressed; a
	 * value such as GZIP or deflate returns the raw content. GZIPInputStream reads the gzip header
	 * on construction, so a body labeled gzip that is not gzip throws IOException here.
	 */
	public static InputStream decompressStream(HttpEntity entity)
			throws IOException {
		Header contentEncoding = entity.getContentEncoding();
		InputStream is = null;
		if (null != contentEncoding) {
			if (contentEncoding.getValue().equals("gzip")
					|| contentEncoding.getValue().equals("zip")
					|| contentEncoding.getValue().equals(
							"application/x-gzip-compressed")) {
				Log.i("GZIPInputStream :", "GZIPInputStream _________");
				is = new GZIPInputStream(entity.getContent());
			} else {
				is = entity.getContent();
			}
		} else {
			is = entity.getContent();
		}
		return is;
	}

	/**
	 * Applies the same matching rule as the entity overload to the connection's Content-Encoding;
	 * a missing or unmatched value returns in unchanged.
	 */
	public static InputStream decompressStream(
			URLConnection connection, InputStream in) throws IOException {
		String contentEncoding = connection.getContentEncoding();

		if (null != contentEncoding) {
			if (contentEncoding.equals("gzip")
					|| contentEncoding.equals("zip")
					|| contentEncoding.equals("application/x-gzip-compressed")) {
				Log.i("GZIPInputStream :", "GZIPInputStream _________");
				in = new GZIPInputStream(in);
			}
		}
		return in;
	}

}
