/*
 * Holds the current user's login state (email, authentication token, an error flag and an account
 * JSON object) in one shared instance made by the first getInstance call. getAuthentication sends
 * a request built by NetProcess through ClientServerFactory, parses the response body as JSON and
 * posts one Message to the caller's handler. Success puts arg1 1 and the token string in obj; any
 * other reply puts arg1 0 and the parsed JSON in obj. getAuthentication does not store the token
 * itself; it only reaches the handler's message.
 */
package zalnorix.bll.catalog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import zalnorix.bll.NetProcess;
import zalnorix.bll.net.ClientServerFactory;
import zalnorix.bll.net.ResponseListener;

/**
 * Class will keep login and will get the authentication token of current user
 * 
 */
public class AccountClass {
	private int flag;
	private String authen_token = "";
	private String email = "";
	private Context mContext;
	private JSONObject accountObject;
	private static AccountClass mInstance = null;

	/**
	 * Synchronized so two first calls cannot create two instances; only the first call's Context
	 * is kept, and later contexts are ignored.
	 */
	public static synchronized AccountClass getInstance(Context context) {
		if (null == mInstance) {
			mInstance = new AccountClass(context);
		}
		return mInstance;
	}

	public AccountClass(Context context) {
		mContext = context;
	}

	public int get_Was_error() {
		return flag;
	}

	public String getAuthen_token() {
		return authen_token;
	}

	public void setAuthen_token(String authen_token) {
		this.authen_token = authen_token;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void set_Was_error(int er) {
		flag = er;
	}

	public JSONObject getAccountObject() {
		return accountObject;
	}

	public void setAccountObject(JSONObject accountObject) {
		this.accountObject = accountObject;
	}

	/**
	 * Method execute working with authentication current user
	 * 
	 * @param accountID
	 *            Current account id
	 */
	public void getAuthentication(final String accountID, final String password, final Handler getResponse, final Handler inter_error) {
		// Recorded before the request is sent, so email holds the account id even if
		// authentication then fails.
		email = accountID;
		ClientServerFactory clientFactory = new ClientServerFactory();
		clientFactory.sendRequest(NetProcess.getInstance(mContext).AuthenticateAccount(accountID, password), new ResponseListener() {

			@Override
			public void onResponseReceivedSuccess(InputStream stream) {
				Message msg = new Message();
				String result = null;
				try {
					// UnsupportedEncodingException is a subclass of IOException and is caught
					// first, so it does not take the error path below; processing goes on with
					// result still null.
					result = ClientServerFactory.getJsonFromInputStream(stream);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
					// A body that cannot be read is reported as a transport error.
					onResponseReceivedError(e1.getMessage());
					return;
				}
				JSONObject json = null;
				try {
					// If parsing fails json stays null; IsSucuses returns false for null, so the
					// else branch posts arg1 0 with a null obj.
					json = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (CatalogContainer.IsSucuses(json)) {
					msg.arg1 = 1;
					try {
						// A success reply without an "authen_token" key leaves obj null while arg1
						// is still 1.
						msg.obj = json.getString("authen_token");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					msg.arg1 = 0;
					msg.obj = json;
				}
				getResponse.sendMessage(msg);
			}

			@Override
			public void onResponseReceivedError(String errorMessage) {
				// Transport errors go to the separate handler, if any, with the error text as obj,
				// and arg1 left at 0.
				Message msg = new Message();
				msg.obj = errorMessage;
				if (inter_error != null)
					inter_error.sendMessage(msg);
			}
		});

	}

}
