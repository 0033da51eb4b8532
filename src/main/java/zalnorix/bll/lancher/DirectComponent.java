/*
 * Builds a component whose settings come from an Info.plist inside the app assets, then reads its
 * bundle keys into fields. The constructor parses the plist through ComponentFactory and marks the
 * component as license-agreed, preinstalled and direct. It then calls getPropertyData, which first
 * lets Component read its own keys before reading the bundle keys below. The visibility and
 * child-launch hooks do nothing in this class.
 */
package zalnorix.bll.lancher;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Date;

import pelsaTra.vReader.vReaderSearchResult;

import zalnorix.bll.ApplicationPDB;

public class DirectComponent  extends Component {

	

	/**
	 * Key names looked up in the Info.plist dictionary by getPropertyData.
	 */
	public static final String kDevelopmentRegion = "CFBundleDevelopmentRegion";
	public static final String kDictionaryVersion = "CFBundleInfoDictionaryVersion";
	public static final String kPackageType = "CFBundlePackageType";
	public static final String kIdentifier = "CFBundleIdentifier";
	public static final String kExecutable = "CFBundleExecutable";
	public static final String kSignature = "CFBundleSignature";
	public static final String kComponentVersion = "PDAV-ComponentVersion";
	/** application CFBundleDevelopmentRegion value */

	protected String developmentRegion = "";

	/** application CFBundleIdentifier value */
	protected String identifier;
	/** application CFBundleInfoDictionaryVersion value */
	protected String dictionaryVersion;
	/** application CFBundlePackageType value */
	protected String packageType;
	/** application CFBundleExecutable value */
	protected String executable;
	/** application CFBundleSignature value */
	protected String signature;

	/** application PDAV-ComponentVersion value */
	public String componentVersion;

	/**
	 * Initialize new instance of {@link DirectComponent} class from the
	 * Info.plist file in the assets.
	 * 
	 * @param context
	 *            {@link Context} needed for reading the assets
	 * @param rootPath
	 *            path to application root folder in the assets which contains
	 *            the Info.plist file
	 */
	public DirectComponent(Context context, String rootPath) {
		// A failed asset open or parse is only printed, leaving propertyPlist unset, so
		// getPropertyData then skips the bundle keys.
		super(context, rootPath);
		try {
			Date start = new Date();
			propertyPlist = ComponentFactory.getInstance().getPlistObject(mContext.getAssets().open(rootPath + "/Info.plist"));
			// Parse time in milliseconds, logged for tracing.
			long time = (new Date()).getTime() - start.getTime();
			Log.i("parse time:",""+time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		isLicenseAgree = true;
		isPreInstalled=true;
		isDirectComponent = true;
		getPropertyData();
	}
	
	@Override
	protected void getPropertyData() {
		super.getPropertyData();
		if(propertyPlist!=null)
		{
			developmentRegion = getPropertyValueString(kDevelopmentRegion);
			executable = getPropertyValueString(kExecutable);
			identifier = getPropertyValueString(kIdentifier);
			dictionaryVersion = getPropertyValueString(kDictionaryVersion);
			packageType = getPropertyValueString(kPackageType);
			signature = getPropertyValueString(kSignature);
			
			componentVersion = getPropertyValueString(kComponentVersion);
			// An empty version becomes "0" so the parseInt below never sees an empty string; a
			// non-numeric version would still throw NumberFormatException.
			if(componentVersion.length()==0)
				componentVersion = "0";
			// Only the component named vReader reports its version to ApplicationPDB.
			if(componentName.equals("vReader"))
			{
				ApplicationPDB.getInstance(mContext).SetVReaderVersion(Integer.parseInt(componentVersion));
			}
		}
	}
	
	public void updateVisible()
	{
		
	}
	public void runChildComponent(Component childComponent ,Activity parentActivity)
	{
		
	}
	public void runChildComponentSearchResult(Component childComponent ,Activity parentActivity,vReaderSearchResult searchResult)
	{
		
	}

}
