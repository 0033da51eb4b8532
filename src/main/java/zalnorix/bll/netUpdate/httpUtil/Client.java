/*
 * Static entry points that wrap the listener in a CallbackWrapper, hand it with the request to a
 * new AsynchronousSender thread and return without waiting. The two methods differ only in the
 * flag passed to the sender, which picks how it connects.
 */
package zalnorix.bll.netUpdate.httpUtil;

import org.apache.http.HttpRequest;

public class Client
{

	/**
	 * Sends a request to the server. 
	 * @param request
	 * @param callback
	 */
	public static void sendRequest(HttpRequest request, ResponseListener callback)
	{
		// Goes through the shared Apache client, so requests sent this way run one at a time.
		new AsynchronousSender(request, new CallbackWrapper(callback),false).start();
	}
	
	
	public static void sendSimpleRequest(HttpRequest request, ResponseListener callback)
	{
		// Uses HttpURLConnection. The request must be an HttpGet or HttpPut, and a PUT entity must
		// be a ByteArrayEntity.
		new AsynchronousSender(request, new CallbackWrapper(callback),true).start();
	}

}
