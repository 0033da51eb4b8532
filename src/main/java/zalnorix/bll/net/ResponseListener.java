/*
 * A pair of callbacks through which a sender reports a response stream or an error message.
 */
package zalnorix.bll.net;

import java.io.InputStream;

public interface ResponseListener { 
	void onResponseReceivedSuccess(InputStream stream);
	void onResponseReceivedError(String errorMsg);
}
