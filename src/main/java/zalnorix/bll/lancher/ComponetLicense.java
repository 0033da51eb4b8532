/*
 * Reads a component license from a property-list file, checks that it belongs to this device and
 * component, and decides whether it has expired. It also verifies an RSA signature over a data
 * file. The constructor parses the file and fills the public identifier, type and expiration
 * fields. isLicened and getDaysForExpier then compare those fields against ApplicationPDB's
 * subscription id and reference date. The expiry result is cached per component in the
 * "componentLicenese" shared preferences, so it persists across instances, while the static
 * certificate and file helpers serve verefySing and hold no state.
 */
package zalnorix.bll.lancher;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import zalnorix.bll.ApplicationPDB;
import zalnorix.xml.plist.domain.Dict;
import zalnorix.xml.plist.domain.False;
import zalnorix.xml.plist.domain.PList;
import zalnorix.xml.plist.domain.PListObject;
import zalnorix.xml.plist.domain.True;

public class ComponetLicense {
	private Context mContext;
	public String componentUniqueIdentifier="";
	public String deviceUniqueIdentifier="";
	public String licenseType ="";
	public Date expirationDate;
	/**
	 * Last computed expiry result; isLicened loads it from preferences and saveIsExpiered writes
	 * it back.
	 */
	private boolean isExpiered =false;
	/**
	 * plist loaded from the license file
	 */
	private PList properyPlist;
	/**
	 * A missing file leaves every string field empty and expirationDate null. A failed open leaves
	 * the plist null, so getDataFromProperty skips filling the fields.
	 */
	public ComponetLicense(Context context,String licensePath)
	{
		mContext = context;
		File licenseFile = new File(licensePath);
		if(licenseFile.exists())
		{
			try {
				Date currentTime = new Date();
				properyPlist = ComponentFactory.getInstance().getPlistObject(new FileInputStream(licenseFile));
			} 
			catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			getDataFromProperty();	
		}
	}
	public void getDataFromProperty()
	{
			if(properyPlist!=null)
			{
				componentUniqueIdentifier= (String)getProperyValue("componentUniqueIdentifier");
				deviceUniqueIdentifier = (String)getProperyValue("deviceUniqueIdentifier");
				licenseType = (String) getProperyValue("licenseType");
				
				expirationDate =(Date)getProperyDateValue("expirationDate");
				// getProperyDateValue falls back to the current time, so expirationDate is
				// non-null here whenever a plist was loaded.
				Log.i("licensePath:"+componentUniqueIdentifier, "licenseType :"+licenseType+" d:"+expirationDate.toGMTString());
			}
			
	}
	private void  saveIsExpiered()
	{
		   // Mode 0 is Context.MODE_PRIVATE. The key is the component id plus "_expiered", the
		   // same key isLicened reads.
		   SharedPreferences pref = mContext.getSharedPreferences("componentLicenese",0);
		   SharedPreferences.Editor editSharedPref = pref.edit();
		   editSharedPref.putBoolean(componentUniqueIdentifier+"_expiered",isExpiered);
		   // commit writes synchronously, so the flag is stored before isLicened returns.
		   editSharedPref.commit();
	}
	private boolean isLisenesExpired()
	{
		boolean result = false;
		int returnValue=-1;
		// Only these three license types can expire; any other type, including an empty one,
		// yields false.
		if (licenseType.equals("subexp")||licenseType.equals("permanent")|| licenseType.equals("trial")){
			
			
			// A known server date is preferred over the device clock. A negative distance to
			// expirationDate counts as expired.
			if(ApplicationPDB.serverDate !=null){
				returnValue = ApplicationPDB.getDaysDistenition(ApplicationPDB.serverDate,expirationDate);
				if(returnValue<0)
					result = true;
				return result;
			}
			
			
			returnValue = ApplicationPDB.getDaysDistenition(new Date(),expirationDate);
			if(returnValue<0)
				result = true;
		}
		return result;
	}
	public int getDaysForExpier()
	{
		// The -1 start is always overwritten. The same server-then-device reference date as
		// isLisenesExpired is used, so callers see the value that decides expiry.
		int returnValue=-1;
		if(ApplicationPDB.serverDate !=null)
			returnValue = ApplicationPDB.getDaysDistenition(ApplicationPDB.serverDate,expirationDate);
		else
	
		returnValue = ApplicationPDB.getDaysDistenition(new Date(),expirationDate);
		return returnValue;
	}
	/**
	 * Gets value of the selected key as {@link String} from the license plist
	 * 
	 * @param properyKey
	 *            application key for which we is need to get
	 */
	protected String getProperyValue(String properyKey) {
		// The key must hold a string or be absent, which gives ""; any other stored type makes
		// this cast throw ClassCastException.
		return (String) getObjectFromProperty(properyKey);
	}
	protected Date getProperyDateValue(String properyKey) 
	{
		
		Dict dRoot = (Dict) properyPlist.getRootElement();
		PListObject obj = dRoot.getConfigurationObject(properyKey);
		Date result;
		// A missing key or a non-date value yields the current time, never null.
		if (obj != null && obj instanceof zalnorix.xml.plist.domain.Date) {
			result = ((zalnorix.xml.plist.domain.Date) obj).getValue();
		}else
			result= new Date();
		return result;
	}

