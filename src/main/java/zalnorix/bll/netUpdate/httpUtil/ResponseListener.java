package zalnorix.bll.netUpdate.httpUtil;

import org.apache.http.HttpResponse;

/**
 * The interface that contains callbacks for response.
 *
 */
public interface ResponseListener
{

	/**
	 * Called on the sender thread, not on the caller's thread.
	 */
	public void onResponseReceived(HttpResponse response);

	public void onResponseError(HttpResponse response);

	/**
	 * For a non-simple request, this may be followed by onResponseReceived when only the Date
	 * header failed.
	 */
	public void onResponseError(Exception e);
}
