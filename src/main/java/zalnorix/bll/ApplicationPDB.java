/*
 * Holds process-wide application state in a single shared instance: settings read from resources,
 * package info, locale and display size, plus a SharedPreferences wrapper, storage path builders,
 * network checks, copying of bundled component assets, and small static helpers.
 * getInstance(Context) must run first, with an Activity as the context because the constructor
 * casts it, and it refreshes the locale fields on every later call; getInstance() only returns
 * whatever instance exists. SHARED_PREFERENCES_NAME, built during initialisation from the brand
 * name, is the file every preference getter and setter uses. Component installation goes from
 * copyIndirectComponents through getComponentFilePath, copyFilesFromAssetsToFileSystem,
 * copyFromDirectoryToDir and saveFile, then records each copied component's unique ID in
 * preferences.
 */
package zalnorix.bll;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.InvalidPropertiesFormatException;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;

import zalnorix.bll.config.ConfigFactory;
import zalnorix.bll.lancher.ComponentFactory;
import zalnorix.bll.netUpdate.UpdateFactory;
import zalnorix.bll.service.UpdateNotifyService;
import zalnorix.dao.factory.DataStorageFactory;
import zalnorix.medical.views.R;
import zalnorix.xml.plist.domain.Dict;
import zalnorix.xml.plist.domain.PList;

public class ApplicationPDB {

	/**
	 * Null until getInstance(Context) first runs and again after destroy(); getInstance() can
	 * therefore return null.
	 */
	private static ApplicationPDB instance;
	/**
	 * Only French, English or Locale.US ever end up here, because getInstance(Context) falls back
	 * to US for any other language.
	 */
	private Locale currentLocale;
	/**
	 * Display density read once at initialisation and used to choose the icon width.
	 */
	private float windowScale;
	private String app_commit;
	private String build_mode;

	/**
	 * Computed once in initApplicationInformation from the shorter display side and density.
	 */
	private int widthIcon;

	private ImageLoader imageLoaderClass;
	private String catalogUrl;
	/**
	 * Static, so it is shared by every instance and survives destroy(); both setServerDate
	 * overloads write it.
	 */
	public static Date serverDate;

	private Context mContext;

	/**
	 * Cache for getSubscriptionId: an empty string means the ID has not been built yet.
	 */
	private String deviceId = "";
	/**
	 * Starts true and changes only through the setter or the background thread in
	 * isAvailableInternetConnection, so it can be stale until that check finishes.
	 */
	private boolean internetAvailable = true;
	/**
	 * Loaded from the "firstLoad" preference at initialisation, default true.
	 */
	private boolean applicationFirstLoad = true;
	/**
	 * Not read from this field by its getter; getUpdaterFirstSend reloads it from preferences each
	 * call.
	 */
	private boolean updaterFirstSend = false;
	private boolean applicationUpdateWasCall = false;

	/**
	 * Returns true whenever an active network entry exists, without checking whether it is
	 * connected, unlike isAvailableInternetConnection, which requires connected or connecting.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}

	private String softwareVersion;
	private int versionCode;
	/**
	 * Defaults to 13 and changes only through SetVReaderVersion.
	 */
	private int vReaderVersion = 13;
	private String DeviceSoftwareVersion = "";
	/**
	 * Empty until initApplicationInformation sets it to the brand name plus "_Preferences"; every
	 * preference method depends on it.
	 */
	private String SHARED_PREFERENCES_NAME = "";

	/**
	 * Lazily filled by getApplicationBrandName; getBrandName returns it as it is, so it can still
	 * be empty if the lazy getter was never called.
	 */
	private String brandName = "";
	private String app_name = "";

	/**
	 * This and the two flags below come from string resources via Boolean.parseBoolean, so any
	 * value other than "true" (ignoring case) gives false.
	 */
	private boolean allowAccountInSystem = false;

	private boolean allowSoftwareActivation = false;
	private boolean allowCatalog = false;

	private String locale_lang;
	private String locale;
	/**
	 * Rebuilt on every getComponentFilePath call rather than cached.
	 */
	private File externalStorageComponents;

