package zalnorix.bll.netUpdate;

import android.content.Context;

import zalnorix.bll.ApplicationPDB;

/**
 * implementation for Device class
 */
public class Device {
	/**
	 * getter for descr
	 * @return descr for current device
	 */
private static String descr;
/**
 * All members are static, so the process holds one descr, one free space value and one update
 * token, shared by every caller.
 */
static public String descr() {
		return descr;
	}
	/**
	 * setter for descr
	 * @param value - new String value
	 */
	static public void descr(String value) {
		descr = value;
	}
	/**
	 * getter for free space on device
	 * @return free space on current device
	 */
private static int freeSpace;
	static public int freeSpace() {
		return freeSpace;
	}
	/**
	 * setter for free space on the device
	 * @param value - new int value
	 */
	static public void freeSpace(int value) {
		freeSpace = value;
	}
	
	/**
	 * does not do anything yet
	 */
	static public void incrementUpdateToken() {
	}
	
	/** update token of this device */
private static int updateToken;
	static public int updateToken() { return updateToken; }
	static public void updateToken(int token) { updateToken = token; }	
	
	/**
	 * returns subscription id from database
	 * @param mContext - current activity context 
	 * @return subscription id from data base
	 */
	static public String subscriptionId(Context mContext) {		
		// This is not kept in a field. Each call asks ApplicationPDB again for the stored
		// subscription id.
		return ApplicationPDB.getInstance(mContext).getSubscriptionId();
	}	
	
}
