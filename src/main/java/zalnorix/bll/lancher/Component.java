/*
 * Holds one launchable component's metadata, which getPropertyData copies from propertyPlist into
 * public fields once the plist has been assigned. Each value is read by getObjectFromProperty,
 * which turns a plist scalar into a string and gives "" for an absent key. The int and boolean
 * readers parse that string. A key may have a brand-specific variant "<key>-<brand>" that wins
 * over the plain key when it is non-empty. Components order themselves by sort name and then by
 * display name.
 */
package zalnorix.bll.lancher;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import pelsaTra.vReader.vReaderSearchResult;

import zalnorix.bll.ApplicationPDB;
import zalnorix.xml.plist.domain.Date;
import zalnorix.xml.plist.domain.Dict;
import zalnorix.xml.plist.domain.False;
import zalnorix.xml.plist.domain.PList;
import zalnorix.xml.plist.domain.PListObject;
import zalnorix.xml.plist.domain.True;

public class Component implements Comparable<Component> {

	/**
	 * Plist keys read by getPropertyData; an absent key reads as "", which turns into 0 or false
	 * for numeric and flag fields.
	 */
	public static final String kUniqueID = "PDAV-UniqueID";

	public static final String kComponentName = "PDAV-ComponentName";
	public static final String kLongComponentName = "PDAV-LongComponentName";
	public static final String kSortComponentName = "PDAV-SortComponentName";
	public static final String kMOBLComponentLanguage = "MOBL-ComponentLanguage";
	public static final String kHiResImages = "vReader-HiResImages";

	public static final String kisLicenseAgree = "isLicenseAgree";
	public static final String kisDisclaimerAgree = "isDisclamerAgree";
	public static final String kisTosAgree = "isTosAgree";

	public static final String kComponentType = "PDAV-ComponentType";

	public static final String kIcon = "CFBundleIconFile";

	public static final String kTargetComponentID = "PDAV-TargetComponent";

	public static final String kFlagHidden = "PDAV-FlagHidden";

	public static final String kFlagSearchable = "PDAV-FlagSearchable";

	public static final String kMembersOnly = "MOBL-PrelaunchClass";
	public static final String kFlagLocked = "PDAV-FlagLocked";

	/**
	 * Read from kComponentType; a missing or non-numeric value gives 0, and types 3, 4 and 5 then
	 * override isHidden and isDirectComponent.
	 */
	public int componentType;
	public String targetComponentID;
	public String UniqueID;
	public String componentName;
	public String longComponentName;
	public String shortComponentName;
	/**
	 * The primary key of compareTo, compared as a plain string, so "10" sorts before "9".
	 */
	public String sortComponentName;
	/**
	 * A path starting with "component" sends icon lookups to the app assets; any other path is
	 * checked on the file system.
	 */
	public String componentPath;
	public String iconPath;
	public boolean isHidden;
	public boolean flagSearchable;
	public boolean flagMembersOnly;

	public boolean isHiResImages;

	/**
	 * Stays "" until getPropertyData runs, which then falls back to "en".
	 */
	public String lang_code = "";

	public Drawable icon;

	/** The flag locked. */
	protected boolean flagLocked;

	/** The is licens agree. */
	protected boolean isLicenseAgree;

	/** The is disclaimer agree. */
	protected boolean isDisclaimerAgree;

	/** The is tos agree. */
	protected boolean isTosAgree;

	/** The flag was searched. */
	public boolean flagWasSearched;

	/** The is pre installed. */
	public boolean isPreInstalled;

	/** The is direct component. */
	public boolean isDirectComponent;

	public String ComponentKey;

	/**
	 * Must be assigned, with a Dict root, before getPropertyData or any getPropertyValue* call.
	 */
	protected PList propertyPlist;

	protected Context mContext;

	public static final String kSectionGradientStart = "sectionGradientStart";
	public static final String kSectionGradientEnd = "sectionGradientEnd";
	public static final String kSectionTextColor = "sectionTextColor";
	public static final String kSectionOpenButton = "sectionOpenButton";
	public static final String kSectionCloseButton = "sectionCloseButton";

	public String sectionGradientStart;
	public String sectionGradientEnd;
	public String sectionTextColor;
	public String sectionOpenButton;
	public String sectionCloseButton;

	/**
	 * Keeps the context and path only; the plist-derived fields stay unset until getPropertyData
	 * runs with propertyPlist assigned.
	 */
	public Component(Context context, String componentPath) {
		this.mContext = context;
		this.componentPath = componentPath;

	}



	public Component(String componentKey, String componentPath) {
	}



	/**
	 * Returns null when iconPath cannot be opened, after logging the error; the caller owns the
	 * returned stream and must close it.
	 */
	public InputStream getIconInputStream() {
		InputStream is = null;
		try {
			is = new FileInputStream(iconPath);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Component", String.valueOf(e.getMessage()));
		}
		return is;
	}

	public boolean getIconIsExist(String iconFilePath){
		return new File(iconFilePath).exists();
	}

