/*
 * Lazily opens the telemetry SQLite database through a helper and session, and uses that session
 * to seed, read and update key/value metadata rows describing the app and device. Each data method
 * except initApplicationFromDatabase calls initHelper first, which builds the helper, master and
 * session once and resets all three to null if opening fails. Callers then get an empty list or no
 * write. initApplicationFromDatabase caches the first metadata row in a field, then closes the
 * helper and clears the session so the next data call reopens the database. One shared instance
 * lives in a static field until destroy clears it.
 */
package zalnorix.dao.factory;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;

import zalnorix.bll.ApplicationPDB;
import zalnorix.dao.DBTelemetryMaster;
import zalnorix.dao.DBTelemetrySession;
import zalnorix.dao.telemetry.bean.Metadata;

public class DataStorageFactory {

	/**
	 * Shared instance returned by getInstance; destroy sets it to null so the next getInstance
	 * builds a new one with the context passed then.
	 */
	private static DataStorageFactory _instance;
	private Context context;
	private DBTelemetryMaster.DevOpenHelper helper;
	private DBTelemetryMaster dbTelemetryMaster;
	private DBTelemetrySession telemetrySession;
	/**
	 * Stored as the value of the "version" metadata row, as text.
	 */
	private static final int TELEMETRY_VERSION = 1;

	/**
	 * Set by initApplicationFromDatabase or setApplication and returned by getApplication; null
	 * until one of them runs, or when the table had no rows.
	 */
	private  Metadata metadata;

	/**
	 * The context is used only when no instance exists yet; later calls return the existing
	 * instance and ignore the argument.
	 */
	public static DataStorageFactory getInstance(Context mContext) {
		if (_instance == null) {
			_instance = new DataStorageFactory(mContext);
		}
		return _instance;
	}

	public static void destroy() {
		_instance = null;
	}

	public DataStorageFactory(Context mContext) {
		context = mContext;

	}

	/**
	 * Writes ten rows in one transaction; the false argument skips writing row ids back to the
	 * entities. The metadata table declares no unique key, so each call adds another full set of
	 * ten rows.
	 */
	public  void  initMetadata(){
		initHelper();
		if(telemetrySession != null){
			ArrayList<Metadata> metadataArray = new ArrayList<Metadata>();
			Metadata version = new Metadata("version",String.valueOf(TELEMETRY_VERSION));
			metadataArray.add(version);

			// Lowercased with hyphens removed, so "AB-12" becomes "ab12"; a null subscription id
			// throws here, and this method does not catch it.
			Metadata subscriptionID = new Metadata("device-id",ApplicationPDB.getInstance(context)
					.getSubscriptionId().toLowerCase().replace("-",""));
			metadataArray.add(subscriptionID);

			Metadata appcommit = new Metadata("app-commitid",ApplicationPDB
					.getInstance(context).getApp_commit());
			metadataArray.add(appcommit);

			Metadata appBrand = new Metadata("product",ApplicationPDB
					.getInstance(context).getApplicationBrandName());
			metadataArray.add(appBrand);

			Metadata os = new Metadata("os","Android OS");
			metadataArray.add(os);

			Metadata deviceSoftwareVersion = new Metadata("os-version",ApplicationPDB
					.getInstance(context).getDeviceSoftwareVersion());
			metadataArray.add(deviceSoftwareVersion);

			Metadata software_version = new Metadata("app-version",ApplicationPDB
					.getInstance(context).getSoftwareVersion());
			metadataArray.add(software_version);

			Metadata versionCode = new Metadata("build-number",String.valueOf(ApplicationPDB.getInstance(context).getVersionCode()));
			metadataArray.add(versionCode);

			Metadata buildType = new Metadata("build-type",ApplicationPDB.getInstance(context).getBuild_mode());
			metadataArray.add(buildType);

			// Written now so changeTelemetryID later finds a row with this key to update.
			Metadata telemetryUuid = new Metadata("telemetry-uuid","");
			metadataArray.add(telemetryUuid);

			telemetrySession.getMetadataFactory().insertInTx(metadataArray,false);

		}
	}

	public  ArrayList<Metadata> getMetadata(){
		// Opens the database on first use, as the writers do; if that fails there are no rows.
		initHelper();
		if(telemetrySession == null)
			return new ArrayList<Metadata>();
		return (ArrayList<Metadata>)telemetrySession.getMetadataFactory().loadAll();
	}


	/**
	 * Returns true unless an exception is thrown, including when the database could not be opened
	 * and nothing was written. The update finds rows by the "telemetry-uuid" key that initMetadata
	 * inserted.
	 */
	public  boolean  changeTelemetryID(String uuid){
		boolean update = true;
		try{

			initHelper();
			if(telemetrySession != null){

				Metadata telemetryUuid = new Metadata("telemetry-uuid",uuid);

				telemetrySession.getMetadataFactory().update(telemetryUuid);
			}
		}catch(Exception e){
			e.printStackTrace();
			update=false;
		}
		return update;
	}

	/**
	 * Any exception while opening resets all three fields to null, so the telemetrySession null
	 * checks in the callers hold and the next call tries again.
	 */
	private void initHelper()
	{
		if(helper == null)
		{
			try {
				helper = new DBTelemetryMaster.DevOpenHelper(context,
						ApplicationPDB.getInstance(context).getDatabasePath(), null);
				SQLiteDatabase db = helper.getWritableDatabase();
				dbTelemetryMaster = new DBTelemetryMaster(db);
				telemetrySession = dbTelemetryMaster.newSession();
			}catch(SQLiteException ex){
				helper = null;
				dbTelemetryMaster = null;
				telemetrySession = null;
				ex.printStackTrace();
			}catch (Exception e) {
				helper = null;
				dbTelemetryMaster = null;
				telemetrySession = null;
				e.printStackTrace();

			}
		}
	}


	/**
	 * Loads the first metadata entry from the database and closes the helper
	 */

	public void initApplicationFromDatabase(){
			// Does not open the database itself, so it does nothing unless an earlier call left a
			// session open.
			if(telemetrySession != null)
			{
				metadata = telemetrySession.getMetadataFactory().loadFirstmetadata();
				// Dropping the helper and its session makes the next initHelper open a new helper and
				// session.
				helper.close();
				helper = null;
				dbTelemetryMaster = null;
				telemetrySession = null;
			}

	}
	/**
	 *
	 * @return Application information
	 */
	public Metadata getApplication() {
		return metadata;
	}
	/**
	 *
	 * @param application information
	 */
	public void setApplication(Metadata application) {
		this.metadata = application;
	}
}
