/*
 * Builds the HTTP requests for the catalog server's product, purchase and account operations, and
 * reads JSON or text back from the responses. Each builder appends an operation name to the host
 * from ApplicationPDB, fills a URL-encoded form with the subscription id, the locale and usually
 * os "androidos", and returns the request unsent. The caller executes it and passes the response
 * to GetJsonResult or GetHTML. Account-bound operations add the authentication token held by
 * AccountClass, so a sign-in must have stored it first. Failures are printed and turned into null,
 * empty or body-less results rather than thrown.
 */
package zalnorix.bll;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import zalnorix.bll.catalog.AccountClass;
import zalnorix.bll.net.ClientServerFactory;

/**
 * Builds the requests sent to the catalog server
 * and reads its responses.
 */
public class NetProcess {
	/**
	 * Single shared instance created by getInstance; the context of the first call is the one kept
	 * for the life of the process.
	 */
	private static NetProcess instance =null;
	/**
	 * Operation names, each appended to the host URL to form the request path.
	 */
	private final String kCatalogOperationProducts="products";
	private final String kCatalogOperationEnable="enable";
	private final String kCatalogOperationDisable="disable";
	private final String kCatalogOperationPurchase="purchase";
	private final String kCatalogOperationTry="try";
	private final String kCatalogOperationBuy="buy";
	private final String kCatalogOperationAutorenew="auto-renew";
	
	/**
	 * Account operation names; update-billing is the one UpdateAccountInfo posts to.
	 */
	private final String kCatalogOperationCreateAccount="create-account";
	private final String kCatalogOperationAuthenticateAccount="authenticate-account";
	private final String kCatalogOperationAccountInfo="account-info";
	private final String kCatalogOperationUpdateBilling="update-billing";
	private final String kCatalogOperationChangeAccountPassword="change-password";
	private final String kCatalogOperationResetPassword="reset-password";
	
	/**
	 * Passed to ApplicationPDB and AccountClass on every lookup, so the host, subscription, locale
	 * and token are read fresh for each request rather than cached here.
	 */
	private Context mContext;
	
	/**
	 * The constructor is public, so instances can also be made outside getInstance, each keeping
	 * its own context.
	 */
	public NetProcess(Context context) {
		this.mContext = context;
	}
	
	/**
	 * Later calls return the existing instance and ignore ctx.
	 */
	public static NetProcess getInstance(Context ctx){
		if (instance == null){
			instance = new NetProcess(ctx);
		}
		return instance;
	}
	
