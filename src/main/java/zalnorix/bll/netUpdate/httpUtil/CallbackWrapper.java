package zalnorix.bll.netUpdate.httpUtil;

import org.apache.http.HttpResponse;

/**
 * Wrapper that encapsules the callback and HttpResponse within out of band mechanism 
 * so as to give the ResponseListener the desired callback values.
 *
 */
public class CallbackWrapper
{

	private ResponseListener callbackActivity;
	private HttpResponse response;

	public CallbackWrapper(ResponseListener callback)
	{
		this.callbackActivity = callback;
	}

	/**
	 * Passes the stored response, which is null unless setResponse was called first.
	 */
	public void error()
	{
		callbackActivity.onResponseError(response);
	}
	
	public void error(Exception e)
	{
		callbackActivity.onResponseError(e);
	}

	/**
	 * Call setResponse before this, or the listener receives null.
	 */
	public void responseReceived()
	{
		callbackActivity.onResponseReceived(response);
	}

	public void setResponse(HttpResponse response)
	{
		this.response = response;
	}

}