	public static ApplicationPDB getInstance() {
		return instance;
	}

	public String getSHARED_PREFERENCES_NAME() {
		return SHARED_PREFERENCES_NAME;
	}

	/**
	 * Creates the instance on the first call, then on every call with a non-null context refreshes
	 * the locale fields. Example: a de_DE device has language "de", so locale becomes "en_US" and
	 * locale_lang "en"; an fr_CA device keeps "fr_CA" and "fr".
	 */
	public static ApplicationPDB getInstance(Context mContext) {
		if (instance == null) {
			instance = new ApplicationPDB(mContext);
		}
		if (mContext != null) {
			Locale loc = mContext.getResources().getConfiguration().locale;
			instance.locale = loc.toString();
			instance.locale_lang = loc.getLanguage();

			instance.currentLocale = loc;
			if (!instance.locale_lang.equals("fr") && !instance.locale_lang.equals("en")) {
				instance.locale_lang = "en";
				instance.locale = Locale.US.toString();
				instance.currentLocale = Locale.US;
			}
		}
		return instance;
	}

	/**
	 * Clears the singleton and the factories it depends on, so the next getInstance(Context)
	 * rebuilds everything and rereads preferences and resources.
	 */
	public static void destroy() {
		instance = null;
		// destroy ConfigFactory
		ConfigFactory.destroy();
		// destroy Data Storage Factory
		DataStorageFactory.destroy();
		// destroy UpdateFactory
		UpdateFactory.destroy();

		ComponentFactory.destroy();
	}

	public Locale getCurrentLocale() {
		return currentLocale;
	}

	/**
	 * The context is kept for the whole life of the singleton and must be an Activity, because
	 * initApplicationInformation casts it to read the display.
	 */
	public ApplicationPDB(Context mContext) {
		super();
		this.mContext = mContext;
		initApplicationInformation();
	}

	public float getWindowScale() {
		return windowScale;
	}