	/**
	 * Every operation name is appended directly to this value, so the stored host must end with a
	 * slash, e.g. a host ending in "/api/" plus "try" gives "/api/try".
	 */
	public String getHostURL(){
		// Read on each call, so a host changed in ApplicationPDB applies to the next request
		// built.
		return ApplicationPDB.getInstance(mContext).getCatalogHost();
	}
	/**
	 * Builds the product list address with subscription, locale and platform as query values,
	 * inserted as they are. Returns null when the result is not a valid URL.
	 */
	public URL getProductsUrl(){
		URL retUrl = null;
		try {
			// For example, subscription "S1" and locale "en" give the host followed by
			// "products?subscription_id=S1&lang=en&os=androidos".
			retUrl = new URL(getHostURL()+kCatalogOperationProducts+"?subscription_id="+ApplicationPDB.getInstance(mContext).getSubscriptionId()+"&lang="+ApplicationPDB.getInstance(mContext).getLocale()+"&os=androidos");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return retUrl;
	}
	
	/**
	 * Same address as getProductsUrl, wrapped in a GET request that is ready to execute.
	 */
	public HttpUriRequest GetProducts(){
		HttpGet getRequest = null;
		try {
			// Only the part up to subscription_id goes through URI; lang and os are appended to
			// its string form, and HttpGet parses the whole string again. Returns null when the
			// first part fails to parse.
			getRequest = new HttpGet(new URI(getHostURL()+kCatalogOperationProducts+"?subscription_id="+ApplicationPDB.getInstance(mContext).getSubscriptionId())+"&lang="+ApplicationPDB.getInstance(mContext).getLocale()+"&os=androidos");
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return getRequest;
	}
	
	/**
	 * Form POST for a trial of one product. Like every builder here, it returns the request
	 * without executing it.
	 */
	public HttpUriRequest TryProduct(String ProductID){
		HttpPost postRequest = new HttpPost(getHostURL()+kCatalogOperationTry);
		// The size given is only an initial capacity; the list grows to hold all four fields.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		// The subscription id is read at build time, so the request carries whatever subscription
		// is current when it is built, not when it is sent.
		nameValuePairs.add(new BasicNameValuePair("subscription_id", ApplicationPDB.getInstance(mContext).getSubscriptionId()));
		nameValuePairs.add(new BasicNameValuePair("product_id", ProductID));
		nameValuePairs.add(new BasicNameValuePair("lang", ApplicationPDB.getInstance(mContext).getLocale()));
		nameValuePairs.add(new BasicNameValuePair("os", "androidos"));
		try {
			// UrlEncodedFormEntity without a charset encodes as ISO-8859-1. If encoding fails, the
			// request is returned with no body.
			postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return postRequest;
	}
	
	/**
	 * Purchase charged to the signed-in account, identified by the stored authentication token.
	 */
	public HttpUriRequest BuyProduct(String ProductID){
		HttpPost postRequest = new HttpPost(getHostURL()+kCatalogOperationBuy);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("subscription_id", ApplicationPDB.getInstance(mContext).getSubscriptionId()));
		// "account" selects charging the account named by authen_token; BuyProductbySerial posts
		// to the same buy operation with "serial-number" instead.
		nameValuePairs.add(new BasicNameValuePair("method", "account"));
		// The token is captured now, so a request built before a sign-in keeps the older value
		// even if it is sent later.
		nameValuePairs.add(new BasicNameValuePair("authen_token", AccountClass.getInstance(mContext).getAuthen_token()));
		nameValuePairs.add(new BasicNameValuePair("product_id", ProductID));
		nameValuePairs.add(new BasicNameValuePair("lang", ApplicationPDB.getInstance(mContext).getLocale()));
		nameValuePairs.add(new BasicNameValuePair("os", "androidos"));
		try {
			postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return postRequest;	
	}
	
	/**
	 * Purchase redeemed with a serial number. Unlike the other builders, this form carries no lang
	 * or os field.
	 */
	public HttpUriRequest BuyProductbySerial(String ProductSerila){
		HttpPost postRequest = new HttpPost(getHostURL()+kCatalogOperationBuy);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
		nameValuePairs.add(new BasicNameValuePair("subscription_id", ApplicationPDB.getInstance(mContext).getSubscriptionId()));
		nameValuePairs.add(new BasicNameValuePair("method", "serial-number"));
		// The serial goes in serial_number_token, and authen_token is still read from AccountClass
		// and sent, as in BuyProduct.
		nameValuePairs.add(new BasicNameValuePair("serial_number_token", ProductSerila));
        nameValuePairs.add(new BasicNameValuePair("authen_token", AccountClass.getInstance(mContext).getAuthen_token()));
        try {
			postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return postRequest;
	}
	
	/**
	 * Turns automatic renewal of one product on or off, sending the signed-in account's token.
	 */
	public HttpUriRequest Auto_renewProduct(String productid,boolean isauto_renew){
		HttpPost postRequest = new HttpPost(getHostURL()+this.kCatalogOperationAutorenew);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("subscription_id", ApplicationPDB.getInstance(mContext).getSubscriptionId()));
		// The server receives the flag as the text "yes" or "no".
		nameValuePairs.add(new BasicNameValuePair("auto_renew", isauto_renew?"yes":"no"));
		nameValuePairs.add(new BasicNameValuePair("authen_token", AccountClass.getInstance(mContext).getAuthen_token()));
		nameValuePairs.add(new BasicNameValuePair("product_id", productid));
		nameValuePairs.add(new BasicNameValuePair("lang", ApplicationPDB.getInstance(mContext).getLocale()));
        nameValuePairs.add(new BasicNameValuePair("os", "androidos"));
		try {
			postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return postRequest;
	}
	
	/**
	 * Returns null when the response has no body, reading fails or the body is not a JSON object.
	 */
	public JSONObject GetJsonResult(HttpResponse response){
		JSONObject tryJson = null;
		try {
			HttpEntity entity = response.getEntity();
			String result;
			if (entity != null) {
                InputStream instream = entity.getContent();
                // The whole body is read as text first and then parsed, so a top-level JSON array
                // or bare value throws JSONException and gives null.
                result= ClientServerFactory.getJsonFromInputStream(instream);
                tryJson = new JSONObject(result);
            }	
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tryJson;
	}
	
	
	/**
	 * Registration with profile data; the profile fields are sent under dotted names such as
	 * "profile.profession".
	 */
	public HttpUriRequest CreateAccount(String account_id,String password, String profession, String specialty, String member_id){
		HttpPost postRequest = new HttpPost(getHostURL() + kCatalogOperationCreateAccount);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
	        // Unlike AuthenticateAccount, the id and password are sent untrimmed here, so spaces
	        // typed at registration stay part of them.
	        nameValuePairs.add(new BasicNameValuePair("account_id", account_id));
            nameValuePairs.add(new BasicNameValuePair("password", password));
            nameValuePairs.add(new BasicNameValuePair("profile.profession", profession));
            nameValuePairs.add(new BasicNameValuePair("profile.specialty", specialty));
            nameValuePairs.add(new BasicNameValuePair("profile.member_id", member_id));
            nameValuePairs.add(new BasicNameValuePair("subscription_id", ApplicationPDB.getInstance(mContext).getSubscriptionId()));
            nameValuePairs.add(new BasicNameValuePair("lang", ApplicationPDB.getInstance(mContext).getLocale()));
            nameValuePairs.add(new BasicNameValuePair("os", "androidos"));
            try {
			postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return postRequest;
	}
	/**
	 * Registration with account id and password only, without profile fields.
	 */
	public HttpUriRequest CreateAccount(String account_id,String password){
		HttpPost postRequest = new HttpPost(getHostURL() + kCatalogOperationCreateAccount);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
	        nameValuePairs.add(new BasicNameValuePair("account_id", account_id));
            nameValuePairs.add(new BasicNameValuePair("password", password));
            nameValuePairs.add(new BasicNameValuePair("subscription_id", ApplicationPDB.getInstance(mContext).getSubscriptionId()));
            nameValuePairs.add(new BasicNameValuePair("lang", ApplicationPDB.getInstance(mContext).getLocale()));
            nameValuePairs.add(new BasicNameValuePair("os", "androidos"));
            try {
			postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return postRequest;
	}
	/**
	 * Sign-in form with the subscription, id, password, lang and os; it carries no authen_token.
	 */
	public HttpUriRequest AuthenticateAccount(String account_id,String password){
		HttpPost postRequest = new HttpPost(getHostURL() + kCatalogOperationAuthenticateAccount);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("subscription_id", ApplicationPDB.getInstance(mContext).getSubscriptionId()));
	        // Both values are trimmed before sending, so leading or trailing spaces never reach
	        // the server; a null value throws NullPointerException.
	        nameValuePairs.add(new BasicNameValuePair("account_id", account_id.trim()));
            nameValuePairs.add(new BasicNameValuePair("password", password.trim()));
            nameValuePairs.add(new BasicNameValuePair("lang", ApplicationPDB.getInstance(mContext).getLocale()));
            nameValuePairs.add(new BasicNameValuePair("os", "androidos"));
            try {
			postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return postRequest;
	}
	
	/**
	 * Takes the token as a parameter instead of reading AccountClass, so the caller decides which
	 * token is queried.
	 */
	public HttpUriRequest GetAccountInfo(String authen_token){
		HttpPost postRequest = new HttpPost(getHostURL() + kCatalogOperationAccountInfo);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("authen_token", authen_token));
        nameValuePairs.add(new BasicNameValuePair("subscription_id", ApplicationPDB.getInstance(mContext).getSubscriptionId()));
        nameValuePairs.add(new BasicNameValuePair("lang", ApplicationPDB.getInstance(mContext).getLocale()));
        nameValuePairs.add(new BasicNameValuePair("os", "androidos"));
        try {
			postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return postRequest;
	}
	
	/**
	 * Adds lang and os to the caller's list itself, so the list must be modifiable, and passing
	 * the same list twice sends each of these fields twice. The caller supplies every other field.
	 */
	public HttpUriRequest UpdateAccountInfo(List<NameValuePair> nameValuePairs){
		// Posts to the update-billing operation.
		HttpPost postRequest = new HttpPost(getHostURL() + kCatalogOperationUpdateBilling);
		// Appended after the caller's entries, so lang and os come last in the encoded body.
		nameValuePairs.add(new BasicNameValuePair("lang", ApplicationPDB.getInstance(mContext).getLocale()));
        nameValuePairs.add(new BasicNameValuePair("os", "androidos"));
        try {
			postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return postRequest;
	}
	
	/**
	 * Same contract as UpdateAccountInfo, for the update-profile operation.
	 */
	public HttpUriRequest UpdateProfileInfo(List<NameValuePair> nameValuePairs){
		HttpPost postRequest = new HttpPost(getHostURL() + "update-profile");
		nameValuePairs.add(new BasicNameValuePair("lang", ApplicationPDB.getInstance(mContext).getLocale()));
        nameValuePairs.add(new BasicNameValuePair("os", "androidos"));
        try {
			postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return postRequest;
	}
	
	/**
	 * Enable and disable send the same fields and differ only in the operation name.
	 */
	public HttpUriRequest SetEnable(String ProductID){
		HttpPost postRequest = new HttpPost(getHostURL() + kCatalogOperationEnable);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("subscription_id", ApplicationPDB.getInstance(mContext).getSubscriptionId()));
        nameValuePairs.add(new BasicNameValuePair("product_id", ProductID));
        nameValuePairs.add(new BasicNameValuePair("lang", ApplicationPDB.getInstance(mContext).getLocale()));
        nameValuePairs.add(new BasicNameValuePair("os", "androidos"));
        try {
			postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return postRequest;
	}
	
	public HttpUriRequest SetDisable(String ProductID){
		HttpPost postRequest = new HttpPost(getHostURL() + kCatalogOperationDisable);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("subscription_id", ApplicationPDB.getInstance(mContext).getSubscriptionId()));
        nameValuePairs.add(new BasicNameValuePair("product_id", ProductID));
        nameValuePairs.add(new BasicNameValuePair("lang", ApplicationPDB.getInstance(mContext).getLocale()));
        nameValuePairs.add(new BasicNameValuePair("os", "androidos"));
        try {
			postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return postRequest;
	}
	
	/**
	 * Returns the body as text, or an empty string when there is no body or reading fails.
	 */
	public static String GetHTML(HttpResponse response){
		// Assigned only after a complete read, so a read that fails partway returns "" rather than
		// the part already read.
		String result="";
		HttpEntity entity;
		try {
			entity = response.getEntity();
			if (entity != null) {
			    InputStream instream = entity.getContent();
			    result=ClientServerFactory.getJsonFromInputStream(instream);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	
		return result;
	}
	/**
	 * When fetching fails, the stream stays null and is still passed to createFromStream. The
	 * stream is closed once read, which releases the connection.
	 */
	public static Drawable GetImage(String ImageUrl){
		InputStream stream = null;
		try {
			// Any response body is used, because fetch checks no status; a body that is not an
			// image makes createFromStream return null.
			stream = fetch(ImageUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// "src" is only the source name handed along with the stream.
		Drawable image = Drawable.createFromStream(stream, "src");
		try {
			if (stream != null)
				stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}
	/**
	 * Uses a new client per call and does not check the status code, so the body of any response
	 * is returned. The caller owns the returned stream and must close it.
	 */
	public static InputStream fetch(String urlString) throws MalformedURLException, IOException {
	    DefaultHttpClient httpClient = new DefaultHttpClient();
	    // HttpGet(String) throws IllegalArgumentException for an address it cannot parse, not
	    // MalformedURLException.
	    HttpGet request = new HttpGet(urlString);
	    HttpResponse response = httpClient.execute(request);
	    return response.getEntity().getContent();
	}
}
