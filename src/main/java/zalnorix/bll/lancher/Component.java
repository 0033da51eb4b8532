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

	public static final String kUniqueID = "PDAV-UniqueID";

	public static final String kComponentName = "PDAV-ComponentName";
	public static final String kLongComponentName = "PDAV-LongComponentName";
	public static final String kSortComponentName = "PDAV-SortComponentName";
	public static final String kMOBLComponentLanguage = "MOBL-ComponentLanguage";
	public static final String kHiResImages = "vReader-HiResImages";

	public static final String kisLicenseAgree = "isLicenseAgree";
	public static final String kisDisclamerAgree = "isDisclamerAgree";
	public static final String kisTosAgree = "isTosAgree";

	public static final String kComponentType = "PDAV-ComponentType";

	public static final String kIcon = "CFBundleIconFile";

	public static final String kTargetComponentID = "PDAV-TargetComponent";

	public static final String kFlagHidden = "PDAV-FlagHidden";

	public static final String kFlagSearchable = "PDAV-FlagSearchable";

	public static final String kMembersOnly = "MOBL-PrelaunchClass";
	public static final String kFlagLocked = "PDAV-FlagLocked";

	public int componentType;
	public String targetComponentID;
	public String UniqueID;
	public String componentName;
	public String longComponentName;
	public String shortComponentName;
	public String sortComponentName;
	public String componentPath;
	public String iconPath;
	public boolean isHiden;
	public boolean flagSearchable;
	public boolean flagMembersOnly;

	public boolean isHiResImages;

	public String lang_code = "";

	public Drawable icon;

	/** The flag locked. */
	protected boolean flagLocked;

	/** The is licens agree. */
	protected boolean isLicenseAgree;

	/** The is desclaim agree. */
	protected boolean isDesclaimAgree;

	/** The is tos agree. */
	protected boolean isTosAgree;

	/** The flag was searched. */
	public boolean flagWasSearched;

	/** The is pre installed. */
	public boolean isPreInstalled;

	/** The is direct component. */
	public boolean isDirectComponent;

	public String ComponentKey;

	protected PList properyPlist;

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
	 * runs with properyPlist assigned.
	 */
	public Component(Context context, String componentPath) {
		this.mContext = context;
		this.componentPath = componentPath;

	}



	public Component(String componentKey, String componentPath) {
	}



	/**
	 * Returns null when iconPath cannot be opened, so callers must check before use.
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

	public boolean getIconIsExist(String patchIcon){
		return new File(patchIcon).exists();
	}

	/**
	 * Any failure, including a missing asset, yields false.
	 */
	public boolean getIconExistInAssets(String patchIcon){
		boolean isExist = false;
		try {
			InputStream is = mContext.getAssets().open(patchIcon);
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

	public void setDisclamerAgree(boolean isDesclaimAgree) {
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
	 * Does nothing when properyPlist is null, and every field then keeps its default.
	 * Brand-specific keys are named "<key>-<brand>" and win over the plain key when non-empty.
	 */
	protected void getPropertyData() {
		if (properyPlist != null) {
			String currentBrenedName = ApplicationPDB.getInstance(this.mContext).getApplicationBrendName();

			// A missing key reads as "", so an empty brand value falls back to the plain
			// PDAV-ComponentName.
			if (getProperyValueString(kComponentName + "-" + currentBrenedName).length() > 0) {
				this.componentName = getProperyValueString(kComponentName + "-" + currentBrenedName);
			} else {
				this.componentName = getProperyValueString(kComponentName);
			}
			this.UniqueID = getProperyValueString(kUniqueID);

			// A missing or non-numeric type reads as 0, which matches none of the type branches
			// below.
			this.componentType = getProperyValueInt(kComponentType);


			this.targetComponentID = getProperyValueString(kTargetComponentID);
			this.isHiden = getProperyValueBoolean(kFlagHidden);
			this.flagLocked = getProperyValueBoolean(kFlagLocked);
			this.flagSearchable = getProperyValueBoolean(kFlagSearchable);
			this.isHiResImages = getProperyValueBoolean(kHiResImages);

			// Members-only is set when either the brand-specific or the plain MOBL-PrelaunchClass
			// key has any non-empty value; the value itself is not interpreted.
			if (getProperyValueString(kMembersOnly + "-"
					+ currentBrenedName).length() > 0) {
				this.flagMembersOnly = true;
			} else if (getProperyValueString(Component.kMembersOnly)
					.length() > 0) {
				this.flagMembersOnly = true;
			} else {
				this.flagMembersOnly = false;
			}
			this.lang_code = getProperyValueString(kMOBLComponentLanguage);

			if (this.lang_code.length() == 0) {
				this.lang_code = "en";
			}

			// 3: hidden direct component, 4: available component, 5: bundle component
			if (this.componentType == 3) {
				// This runs after PDAV-FlagHidden is read, so type 3 forces hidden and types 4 and
				// 5 force visible, whatever the flag says. Other types keep the flag value.
				this.isDirectComponent = true;
				this.isHiden = true;
			} else if (this.componentType == 4) {
				this.isDirectComponent = false;
				this.isHiden = false;
			} else if (this.componentType == 5) {
				this.isDirectComponent = false;
				this.isHiden = false;
			}

			this.longComponentName = getProperyValueString(
					Component.kLongComponentName);

			// Reads the plain PDAV-SortComponentName value with no brand override, unlike
			// sortComponentName below.
			this.shortComponentName = getProperyValueString(
					Component.kSortComponentName);

			if (getProperyValueString(Component.kSortComponentName + "-" + currentBrenedName).length() > 0) {
				this.sortComponentName = getProperyValueString(Component.kSortComponentName
						+ "-" + currentBrenedName);
			} else {
				this.sortComponentName = getProperyValueString(Component.kSortComponentName);
			}

			// compareTo orders sort names as strings, so "999" sorts after "100" but before "A",
			// and "1000" sorts before "999".
			if (sortComponentName.length() == 0) {
				sortComponentName = "999";
			}

			// Needs componentPath and mContext already set.
			getIconPath(currentBrenedName);

			sectionGradientStart = getProperyValueString(kSectionGradientStart);
			sectionGradientEnd = getProperyValueString(kSectionGradientEnd);
			sectionTextColor = getProperyValueString(kSectionTextColor);
			sectionOpenButton = getProperyValueString(kSectionOpenButton);
			sectionCloseButton = getProperyValueString(kSectionCloseButton);

		}
	}


	private void getIconPath(String currentBrenedName) {
		if (getProperyValueString(Component.kIcon).length() > 0) {
			// The CFBundleIconFile path stays as iconPath when none of the candidates below
			// exists.
			this.iconPath = this.componentPath
					+ "/"
					+ getProperyValueString(Component.kIcon);

			String deviceSpecificSuffix = "iphone";

			int mWedth = ApplicationPDB.getInstance(mContext).getWidthIcon();

			// A width of 76 or more picks the "ipad" variants; 75 picks "iphone".
			if (mWedth > 75)
				deviceSpecificSuffix = "ipad";

			// Order is priority, and the first existing file wins: brand with device, brand only,
			// device only, then plain. Capitalised names come before lowercase ones.
			String[] stringArrayIcon = {

					String.format("Icon-%s~%s.png", currentBrenedName, deviceSpecificSuffix),

					String.format("Icon.%s~%s.png", currentBrenedName, deviceSpecificSuffix),

					String.format("Icon-%s.png", currentBrenedName),

					String.format("Icon.%s.png", currentBrenedName),

					String.format("Icon~%s.png", deviceSpecificSuffix),

					String.format("icon-%s~%s.png", currentBrenedName, deviceSpecificSuffix),

					String.format("icon.%s~%s.png", currentBrenedName, deviceSpecificSuffix),

					String.format("icon-%s.png", currentBrenedName),

					String.format("icon.%s.png", currentBrenedName),

					String.format("icon~%s.png", deviceSpecificSuffix),

					String.format("Icon.png"),

					String.format("icon.png")

			};

			for (String stringIcon : stringArrayIcon) {
				String newpatch = this.componentPath + "/" + stringIcon;
				boolean isExist = false;
				// components bundled with the app live in the assets
				if (componentPath.startsWith("component")) {
					isExist = getIconExistInAssets(newpatch);

				} else {
					isExist = getIconIsExist(newpatch);
				}
				if (isExist) {
					this.iconPath = newpatch;
					break;
				}

			}

		}

	}

	/**
	 * Never returns null from shown paths: a missing key, or a value type not handled below, gives
	 * "".
	 */
	protected String getProperyValueString(String Key) {

		String result = "";
		result = getObjectFromProperty(Key);

		return result;

	}

	protected int getProperyValueInt(String Key) {
		int result = 0;

		try {

			result = Integer.parseInt(getObjectFromProperty(Key));
		} catch (Exception e) {
			result = 0;
		}
		return result;
	}

	/**
	 * Only a value reading "true" (case ignored) gives true; a missing key gives false.
	 */
	protected boolean getProperyValueBoolean(String Key) {

		boolean result = false;

		result = Boolean.parseBoolean(getObjectFromProperty(Key));

		return result;
	}

	/**
	 * Requires properyPlist to be non-null with a Dict root, otherwise the cast or call throws.
	 */
	protected String getObjectFromProperty(String Key) {
		Dict mainDict = (Dict) this.properyPlist.getRootElement();

		PListObject oblist = mainDict.getConfigurationObject(Key);

		if (oblist != null) {
			if (oblist instanceof zalnorix.xml.plist.domain.Integer) {

				return ((zalnorix.xml.plist.domain.Integer) oblist).getValue().toString();

			} else if (oblist instanceof Date) {

				return ((Date) oblist).getValue().toString();

			} else if (oblist instanceof zalnorix.xml.plist.domain.String) {

				return ((zalnorix.xml.plist.domain.String) oblist)
						.getValue().toString();

			} else if (oblist instanceof True) {

				return ((True) oblist).getValue().toString();

			} else if (oblist instanceof False) {
				return ((False) oblist).getValue().toString();

			}
		}

		return "";
	}

	/**
	 * Natural order used by the factory's sorts. It compares sortComponentName case-sensitively,
	 * then breaks ties by componentName ignoring case. Both must be non-null.
	 */
	@Override
	public int compareTo(Component another) {
		int result = 0;
		result = this.sortComponentName
				.compareTo(another.sortComponentName);

		if (result == 0) {
			result = this.componentName.toLowerCase().compareTo(
					another.componentName.toLowerCase());
		}

		return result;
	}


	/**
	 * Defaults to "4" when the key is absent.
	 */
	public static String getComponentType(Properties properyComponentPlist) {
		String componentType = "4";
		if (properyComponentPlist.containsKey(kComponentType)) {
			componentType = properyComponentPlist.getProperty(kComponentType);
		}
		return componentType;
	}

	/**
	 * "0xFF0000" becomes "#FF0000" before parsing. Color.parseColor throws
	 * IllegalArgumentException on formats it does not accept.
	 */
	public static int parseColor(String color) throws NumberFormatException {
		int result = 0;
		if (color.startsWith("0x")) {
			color = color.replace("0x", "#");
		}
		result = Color.parseColor(color);
		return result;
	}

}
