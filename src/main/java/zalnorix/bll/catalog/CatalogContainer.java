/*
 * Shared access point for product operations: buying by id, buying by serial, setting auto-renew,
 * downloading an icon file and reading server error replies. Each request method builds its
 * request with NetProcess, sends it through ClientServerFactory, parses the body into a JSONObject
 * and posts it as obj of one Message to the caller's handler. Transport errors from the auto-renew
 * and serial calls go to handler_back_error instead. IsSucuses decides whether a reply counts as
 * success, and getErrorMessageOfBay reads a failure reply, clearing the shared account token when
 * the token has expired.
 */
package zalnorix.bll.catalog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import zalnorix.bll.DialogHelper;
import zalnorix.bll.NetProcess;
import zalnorix.bll.net.ClientServerFactory;
import zalnorix.bll.net.ResponseListener;
import zalnorix.medical.views.R;

/**
 * Class will keep auto completed operations with product's catalog
 * 
 */
public class CatalogContainer {
	private String name;
	private String description;
	private Context mContext;
	private static CatalogContainer mInstance = null;

	// Local flag of errors
	private static String authen_token_expired = "authen-token-expired";
	private static String card_expired = "card-expired";
	private static String card_declined = "card-declined";
	private static String invalid_serial_numbe_token = "invalid-serial-number-token";
	private static String unknown_product = "unknown-product";
	private static String system = "system";