	/**
	 * Any exception is swallowed and yields false, including a missing asset or a null mContext.
	 */
	public boolean getIconExistInAssets(String iconFilePath){
		boolean isExist = false;
		try {
			InputStream is = mContext.getAssets().open(iconFilePath);
			if (is != null)
				isExist = true;
		} catch (Exception e) {

		}
		return isExist;

	}

	public String getLicensetext() {
		return null;
	}

	public void removeComponent() {
	}

	public String getReasoneLocked() {

		return "";
	}

	public boolean getReasoneLocked(Context context) {

		return false;
	}

	public void setIcon(InputStream is) {
		icon = Drawable.createFromStream(is, "src");

	}

	public void viewComponent(Activity basicActivity) {
	}

	public void setLicenseAgree(boolean isLicenseAgree) {
	}

	public void setDisclaimerAgree(boolean isDisclaimerAgree) {
	}

	public void setTosAgree(boolean isTosAgree) {
	}

	public boolean isComponentLockedByVersion(Component component) {
		return false;
	}

	public boolean isComponentLockedByVersion(DirectComponent component) {
		return false;
	}

	public String getTos() {
		return null;
	}

	public String getDisclaimer() {
		return null;
	}

	public void PreLoadComponenet(Context context) {
	}

	public void PreLoadComponenet(Context context,
			vReaderSearchResult sourchRezalt) {

	}


	/**
	 * Does nothing when propertyPlist is null, and every field then keeps its default.
	 * Brand-specific keys are named "<key>-<brand>" and win over the plain key when non-empty.
	 */
	protected void getPropertyData() {
		if (propertyPlist != null) {
			// The brand name is fetched once and reused to build every brand-specific key.
			String currentBrandName = ApplicationPDB.getInstance(this.mContext).getApplicationBrandName();

			// With brand "blue" the lookup key is "PDAV-ComponentName-blue". The plain key is read
			// only when that lookup gives "".
			if (getPropertyValueString(kComponentName + "-" + currentBrandName).length() > 0) {
				this.componentName = getPropertyValueString(kComponentName + "-" + currentBrandName);
			} else {
				this.componentName = getPropertyValueString(kComponentName);
			}
			this.UniqueID = getPropertyValueString(kUniqueID);

			// An absent key gives "", so Integer.parseInt throws inside the helper and the type
			// becomes 0.
			this.componentType = getPropertyValueInt(kComponentType);


			this.targetComponentID = getPropertyValueString(kTargetComponentID);
			// Boolean.parseBoolean is true only for "true" in any letter case, so an absent key
			// reads as false.
			this.isHidden = getPropertyValueBoolean(kFlagHidden);
			this.flagLocked = getPropertyValueBoolean(kFlagLocked);
			this.flagSearchable = getPropertyValueBoolean(kFlagSearchable);
			this.isHiResImages = getPropertyValueBoolean(kHiResImages);

			// Only the presence of a non-empty value matters, brand-specific or plain; the value
			// itself is never checked.
			if (getPropertyValueString(kMembersOnly + "-"
					+ currentBrandName).length() > 0) {
				this.flagMembersOnly = true;
			} else if (getPropertyValueString(Component.kMembersOnly)
					.length() > 0) {
				this.flagMembersOnly = true;
			} else {
				this.flagMembersOnly = false;
			}
			this.lang_code = getPropertyValueString(kMOBLComponentLanguage);

			if (this.lang_code.length() == 0) {
				this.lang_code = "en";
			}

			// 3: hidden direct component, 4: available component, 5: bundle component
			if (this.componentType == 3) {
				this.isDirectComponent = true;
				this.isHidden = true;
			} else if (this.componentType == 4) {
				this.isDirectComponent = false;
				this.isHidden = false;
			} else if (this.componentType == 5) {
				this.isDirectComponent = false;
				this.isHidden = false;
			}

			// The long name has no brand-specific variant.
			this.longComponentName = getPropertyValueString(
					Component.kLongComponentName);

			// shortComponentName takes only the plain sort-name key, while sortComponentName below
			// also honours the brand variant.
			this.shortComponentName = getPropertyValueString(
					Component.kSortComponentName);

			if (getPropertyValueString(Component.kSortComponentName + "-" + currentBrandName).length() > 0) {
				this.sortComponentName = getPropertyValueString(Component.kSortComponentName
						+ "-" + currentBrandName);
			} else {
				this.sortComponentName = getPropertyValueString(Component.kSortComponentName);
			}

			// As a string, "999" sorts after "10" and "500" but before any sort name that starts
			// with a letter.
			if (sortComponentName.length() == 0) {
				sortComponentName = "999";
			}

			// Needs componentPath and mContext, so only the Context constructor leaves this
			// usable.
			getIconPath(currentBrandName);

			// Section colours stay as raw strings; parseColor converts them when they are drawn.
			sectionGradientStart = getPropertyValueString(kSectionGradientStart);
			sectionGradientEnd = getPropertyValueString(kSectionGradientEnd);
			sectionTextColor = getPropertyValueString(kSectionTextColor);
			sectionOpenButton = getPropertyValueString(kSectionOpenButton);
			sectionCloseButton = getPropertyValueString(kSectionCloseButton);

		}
	}


