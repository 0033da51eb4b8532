/*
 * Performs one HTTP request on a thread of its own and reports to a CallbackWrapper, either by
 * setting the response and calling responseReceived or by calling error. The simple path rebuilds
 * the Apache request on HttpURLConnection, copying the method, headers and any PUT body, then
 * wraps the open body stream in minimal response classes. The other path executes on one static
 * client shared by all instances and serialized on that client. Both paths try to update the
 * application's server date from the Date header.
 */
package zalnorix.bll.netUpdate.httpUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import zalnorix.bll.ApplicationPDB;

/**
 * Runs one request on its own thread and hands the outcome to the CallbackWrapper. The simple path
 * uses HttpURLConnection; the other path uses the shared Apache client.
 */
public class AsynchronousSender extends Thread
{
	// SingleTon httpClient
	private static final DefaultHttpClient httpClient = new DefaultHttpClient();

	/**
	 * The simple path handles only HttpPut and HttpGet, and the other path needs an
	 * HttpUriRequest.
	 */
	private HttpRequest request;
	private CallbackWrapper wrapper;
	/**
	 * True selects HttpURLConnection; false selects the shared Apache client.
	 */
	private boolean isSimple;

	public AsynchronousSender(HttpRequest request, CallbackWrapper wrapper, boolean isSimple)
	{
		//Set 1 Minute time out for each connection.
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 60000);
		// The timeout above is written into the static client's params, so every new sender sets
		// it again for all senders.
		this.isSimple=isSimple;
		this.request = request;
		this.wrapper = wrapper;
	}

	@Override
	public void run()
	{
		try
		{
			if(isSimple)
			{
				URL myurl;
				// The class-name check matches HttpPut exactly, not subclasses. Anything else is
				// cast to HttpGet and must be one.
				if(request.getClass().getName().equals(HttpPut.class.getName()))
				{
					myurl = ((HttpPut)request).getURI().toURL();
				}
				else
				{
					myurl = ((HttpGet)request).getURI().toURL();
				}
				
				try
				{
					HttpURLConnection connection =(HttpURLConnection) myurl.openConnection();
					connection.setUseCaches (false);
					connection.setDoInput(true);
					// Output is enabled only for PUT, so a GET request sends no body.
					connection.setDoOutput(request instanceof HttpPut);
					if(request instanceof HttpPut)
					{
						connection.setRequestMethod("PUT");
					}
					else 
					{
						if(request instanceof HttpGet)
						{
							connection.setRequestMethod("GET");
						}
					}
					connection.setConnectTimeout(60000);
					// Connecting may take up to 60 s, but a stalled read gives up after 10 s.
					connection.setReadTimeout(10000);

					// Headers are copied by hand because HttpURLConnection knows nothing of the
					// Apache request object.
					Header[] headers = request.getAllHeaders ();
					if (headers != null)
					{
						for (final Header head : headers)
						{
							connection.setRequestProperty(head.getName (), head.getValue ());
						}
					}


					if(request instanceof HttpPut)
					{
						ByteArrayEntity entity = (ByteArrayEntity) ((HttpPut)request).getEntity();
						// ByteArrayEntity content is an in-memory stream, so a single read fills a
						// buffer of the declared length.
						byte[] buffer = new byte[(int) entity.getContentLength()];
						entity.getContent().read(buffer);
						// Headers must be set before getOutputStream opens the connection; after
						// that they can no longer change.
						connection.setRequestProperty("Content-Length",""+Integer.toString(buffer.length));
						DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
						wr.write(buffer);
						wr.flush();
						// Closing the writer ends the request body; getInputStream below then
						// reads the status and the response.
						wr.close();
					}

					// HttpURLConnection throws here for error statuses (400 and up), which lands
					// in the catch below and reaches wrapper.error.
					InputStream ins =  connection.getInputStream();
					// The listener gets the open body stream, a fixed status of 200 and no
					// headers, whatever the server actually sent.
					HttpResponse response = initResponseContainer(ins);
					try {
						// CustomResponse.getFirstHeader always returns null, so this throws and is
						// only logged. On this path serverDate is never updated.
						ApplicationPDB.serverDate = ApplicationPDB.convertDateFromServer(response.getFirstHeader("Date").getValue());
					} catch (Exception e) {
						e.printStackTrace();
					}
					// setResponse comes before responseReceived so the listener finds the response
					// when notified, and the body stream is left open for it to read.
					wrapper.setResponse(response);
					wrapper.responseReceived();
				}
				catch (Exception e)
				{
					// Every failure on the simple path, runtime ones included, ends here and never
					// reaches the outer catches.
					e.printStackTrace();
					// The listener receives only the exception; no response is set.
					wrapper.error(e);
				}

			}
			else
			{

				// The lock also covers both callbacks, so listener code runs while other
				// non-simple senders wait.
				synchronized (httpClient)
				{
					// execute may throw ClientProtocolException or IOException, which the outer
					// catches handle; other runtime exceptions leave run with no callback.
					HttpResponse response = getClient().execute((HttpUriRequest) request);
					try {
						// This response carries the server's real headers, unlike the response
						// built on the simple path.
						ApplicationPDB.serverDate = ApplicationPDB.convertDateFromServer(response.getFirstHeader("Date").getValue());
					} catch (Exception e) {
						e.printStackTrace();
						// A missing or unparsable Date header reports an error, and the response
						// is still delivered below. The listener can therefore receive both
						// callbacks for one request.
						wrapper.error(e);
					}
					wrapper.setResponse(response);
					wrapper.responseReceived();
				}
			}

		}
		catch (ClientProtocolException e)
		{
			// HTTP protocol error
			wrapper.error(e);
			e.printStackTrace();

		}
		catch (IOException e)
		{
			// Could not connect
			wrapper.error(e);
			// Also reached from the simple path when toURL throws MalformedURLException, since
			// that call comes before the inner try.
			e.printStackTrace();
		}

	}

	/**
	 * Wraps the raw body stream in a minimal HttpResponse whose status line always reads 200.
	 */
	private CustomResponse initResponseContainer(InputStream ins) throws IllegalStateException, IOException
	{
		customStatusLine cLine = new customStatusLine();
		// Example: getStatusCode then returns HttpURLConnection.HTTP_OK, 200, so a caller checking
		// the status sees success for every response that gets this far.
		cLine.setSuccessStatusCode();
		CustomResponse cResponse = new CustomResponse();


		CustomHttpEntity cEntity = new CustomHttpEntity();
		cEntity.setContent(ins);
		cResponse.setEntity(cEntity);
		cResponse.setStatusLine(cLine);
		return cResponse;

	}


	// SingleTon httpClient
	private HttpClient getClient()
	{
		// Always returns the one static instance, so its connections and params are shared by all
		// senders.
		return httpClient;
	}

	/**
	 * A status line that holds only a code. Protocol version and reason phrase are always null.
	 */
	class customStatusLine implements StatusLine
	{

		/**
		 * Zero until setSuccessStatusCode is called.
		 */
		int StatusCode=0;

		@Override
		public ProtocolVersion getProtocolVersion() {
			return null;
		}

		@Override
		public String getReasonPhrase() {
			return null;
		}

		@Override
		public int getStatusCode() {
			return StatusCode;
		}


		public void setSuccessStatusCode()
		{
			StatusCode=HttpURLConnection.HTTP_OK;
		}

	}

	/**
	 * Exposes only the stream. Length reads as 0 and writeTo writes nothing, so readers must use
	 * getContent.
	 */
	class CustomHttpEntity implements HttpEntity
	{

		/**
		 * setContent only stores the stream, with no copying or checks.
		 */
		public InputStream resultInputStream;

		/**
		 * Does not close the stream, so whoever reads it must close it.
		 */
		public void consumeContent() throws IOException {

		}

		public InputStream getContent() throws IOException,
				IllegalStateException {
			return resultInputStream;
		}

		public void setContent(InputStream input) throws IOException,
				IllegalStateException {
			resultInputStream=input;
		}

		public Header getContentEncoding() {
			return null;
		}

		public long getContentLength() {
			// Reads 0 whatever the body holds, so code that sizes a buffer from the length gets an
			// empty one.
			return 0;
		}

		public Header getContentType() {
			return null;
		}

		public boolean isChunked() {
			return false;
		}

		public boolean isRepeatable() {
			// The body is the single live connection stream and can be read only once.
			return false;
		}

		public boolean isStreaming() {
			return false;
		}

		public void writeTo(OutputStream outstream) throws IOException {

		}

	}

	/**
	 * Holds only an entity and a status line. Header lookups return null and every header or param
	 * setter is ignored.
	 */
	class CustomResponse implements HttpResponse
	{
		HttpEntity customEntity;
		StatusLine currentSL;

		public void addHeader(Header header) {

		}

		public void addHeader(String name, String value) {

		}

		public boolean containsHeader(String name) {
			return false;
		}

		public Header[] getAllHeaders() {
			// Returns null rather than an empty array, so callers that loop over headers must
			// check for null.
			return null;
		}

		public HttpEntity getEntity() {
			return customEntity;
		}

		public Header getFirstHeader(String name) {
			return null;
		}

		public Header[] getHeaders(String name) {
			return null;
		}

		public Locale getLocale() {
			return null;
		}

		public Header getLastHeader(String name) {
			return null;
		}

		public HttpParams getParams() {
			return null;
		}

		public ProtocolVersion getProtocolVersion() {
			return null;
		}

		public StatusLine getStatusLine() {
			return currentSL;
		}

		public HeaderIterator headerIterator() {
			return null;
		}

		public HeaderIterator headerIterator(String name) {
			return null;
		}

		public void removeHeader(Header header) {

		}

		public void removeHeaders(String name) {

		}

		public void setEntity(HttpEntity entity) {
			customEntity = entity;
		}

		public void setHeader(Header header) {

		}

		public void setHeader(String name, String value) {

		}

		public void setHeaders(Header[] headers) {

		}

		public void setLocale(Locale loc) {

		}

		public void setParams(HttpParams params) {

		}

		public void setReasonPhrase(String reason)
		throws IllegalStateException {

		}

		public void setStatusCode(int code) throws IllegalStateException {

		}

		public void setStatusLine(StatusLine statusline) {
			currentSL=statusline;
		}

		/**
		 * This overload and the three-argument one ignore their input; only
		 * setStatusLine(StatusLine) takes effect.
		 */
		public void setStatusLine(ProtocolVersion ver, int code) {

		}

		public void setStatusLine(ProtocolVersion ver, int code, String reason) {

		}

	}
}