	/**
	 * Gets value of the selected key as {@link Object} from the license plist
	 * 
	 * @param key
	 *            application key for which we is need to get
	 */	
	protected Object getObjectFromProperty(String key) {
		Dict dRoot = (Dict) properyPlist.getRootElement();
		PListObject obj = dRoot.getConfigurationObject(key);
		// Plist wrappers are unwrapped to their plain Java values. A missing key or an unlisted
		// type returns the empty string.
		if (obj != null) {
			if (obj instanceof zalnorix.xml.plist.domain.Integer) {
				return ((zalnorix.xml.plist.domain.Integer) obj).getValue();
			}

			else if (obj instanceof zalnorix.xml.plist.domain.Date) {
				return ((zalnorix.xml.plist.domain.Date) obj).getValue();
			} else if (obj instanceof zalnorix.xml.plist.domain.String) {
				return ((zalnorix.xml.plist.domain.String) obj).getValue().toString();
			}
			else if (obj instanceof True) {
				return ((True) obj).getValue();
			}
			else if (obj instanceof False) {
				return ((False) obj).getValue();
			}
		}
		return "";
	}
	/**
	 * Converts {@link String} to {@link Date}
	 * 
	 * @param date
	 *            date in string represantation
	 */
	private Date convertdate(String date) 
	{
		Date rezDate = new Date();
		// Parses UTC timestamps in the yyyy-MM-dd'T'HH:mm:ss'Z' pattern; any parse failure leaves
		// the current time as the result.
		SimpleDateFormat m_dateFormat=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		m_dateFormat.setTimeZone(TimeZone.getTimeZone("Z"));
		try {
			rezDate = m_dateFormat.parse(date);
		} catch (Exception e) {

		}
		 return rezDate;
	}
	