	/**
	 * Runs only when kIcon is non-empty. iconPath is first set to the kIcon file, then the
	 * candidate names are probed in order and the first one found replaces it. If none is found,
	 * the kIcon path stays.
	 */
	private void getIconPath(String currentBrandName) {
		if (getPropertyValueString(Component.kIcon).length() > 0) {
			this.iconPath = this.componentPath
					+ "/"
					+ getPropertyValueString(Component.kIcon);

			String deviceSpecificSuffix = "iphone";

			int iconWidth = ApplicationPDB.getInstance(mContext).getWidthIcon();

			// A width of 76 selects "ipad"; 75 or less keeps "iphone".
			if (iconWidth > 75)
				deviceSpecificSuffix = "ipad";

			// The candidates go from most to least specific: brand with device, brand only, device
			// only, then generic. Each group is tried capitalised first and then in lower case.
			// With brand "blue" and width 100, "Icon-blue~ipad.png" is tried first.
			String[] stringArrayIcon = {

					String.format("Icon-%s~%s.png", currentBrandName, deviceSpecificSuffix),

					String.format("Icon.%s~%s.png", currentBrandName, deviceSpecificSuffix),

					String.format("Icon-%s.png", currentBrandName),

					String.format("Icon.%s.png", currentBrandName),

					String.format("Icon~%s.png", deviceSpecificSuffix),

					String.format("icon-%s~%s.png", currentBrandName, deviceSpecificSuffix),

					String.format("icon.%s~%s.png", currentBrandName, deviceSpecificSuffix),

					String.format("icon-%s.png", currentBrandName),

					String.format("icon.%s.png", currentBrandName),

					String.format("icon~%s.png", deviceSpecificSuffix),

					String.format("Icon.png"),

					String.format("icon.png")

			};

			for (String stringIcon : stringArrayIcon) {
				String newPath = this.componentPath + "/" + stringIcon;
				boolean isExist = false;
				// components bundled with the app live in the assets
				if (componentPath.startsWith("component")) {
					isExist = getIconExistInAssets(newPath);

				} else {
					isExist = getIconIsExist(newPath);
				}
				if (isExist) {
					this.iconPath = newPath;
					break;
				}

			}

		}

	}

	protected String getPropertyValueString(String Key) {

		return getObjectFromProperty(Key);

	}

	/**
	 * For example "5" gives 5, while "", "abc" or a date string throw inside parseInt and give 0.
	 */
	protected int getPropertyValueInt(String Key) {
		int result = 0;

		try {

			result = Integer.parseInt(getObjectFromProperty(Key));
		} catch (Exception e) {
			result = 0;
		}
		return result;
	}

	protected boolean getPropertyValueBoolean(String Key) {

		return Boolean.parseBoolean(getObjectFromProperty(Key));
	}

	/**
	 * Requires propertyPlist to be non-null with a Dict root, otherwise the cast or call throws.
	 */
	protected String getObjectFromProperty(String Key) {
		Dict mainDict = (Dict) this.propertyPlist.getRootElement();

		// A null result means the key is absent; it falls through to the empty string below, as
		// does any object of a type not listed.
		PListObject plistObject = mainDict.getConfigurationObject(Key);

		if (plistObject != null) {
			if (plistObject instanceof zalnorix.xml.plist.domain.Integer) {

				return ((zalnorix.xml.plist.domain.Integer) plistObject).getValue().toString();

			} else if (plistObject instanceof Date) {

				return ((Date) plistObject).getValue().toString();

			} else if (plistObject instanceof zalnorix.xml.plist.domain.String) {

				return ((zalnorix.xml.plist.domain.String) plistObject)
						.getValue().toString();

			} else if (plistObject instanceof True) {

				return ((True) plistObject).getValue().toString();

			} else if (plistObject instanceof False) {
				return ((False) plistObject).getValue().toString();

			}
		}

		return "";
	}

	@Override
	public int compareTo(Component another) {
		int result = 0;
		// Sort names are compared case-sensitively and display names case-insensitively. Both
		// fields must be non-null, which getPropertyData ensures.
		result = this.sortComponentName
				.compareTo(another.sortComponentName);

		if (result == 0) {
			result = this.componentName.toLowerCase().compareTo(
					another.componentName.toLowerCase());
		}

		return result;
	}


	/**
	 * Returns the raw string and defaults to "4" when the key is absent; no parsing is done here.
	 */
	public static String getComponentType(Properties propertyComponentPlist) {
		String componentType = "4";
		if (propertyComponentPlist.containsKey(kComponentType)) {
			componentType = propertyComponentPlist.getProperty(kComponentType);
		}
		return componentType;
	}

	/**
	 * Rewrites the "0x" prefix to "#", so "0xFF0000" becomes "#FF0000". replace also rewrites any
	 * later "0x" in the string. Strings that Color.parseColor does not accept make it throw.
	 */
	public static int parseColor(String color) throws NumberFormatException {
		if (color.startsWith("0x")) {
			color = color.replace("0x", "#");
		}
		return Color.parseColor(color);
	}

}