	/**
	 * The preference name is built first because the two preference reads right after it need it.
	 * If the package lookup fails, versionCode stays 0 and softwareVersion stays null.
	 */
	public void initApplicationInformation() {
		SHARED_PREFERENCES_NAME = new StringBuilder(getApplicationBrandName()).append("_Preferences").toString();
		SharedPreferences pref = mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		applicationFirstLoad = pref.getBoolean("firstLoad", true);
		applicationUpdateWasCall = pref.getBoolean("updateCall", false);
		allowAccountInSystem = Boolean.parseBoolean(mContext.getString(R.string.allowAccountInSystem));
		allowSoftwareActivation = Boolean.parseBoolean(mContext.getString(R.string.allowSoftwareActivation));
		allowCatalog = Boolean.parseBoolean(mContext.getString(R.string.allowCatalog));
		windowScale = mContext.getResources().getDisplayMetrics().density;
		app_commit = mContext.getResources().getString(R.string.git_commit);
		build_mode = mContext.getResources().getString(R.string.build_mode);
		try {
			versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
			softwareVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Uses the shorter display side so the icon width does not depend on orientation.
		Display d = ((Activity) mContext).getWindowManager().getDefaultDisplay();
		int width = Math.min(d.getWidth(), d.getHeight());
		// Four icons per row with 20 pixels of margin. Example: a 480-pixel side gives (480-20)/4
		// = 115, capped to 114 below; a 320-pixel side gives 75 and stays as it is.
		widthIcon = (width - 20) / 4;
		// Any density of 1.5 or more forces 112 whatever the screen width.
		if (windowScale >= 1.5f) {
			widthIcon = 112;
		} else if (widthIcon > 114) {
			widthIcon = 114;
		}
	}

	/**
	 * Does not show anything itself; it starts UpdateNotifyService only when the process named
	 * after this package is in the foreground, so an update found while the app is in the
	 * background produces no notice.
	 */
	public void showAvailableUpdatesDialog() {
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
			if (processInfo.processName.equals(mContext.getPackageName())) {
				Log.i("IMPORTANCE CODE" + "n:" + processInfo.processName, "pack:" + processInfo.pkgList.toString() + " p:" + processInfo.importance);
				if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					mContext.startService(new Intent(mContext.getApplicationContext(), UpdateNotifyService.class));
				}
			}
		}
	}

	/**
	 * ErrorID indexes the application_errors array directly; an index outside the array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getError(int ErrorID) {
		return mContext.getResources().getStringArray(R.array.application_errors)[ErrorID];
	}

	public String getLocale_lang() {
		return locale_lang;
	}

	/**
	 * Reads the resource only on the first call while the cached value is still empty.
	 */
	public String getApplicationBrandName() {
		if (brandName.length() == 0) {
			brandName = mContext.getString(R.string.Brand_Name);
		}
		return brandName;
	}

	public String getServiceEmail() {
		return (mContext.getString(R.string.serviceEmail));
	}

	public String getApplicationName() {
		if (app_name.length() == 0) {
			app_name = mContext.getString(R.string.app_name);
		}
		return app_name;
	}

	/**
	 * Cached after the first lookup from ConfigFactory; getUpdaterHost, by contrast, asks
	 * ConfigFactory on every call.
	 */
	public String getCatalogHost() {
		if (catalogUrl == null) {
			catalogUrl = ConfigFactory.getInstance(mContext).getCatalogUrl();
		}
		return catalogUrl;
	}

	public String getUpdaterHost() {
		return ConfigFactory.getInstance(mContext).getUpdaterUrl();
	}

	public boolean isSLSConnection() {
		return getCatalogHost().startsWith("https://");
	}

	public String getProfileName() {
		return getCatalogHost().substring(getCatalogHost().indexOf("/catalog/"));
	}

	public boolean isAllowCatalog() {
		return allowCatalog;
	}

	public boolean isAllowSoftwareActivation() {
		return allowSoftwareActivation;
	}

	public String getLocale() {
		return locale;
	}

	/**
	 * Licence files live under the app's internal files directory, not on external storage.
	 */
	public String getComponenLicenses() {
		return new StringBuilder(getInternalStorageAbsolutePath()).append("/").append(mContext.getString(R.string.LicensesPath)).toString();
	}

	public String getInternalStorageAbsolutePath() {
		return mContext.getFilesDir().getAbsolutePath();
	}

	public String getNetUpdateVersion() {
		return mContext.getResources().getString(R.string.NETUPDATE_VERSION);
	}

	/**
	 * Creates the component directory and any missing parents on each call; the result of mkdirs
	 * is not checked.
	 */
	public File getComponentFilePath() {

		externalStorageComponents = new File(new StringBuilder(getSDCardAbsolutePath()).append("/").append(mContext.getString(R.string.ComponentsPath)).toString());

		if (!externalStorageComponents.exists()) {
			externalStorageComponents.mkdirs();
		}
		return externalStorageComponents;

	}

	public String getSDCardAbsolutePath() {
		// The brand directory name starts with a dot, so it is hidden in file listings; mkdir
		// creates only that last level, so it relies on the "zalnoRix" parent already existing.
		String pathToStorage = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/zalnoRix/.").append(getApplicationBrandName()).append("/").toString();
		if (!(new File(pathToStorage)).exists()) {
			(new File(pathToStorage)).mkdir();
		}
		return pathToStorage;
	}

	/**
	 * Same layout without the dot; cleanApplicationStorage deletes this tree along with the
	 * current one.
	 */
	public String getSDCardAbsolutePathOld() {
		String pathToStorage = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/zalnoRix/").append(getApplicationBrandName()).append("/").toString();
		if (!(new File(pathToStorage)).exists()) {
			(new File(pathToStorage)).mkdir();
		}
		return pathToStorage;
	}
	

	/**
	 * Creates the "db" folder under external storage before returning the database file path
	 * inside it.
	 */
	public String getDatabasePath() {
		File dbPath = new File(getSDCardAbsolutePath(), "db");
		dbPath.mkdirs();
		return new File(dbPath, "telementry.db").getAbsolutePath();
	}

	public String getBasicComponentsPath() {
		return new StringBuilder(getInternalStorageAbsolutePath()).append("/basicComponents").toString();
	}

	/**
	 * A path relative to the APK assets root, used with AssetManager.open.
	 */
	public String GetBasicFilesPath() {
		return "files";
	}

	public InputStream getInputStreamOfTermOfService() throws IOException {
		return mContext.getAssets().open(new StringBuilder(GetBasicFilesPath()).append("/tos.html").toString());
	}

	public InputStream getInputStreamOfWhatNew() throws IOException {
		return mContext.getAssets().open(new StringBuilder(GetBasicFilesPath()).append("/whatsnew.html").toString());
	}

	/**
	 * Only builds the path; the directory is not created here.
	 */
	public File getCacheSDStorageAbsolutePath() {
		return new File(new StringBuilder(getSDCardAbsolutePath()).append("/ProductsImages/").toString());
	}

	/**
	 * Updates the field and writes "firstLoad" synchronously with commit, so the value is stored
	 * before this returns.
	 */
	public void setFirstLoad(boolean isFirstLoad) {
		this.applicationFirstLoad = isFirstLoad;
		SharedPreferences pref = mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("firstLoad", isFirstLoad);
		editor.commit();
	}

	/**
	 * The first call creates the loader; each later call reuses it and calls CleanPhotoQ before
	 * returning it.
	 */
	public ImageLoader getImageLoader() {
		if (imageLoaderClass == null)
			imageLoaderClass = new ImageLoader(mContext);
		else
			imageLoaderClass.CleanPhotoQ();
		return imageLoaderClass;
	}

	public String getTestsubscriptionId() {
		return getSubscriptionId();
	}

	public boolean getUpdaterFirstSend() {
		// The key is the device ID plus "_updaterFirstSend", so the flag is tied to this device's
		// ID; a missing key reads as false.
		updaterFirstSend = getSharedPreferencesBooleanByKey(new StringBuilder(getSubscriptionId()).append("_updaterFirstSend").toString());
		return updaterFirstSend;
	}

	public void setUpdaterFirstSend(boolean value) {
		updaterFirstSend = value;
		setSharedPreferencesBooleanByKey(new StringBuilder(getSubscriptionId()).append("_updaterFirstSend").toString(), value);
	}

	/**
	 * Missing keys give defaults: "" here, 0L for longs and false for booleans below.
	 */
	public String getSharedPreferencesStringByKey(String key) {
		SharedPreferences pref = mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		return pref.getString(key, "");
	}

	public Long getSharedPreferencesLongByKey(String key) {
		SharedPreferences pref = mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		return pref.getLong(key, 0L);
	}

	public Boolean getSharedPreferencesBooleanByKey(String key) {
		SharedPreferences pref = mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		return pref.getBoolean(key, false);
	}

	/**
	 * The Long is unboxed by putLong, so a null value throws NullPointerException.
	 */
	public void setSharedPreferencesLongByKey(String key, Long value) {
		SharedPreferences pref = mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public void setSharedPreferencesBooleanByKey(String key, Boolean value) {
		SharedPreferences pref = mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public void setSharedPreferencesStringByKey(String key, String value) {
		SharedPreferences pref = mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Removes every key, including "firstLoad" and "updateCall", but leaves the in-memory fields
	 * as they were until the next initialisation.
	 */
	public void cleanSharedPreferences() {
		SharedPreferences pref = mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Writes the "updateCall" key read back in initApplicationInformation; the activity argument
	 * is not used.
	 */
	public void setUpdateWasCall(Activity activity, boolean isUpdateWasCall) {
		this.applicationUpdateWasCall = isUpdateWasCall;
		SharedPreferences pref = mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("updateCall", isUpdateWasCall);
		editor.commit();
	}

	/**
	 * Static, and works on the window that holds v, so v must be attached to a window.
	 */
	public static void hideVirtualKeyboard(Context mContext, View v) {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public void SetVReaderVersion(int version) {
		this.vReaderVersion = version;
	}

	public int GetVReaderVersion() {
		return vReaderVersion;
	}

	public String getBuild_mode() {
		return build_mode;
	}

	public String getBrandName() {
		return brandName;
	}

	public String getSoftwareVersion() {
		return softwareVersion;
	}

	public int getVersionCode() {
		return versionCode;
	}

	/**
	 * The check runs on a new thread, and the result goes to the handler. arg1 is 1 when a network
	 * is connected or connecting. Otherwise arg1 is -1 and obj holds the connection error text.
	 * internetAvailable is updated either way.
	 */
	public void isAvailableInternetConnection(final Handler internetCheckHandler) {

		// The check runs off the calling thread and delivers its result through the handler's
		// looper, so callers must not read internetAvailable right after this returns.
		Thread threadForCheckInternet = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.arg1 = 1;
				if (mContext != null) {
					ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo ni = connectivityManager.getActiveNetworkInfo();

					if ((ni != null) && ni.isConnectedOrConnecting()) {
						if (internetCheckHandler != null) {
							internetCheckHandler.sendMessage(msg);
						}
						internetAvailable = true;
						return;
					}
				}
				msg.arg1 = -1;
				msg.obj = mContext.getString(R.string.error_connection);
				internetAvailable = false;
				if (internetCheckHandler != null) {
					internetCheckHandler.sendMessage(msg);
				}
			}
		});
		threadForCheckInternet.start();
	}

	/**
	 * Built once and cached. Each source is turned into text with "" +, so a null value hashes as
	 * the text "null"; the Android ID and wifi MAC hashes form the high 64 bits of the UUID and
	 * the telephony ID and model hashes form the low 64, and the result is uppercased.
	 */
	public String getSubscriptionId() {
		// device id built from android id, wifi MAC, telephony device id and model
		if (deviceId.length() == 0) {
			TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			String wfID = "" + wm.getConnectionInfo().getMacAddress(); // requires
			// ACCESS_WIFI_STATE
			// in
			// manifest
			String tmDevice = "" + telephonyManager.getDeviceId();
			// An empty model string is replaced by "emulator" before hashing.
			String tmSerial = "" + (Build.MODEL.length() == 0 ? ("emulator") : Build.MODEL);
			String androidId = "" + Settings.Secure.getString(mContext.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			UUID deviceUuid = new UUID(((long) androidId.hashCode() << 32) | wfID.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
			deviceId = deviceUuid.toString();
			deviceId = deviceId.toUpperCase();
		}
		return deviceId;
	}

	/**
	 * Cached copy of the platform release string, read on the first call.
	 */
	public String getDeviceSoftwareVersion() {
		if (DeviceSoftwareVersion.length() == 0) {
			DeviceSoftwareVersion = android.os.Build.VERSION.RELEASE;
		}
		return DeviceSoftwareVersion;
	}

	/**
	 * Both path getters create their directory first if it is missing, so each tree exists just
	 * before it is deleted.
	 */
	public void cleanApplicationStorage() {
		deleteFiles(new File(getSDCardAbsolutePathOld()));
		deleteFiles(new File(getSDCardAbsolutePath()));

	}

	/**
	 * For each name in the IndirrectComponents array, copies assets/components/<name> into the
	 * component directory and, when an Info.plist is present, stores "<uid>_installed" mapped to
	 * the destination path. The copy is skipped for a folder that already exists, but the
	 * preference is written again each time.
	 */
	public void copyIndirectComponents() {

		String[] componentsName = mContext.getResources().getStringArray(R.array.IndirrectComponents);
		for (String componentName : componentsName) {
			File destDir = new File(getComponentFilePath(), componentName);
			copyFilesFromAssetsToFileSystem(new StringBuilder("components/").append(componentName).toString(), destDir);
			PList propertyPlist = null;
			File propertyFile = new File(destDir, "Info.plist");
			if (propertyFile.exists()) {
				try {
					propertyPlist = ComponentFactory.getInstance().getPlistObject(new FileInputStream(propertyFile));

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			if (propertyPlist != null) {
				String valueUID = ((Dict) (propertyPlist.getRootElement())).getConfiguration("PDAV-UniqueID").getValue();
				getInstance(mContext).setSharedPreferencesStringByKey(new StringBuilder(String.valueOf(valueUID)).append("_installed").toString(), destDir.getAbsolutePath());
			}
		}
	}

	/**
	 * Returns an empty Properties object when the file is missing or cannot be parsed, so callers
	 * cannot tell those cases from an empty file.
	 */
	public Properties loadComponentProperty(String pathToProperty) {
		Properties componentProperty = new Properties();
		try {
			if ((new File(pathToProperty)).exists()) {
				componentProperty.loadFromXML(new FileInputStream(pathToProperty));
			}
		} catch (InvalidPropertiesFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return componentProperty;
	}

	/**
	 * Does nothing if destDir already exists, so installed files are never overwritten. An asset
	 * entry with a non-empty listing is treated as a directory, and any other entry as a file. An
	 * IOException stops the copy of the remaining entries.
	 */
	private void copyFilesFromAssetsToFileSystem(String sourceDir, File destDir) {
		AssetManager aManager = mContext.getAssets();
		if (!destDir.exists()) {
			destDir.mkdirs();
			try {
				for (String fileName : aManager.list(sourceDir)) {

					// An entry whose own listing is non-empty is a folder and is copied
					// recursively; any other entry is opened as a file.
					if ((aManager.list(new StringBuilder(sourceDir).append("/").append(fileName).toString()) != null) && (aManager.list(new StringBuilder(sourceDir).append("/").append(fileName).toString()).length > 0)) {
						copyFromDirectoryToDir(aManager, new StringBuilder(sourceDir).append("/").append(fileName).toString(), new StringBuilder(destDir.getAbsolutePath()).append("/")
								.append(fileName).toString());
					} else {
						InputStream inputFile = aManager.open(new StringBuilder(sourceDir).append("/").append(fileName).toString());
						FileOutputStream outputFile = new FileOutputStream(new File(destDir.getAbsolutePath(), fileName));
						saveFile(inputFile, outputFile);
						inputFile.close();
					}
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * sourcePath is the asset source and destFolder is the file system destination.
	 */
	private void copyFromDirectoryToDir(AssetManager aManager, String sourcePath, String destFolder) {
		InputStream inputFile;
		FileOutputStream outputFile;
		File Dir = new File(destFolder);
		Dir.mkdirs();
		try {
			for (String fileName : aManager.list(sourcePath)) {

				if ((aManager.list(new StringBuilder(sourcePath).append("/").append(fileName).toString()) != null) && (aManager.list(new StringBuilder(sourcePath).append("/").append(fileName).toString()).length > 0)) {
					copyFromDirectoryToDir(aManager, new StringBuilder(sourcePath).append("/").append(fileName).toString(), new StringBuilder(Dir.getAbsolutePath()).append("/").append(fileName).toString());
				} else {
					// copy the file; sqlite assets stored as .jpg are written back as .db
					inputFile = aManager.open(new StringBuilder(sourcePath).append("/").append(fileName).toString());
					outputFile = new FileOutputStream(new File(new StringBuilder(Dir.getAbsolutePath()).append("/").append(fileName).toString()));
					// Example: the asset "data.sqlite.jpg" is written as "data.sqlite.db"; every
					// other name keeps its original name.
					if (fileName.contains("sqlite") && fileName.endsWith(".jpg")) {
						outputFile = new FileOutputStream(new File(new StringBuilder(Dir.getAbsolutePath()).append("/").append(fileName.replace(".jpg", ".db")).toString()));
					}
					saveFile(inputFile, outputFile);
					inputFile.close();

				}

			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Copies in 5 KB chunks until read returns 0 or -1 and always closes the output stream; the
	 * caller must close inputFile.
	 */
	public void saveFile(InputStream inputFile, FileOutputStream outputFile) {

		if (inputFile != null) {

			int bufferLength = 0;
			byte[] buffer = new byte[5 * 1024];

			try {
				while ((bufferLength = inputFile.read(buffer)) > 0) {
					outputFile.write(buffer, 0, bufferLength);
				}

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					outputFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Deletes depth first: non-empty subfolders are emptied through recursion before delete, since
	 * File.delete cannot remove a folder that still has contents.
	 */
	public static void deleteFiles(File dirOfFiles) {
		if (dirOfFiles.exists()) {

			if (dirOfFiles.isDirectory()) {
				for (File file : dirOfFiles.listFiles()) {
					if (file.isDirectory()) {

						if (file.list().length > 0) {
							deleteFiles(file);
						}
						file.delete();
					} else {
						file.delete();
					}

				}
				dirOfFiles.delete();
			} else {
				dirOfFiles.delete();
			}

		}
	}

	/**
	 * Counts whole days from dateFrom to dateTo and adds one. Example: 36 hours apart is
	 * 129,600,000 ms, which divided by 86,400,000 gives 1, so the result is 2; 1 ms apart gives 1;
	 * the same or an earlier dateTo gives -1.
	 */
	public static int getDaysDistenition(Date dateFrom, Date dateTo) {
		int difDays = -1;
		long diff = -((dateFrom.getTime() - dateTo.getTime()));
		if (diff > 0) {
			difDays = (int) (diff / (24 * 60 * 60 * 1000)) + 1;
		}
		return difDays;
	}

	public void setServerDate(String serverDateString) {
		try {
			// Uses the Date(String) parser; if parsing fails the exception is ignored and
			// serverDate keeps its previous value.
			serverDate = new Date(serverDateString);
		} catch (Exception e) {
		}
	}

	
	/**
	 * Falls back to the current time when the string cannot be parsed, so callers cannot tell a
	 * bad string from a real "now".
	 */
	public static Date convertDateFromServer(String dateString) {
		Date resultDate = new Date();
		try {
			resultDate = new Date(dateString);
		} catch (Exception e) {
		}
		return resultDate;
	}

	public boolean isAllowAccountInSystem() {
		return allowAccountInSystem;
	}

	public void setAllowAccountInSystem(boolean allowAccountInSystem) {
		this.allowAccountInSystem = allowAccountInSystem;
	}

	public Date getServerDate() {
		return serverDate;
	}

	public void setServerDate(Date serverDate) {
		ApplicationPDB.serverDate = serverDate;
	}

	public boolean isInternetAvailable() {
		return internetAvailable;
	}

	public void setInternetAvailable(boolean internetAvailable) {
		this.internetAvailable = internetAvailable;
	}

	public boolean isApplicationFirstLoad() {
		return applicationFirstLoad;
	}

	public void setApplicationFirstLoad(boolean applicationFirstLoad) {
		this.applicationFirstLoad = applicationFirstLoad;
	}

	public boolean isApplicationUpdateWasCall() {
		return applicationUpdateWasCall;
	}

	public void setApplicationUpdateWasCall(boolean applicationUpdateWasCall) {
		this.applicationUpdateWasCall = applicationUpdateWasCall;
	}

	public int getWidthIcon() {
		return widthIcon;
	}


	public String getApp_commit() {
		return app_commit;
	}

	/**
	 * Paints an opaque rounded rectangle, then draws the source with SRC_IN so only pixels inside
	 * that shape keep the image. The 12-pixel radius is in raw pixels and is not scaled by
	 * density.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		int roundPx = 12;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	/**
	 * Copies in 1 KB chunks until read returns -1; any exception silently stops the copy, and
	 * neither stream is closed here.
	 */
	public static void CopyStream(InputStream is, OutputStream os) {

		try {
			final int buffer_size = 1024;
			byte[] bytes = new byte[buffer_size];
			for (;;) {
				int count = is.read(bytes, 0, buffer_size);
				if (count == -1)
					break;
				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {
		}
	}
	/**
	 * The prefix test is case-sensitive. Example: manufacturer "acme" and model "X1" give "Acme
	 * X1", while model "acme X1" gives "Acme X1" without repeating the manufacturer.
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;

		if (model.startsWith(manufacturer))
			return capitalize(model);
		else
			return new StringBuilder(capitalize(manufacturer)).append(" ").append(model).toString();
	}

	/**
	 * Null or empty input gives ""; only the first character is changed, and the rest keeps its
	 * case.
	 */
	private static String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return new StringBuilder(String.valueOf(Character.toUpperCase(first))).append(s.substring(1)).toString();
		}
	}

}