	public boolean isLicened(String uID)
	{
		// Returns true when either identifier differs from this license; otherwise it returns the
		// expiry flag.
		boolean result=true;
		
		  String buID = ApplicationPDB.getInstance(mContext).getSubscriptionId();
		if(buID.equals(deviceUniqueIdentifier)&&uID.equals(componentUniqueIdentifier))
		{
			SharedPreferences pref = mContext.getSharedPreferences("componentLicenese",0);
			
			boolean isExist=pref.getBoolean(componentUniqueIdentifier+"_exist",false);
			// On the first sight of a component, "_exist" and the server start date are staged.
			// The edit is committed only when a server date is known, so without one this block
			// runs again on the next call.
			if(!isExist)
			{
			 
			   SharedPreferences.Editor editSharedPref = pref.edit();
			   editSharedPref.putBoolean(componentUniqueIdentifier+"_exist",true);
			   if(ApplicationPDB.serverDate !=null)
			   {
				   editSharedPref.putString(componentUniqueIdentifier+"_DateStart",ApplicationPDB.serverDate.toLocaleString());
				   editSharedPref.commit();
			   }
			}
			isExpiered=pref.getBoolean(componentUniqueIdentifier+"_expiered",false);
			// Once a stored flag is true, it is recomputed only when a server date is available.
			// For example, a stored true with serverDate null is returned unchanged, so changing
			// the device clock cannot clear it.
			if(!isExpiered||ApplicationPDB.serverDate !=null)
			{	
				isExpiered = isLisenesExpired();
				saveIsExpiered();
			}
			result = isExpiered;
		}
		return result;
	}
	
	public int verefySing(String pathToAssetCerteficate,String pathToDataFile,String pathToSingfile)
	{
		
		 try {
		        // The certificate is read from the app assets. If it cannot be parsed,
		        // getCerteficate returns null, and the exception that follows lands in the catch,
		        // giving -4.
		        Certificate cert = getCerteficate(mContext.getAssets().open(pathToAssetCerteficate));
		        PublicKey pubkey1 = cert.getPublicKey();
		        String algoritm="SHA1withRSA";

		        File file1 = new File(pathToSingfile);
		        // Return codes: -3 when the signature file is missing, 1 when the SHA1withRSA
		        // signature matches the whole data file, and -4 on a mismatch or any error.
		        if(!file1.exists())
		        	return -3;
		        
		        byte[] signature = getBytesFromFile(file1);
		        Signature verifyalg = Signature.getInstance(algoritm);
		        verifyalg.initVerify(pubkey1);
		        file1 = new File(pathToDataFile);
		        // A missing data file gives null here, which makes update throw and also ends in
		        // -4.
		        byte[] data = getBytesFromFile(file1 );
		        verifyalg.update(data);
		        if (verifyalg.verify(signature))
		            return 1;
		        else
		            return -4;
		    } catch (Exception e) {
		        System.out.println("Error "+e);
		       
		    } 
		     return -4;     
	}
    public static Certificate getCerteficate(InputStream inputStram) {
        Certificate crt = null;
       
        CertificateFactory cf = null;
		try {
			// If the X.509 factory is unavailable, cf stays null and generateCertificate throws
			// inside the second try, so either failure returns null.
			cf = CertificateFactory.getInstance("X.509");
		} catch (Exception e2) {
			e2.printStackTrace();
		}
        try {
            crt = cf.generateCertificate(inputStram);
        } catch (Exception e2) {
			e2.printStackTrace();
		}
       
        return crt;
    }
    public static byte[] getBytesFromFile(File file) throws IOException {
		// Get the size of the file
		if (!file.exists())
			return null;
		long length = file.length();
		// Array lengths are ints, so files longer than Integer.MAX_VALUE bytes are refused.
		if (length > Integer.MAX_VALUE) {
			// File is too large
			throw new IOException(String.format("The file %s is too large to be hold in a byte array", file.getName()));
		}

		// Create the byte array to hold the data
		byte[] bytes = new byte[(int) length];

		// Read in the bytes
		InputStream is = new FileInputStream(file);
		int offset = 0;
		int numRead = 0;
		// read may return fewer bytes than asked, so the loop keeps filling from offset until the
		// array is full or read returns -1. For example, a 10-byte file read as 4 then 6 ends with
		// offset 10.
		while (offset < bytes.length
				&& (numRead = is.read(bytes, offset, bytes.length - offset))
						>= 0) {
			offset += numRead;
		}

		// Ensure all the bytes have been read in
		if (offset < bytes.length) {
			throw new IOException("Faile to read all contents of file: " + file.getName());
		}

		// Close the input stream and return bytes
		is.close();
		return bytes;
	}
}