	/**
	 * Created with the no-argument Handler constructor, so it runs on the Looper of the thread
	 * that constructs this object; it shows the product error dialog only for messages whose what
	 * is 123 and ignores all others.
	 */
	Handler handler_back_error = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 123:
				DialogHelper.showErrorWindow(mContext, mContext.getString(R.string.error_try_product), mContext.getString(R.string.dialog_button_close));
				break;
			}
		}
	};

	/**
	 * The Context from the first call is kept for the instance's lifetime and is used for strings
	 * and dialogs.
	 */
	public static synchronized CatalogContainer getInstance(Context context) {
		if (null == mInstance) {
			mInstance = new CatalogContainer(context);
		}
		return mInstance;
	}

	public CatalogContainer(Context context) {
		mContext = context;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public void buyProduct(final String productID, final Handler getHandlerReponse) {
		ClientServerFactory clientFactory = new ClientServerFactory();
		clientFactory.sendRequest(NetProcess.getInstance(mContext).BuyProduct(productID), new ResponseListener() {
			@Override
			public void onResponseReceivedSuccess(InputStream stream) {
				Message msg = new Message();
				String result = null;
				try {
					result = ClientServerFactory.getJsonFromInputStream(stream);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				JSONObject json = null;
				try {
					json = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// obj is the parsed reply, or null if the body could not be read or parsed; what
				// and arg1 stay 0, so the handler must inspect obj, for example with IsSucuses.
				msg.obj = json;
				getHandlerReponse.sendMessage(msg);

			}

			@Override
			public void onResponseReceivedError(String errorMessage) {
			}
		});

	}

	/**
	 * The autorenew flag is passed straight into the request built by NetProcess; the reply is
	 * handled the same way as in buyProduct.
	 */
	public void autrenewSetProduct(final String productID, boolean autorenew, final Handler getHandlerReponse) {
		ClientServerFactory clientFactory = new ClientServerFactory();
		clientFactory.sendRequest(NetProcess.getInstance(mContext).Auto_renewProduct(productID, autorenew), new ResponseListener() {
			@Override
			public void onResponseReceivedSuccess(InputStream stream) {
				Message msg = new Message();
				String result = null;
				try {
					result = ClientServerFactory.getJsonFromInputStream(stream);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				JSONObject json = null;
				try {
					json = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				msg.obj = json;
				getHandlerReponse.sendMessage(msg);

			}

			@Override
			public void onResponseReceivedError(String errorMessage) {
				// The error text goes in obj with what left at 0.
				Message msg = new Message();
				msg.obj = errorMessage;
				handler_back_error.sendMessage(msg);
			}
		});

	}

	/**
	 * Same flow as buyProduct, with the request keyed by serial instead of product id.
	 */
	public void buyProductBySerial(final String productSerial, final Handler getHandlerReponse) {
		ClientServerFactory clientFactory = new ClientServerFactory();
		clientFactory.sendRequest(NetProcess.getInstance(mContext).BuyProductbySerial(productSerial), new ResponseListener() {
			@Override
			public void onResponseReceivedSuccess(InputStream stream) {
				Message msg = new Message();
				String result = null;
				try {
					result = ClientServerFactory.getJsonFromInputStream(stream);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				JSONObject json = null;
				try {
					json = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				msg.obj = json;
				getHandlerReponse.sendMessage(msg);

			}

			@Override
			public void onResponseReceivedError(String errorMessage) {
				Message msg = new Message();
				msg.obj = errorMessage;
				handler_back_error.sendMessage(msg);
			}
		});

	}

	/**
	 * Method downloads the file at the given url address into a directory
	 * 
	 * @param address
	 *            Contains server URL path
	 * @param destDir
	 *            Contains full path to catalog
	 * @param fileName
	 *            Contains file name for file which will be saved
	 * @return The String value contains save file full path and name. If file
	 *         wasn't saved method returns an empty string
	 */
	public String saveIcon(URL address, File destDir, String fileName) {
		String answer = "";
		try {
			HttpURLConnection urlConnection = (HttpURLConnection) address.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.connect();
			File file = new File(destDir, fileName);
			// createNewFile returns false when the file already exists; the FileOutputStream
			// opened next truncates it either way.
			file.createNewFile();
			FileOutputStream fileOutput = new FileOutputStream(file);
			InputStream inputStream = urlConnection.getInputStream();
			int downloadedSize = 0;
			byte[] buffer = new byte[1024];
			int bufferLength = 0;

			// read returns -1 at end of stream, which ends the loop; each chunk of up to 1024
			// bytes is written as read.
			while ((bufferLength = inputStream.read(buffer)) > 0) {
				fileOutput.write(buffer, 0, bufferLength);
				downloadedSize += bufferLength;
			}
			fileOutput.close();
			inputStream.close();
			// Set only after both streams are closed, so any IOException before this point leaves
			// the result as the empty string.
			answer = file.getPath();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return answer;
	}

	/**
	 * True only for a non-null object whose "success" value reads as the int 1; a missing key,
	 * another number or a non-numeric value gives false.
	 */
	public static boolean IsSucuses(JSONObject res) {
		try {
			if (res != null && res.has("success")) {
				if (res.getInt("success") == 1) {
					return true;
				} else
					return false;
			} else {
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * This method make fetch from server based on url address
	 * 
	 * @param url
	 *            URL address of server
	 * @return InputStream with the content of the response
	 * @throws IOException
	 * @throws MalformedURLException
	 */
	private static InputStream fetch(String url) throws MalformedURLException, IOException {
		// Runs a blocking GET with a new DefaultHttpClient and returns the response entity's
		// content stream, which the caller must read and close.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet request = new HttpGet(url);
		HttpResponse response = httpClient.execute(request);
		return response.getEntity().getContent();
	}

	/**
	 * Method resolve errors from message and will made same correct operation
	 * 
	 * @param error
	 *            Error as JSONObject
	 * @return The error message form JSON which can be shown as Toast if
	 *         necessary
	 */
	public String getErrorMessageOfBay(JSONObject error) {
		String typeError = "";
		String ErrorDescription = "";
		try {
			// The three reads run in order and stop at the first missing key. For example,
			// {"type":"authen-token-expired","description":"x"} sets typeError, throws at
			// "details", leaves ErrorDescription empty, still clears the token below and returns
			// "".
			typeError = error.getString("type");
			error.getString("details");
			ErrorDescription = error.getString("description");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		/* Error of wrong authentication token */
		if (typeError.equals(authen_token_expired)) {
			// Clearing the shared token marks the user as needing to authenticate again.
			AccountClass.getInstance(mContext).setAuthen_token("");
		} else if (typeError.equals(authen_token_expired)) {

		} else if (typeError.equals(card_expired)) {

		} else if (typeError.equals(card_declined)) {

		} else if (typeError.equals(invalid_serial_numbe_token)) {

		} else if (typeError.equals(unknown_product)) {

		} else if (typeError.equals(system)) {

		}

		// The description text, or "" when it was not read.
		return ErrorDescription;
	}

}
