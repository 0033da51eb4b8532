package zalnorix.bll.netUpdate;

import android.content.Context;

import java.net.URL;
import java.util.Map;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.config.ConfigFactory;

/**
 * class for store and get some required field by netUpdate class
 */
public class UpdateProfile {

	/**
	 * Values are read once in the constructor. Later database or config changes apply only after a
	 * new profile is built and set as shared.
	 */
	private String serverProfileName;
	private String netUpdateVersion;
	private boolean isSLSConnection;
	private String updateHost;
	private String deviceSoftwareVersion;
	private String productFolderPath;
	private String internalStoragePath;
	private String dbPath;
	private String subscriptionID;
	private int vReaderVersion;
	private	int newsOnDemand;
	private	int jReaderMultiIssueLibrary;	
	private String applicationBrandName;
	private String locale;	
	private static UpdateProfile sharedUpdateProfile;
	
	/**
	 * getter for static instance of update porofile
	 */
	public static 	UpdateProfile getSharedUpdateProfile() {
		// Null until setSharedUpdateProfile is called. UpdateEnvironment's constructor reads it.
		return sharedUpdateProfile;
		}
	
	/**
	 * setter for static instance of update porofile
	 */
	public	 static void setSharedUpdateProfile(UpdateProfile newProfile) {
		sharedUpdateProfile = newProfile;
	}
	
	/**
	 * getting Brandname 
	 * @return Brandname
	 */
	public	String getApplicationBrandName() {
		return applicationBrandName;
	}
	public	String getLocale() {
		return locale;
	}
	
	/**
	 * constructor getting some necessary properties from database 
	 * @param mContext - current activity context 
	 */
	public UpdateProfile(Context mContext) {
		serverProfileName = ApplicationPDB.getInstance(mContext).getProfileName();
		netUpdateVersion = ApplicationPDB.getInstance(mContext).getNetUpdateVersion();
		isSLSConnection = ApplicationPDB.getInstance(mContext).isSLSConnection();
		updateHost = ApplicationPDB.getInstance(mContext).getUpdaterHost();
		deviceSoftwareVersion = ApplicationPDB.getInstance(mContext).getDeviceSoftwareVersion();
		productFolderPath = ApplicationPDB.getInstance(mContext).getSDCardAbsolutePath();
		dbPath = ApplicationPDB.getInstance(mContext).getDatabasePath();
		internalStoragePath = ApplicationPDB.getInstance(mContext).getInternalStorageAbsolutePath();
		subscriptionID = ApplicationPDB.getInstance(mContext).getSubscriptionId();
		vReaderVersion = ApplicationPDB.getInstance(mContext).GetVReaderVersion();
		applicationBrandName = ApplicationPDB.getInstance(mContext).getApplicationBrandName();
		locale = ApplicationPDB.getInstance(mContext).getLocale();
		newsOnDemand = ConfigFactory.getInstance(mContext).getNewsOnDemand();
		jReaderMultiIssueLibrary = ConfigFactory.getInstance(mContext).getjReaderMultiIssueLibrary();
	}
	
	/**
	 * escapes '%', ';', '/' and '?' for use in url parameters
	 * NOTE: this one does not change spaces to pluses.
	 * @param aString - input String
	 * @return modified aString
	 */
	private static String EscapedParamString(String aString) {
		// '%' must be replaced first, or the '%' in "%3b" would be escaped again to "%253b".
		// "a;b%" becomes "a%3bb%25". Spaces, '=' and '&' pass unchanged, and a null argument
		// throws NullPointerException.
		String result = new String(aString);
		result = result.replace("%", "%25");
    	result = result.replace(";", "%3b");
    	result = result.replace("/", "%2f");
    	result = result.replace("?", "%3f");
		return result;
	}
	
	
	/**
	 * builds the url for a request on the update host
	 * @param request - name of the request
	 * @param parameters - request parameters, may be null
	 * @return url of the request, or null if it could not be built
	 */
	public URL urlForRequest(String request, Map<String, String> parameters) {
		// The first pair is prefixed with '?' and later pairs are joined with ';'. {a=1, b=2}
		// gives "?a=1;b=2", in the map's iteration order. A null or empty map adds no query.
		String paramString = "";
		if (parameters != null) {
			for (String key : parameters.keySet()) {
				if (paramString.length() > 0) {
					paramString += ";";
				} else {
					paramString += "?";
				}
				paramString += EscapedParamString(key);
				paramString += "=";
				// A null value in the map throws NullPointerException in the escaper.
				paramString += EscapedParamString(parameters.get(key));
			}
		}
		URL url = null;
		try {
			// The request name and host are used unescaped. Any failure, such as a host without a
			// protocol, yields null instead of an exception.
			url = new URL(updateHost + "/" + request + paramString);
		} catch(Exception e) {
		}
		return url;
	}
	

	
	/**
	 *	returns value of serverProfileName
	 */	
	public String getServerProfileName() { return serverProfileName; }
	
	public String getDbPath() {
		return dbPath;
	}

	/**
	 * returns value of netUpdateVersion
	 */
	public String getNetUpdateVersion(){ return netUpdateVersion; }
	/**
	 * returns value of isSLSConnection
	 */
	public boolean isSLSConnection(){ return isSLSConnection; }
	/**
	 * returns value of updateHost
	 */
	public String getUpdateHost() { return updateHost; }
	/**
	 * returns value of deviceSoftwareVersion
	 */
	public String getDeviceSoftwareVersion(){ return deviceSoftwareVersion; }
	/**
	 * returns value of productFolderPath
	 */
	public String	getProductFolderPath() { return productFolderPath; }
	/**
	 * returns value of internalStoragePath
	 */
	public String getInternalStoragePath() { return internalStoragePath; }
	
	/**
	 * returns value of subscriptionID
	 */
	public String getSubscriptionID(){ return subscriptionID; }	

	public int getvReaderVersion() {
		return vReaderVersion;
	}
	/**
	 * @return the newsOnDemand
	 */
	public int getNewsOnDemand() {
		return newsOnDemand;
	}
	/**
	 * @return the jReaderMultiIssueLibrary
	 */
	public int getjReaderMultiIssueLibrary() {
		return jReaderMultiIssueLibrary;
	}
	
	
}
