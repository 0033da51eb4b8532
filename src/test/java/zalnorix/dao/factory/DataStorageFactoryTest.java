/*
 * Checks, under Robolectric with a mounted card, that initMetadata writes the metadata table and
 * getMetadata reads it back, including from a fresh factory after DataStorageFactory.destroy. Each
 * test builds an activity, obtains ApplicationPDB and DataStorageFactory from it through
 * getInstance, and tearDown destroys ApplicationPDB so the next test gets a new one.
 */
package zalnorix.dao.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import zalnorix.bll.ApplicationPDB;
import zalnorix.dao.telemetry.bean.Metadata;
import zalnorix.medical.views.R;

@RunWith(RobolectricTestRunner.class)
public class DataStorageFactoryTest {

	@After
	public void tearDown() {
		ApplicationPDB.destroy();
	}

	/** initMetadata writes the ten metadata rows into db/telementry.db and getMetadata reads them back. */
	@Test
	public void initMetadataWritesRowsThatAreReadBack() {
		// The card state is set before the activity and factory are built, so code that checks it
		// while they are created already sees a mounted card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ApplicationPDB app = ApplicationPDB.getInstance(activity);

		DataStorageFactory storage = DataStorageFactory.getInstance(activity);
		storage.initMetadata();

		// Keyed by row key so each value can be checked by name; two rows with the same key would
		// collapse into one entry and fail the size check of ten.
		Map<String, String> rows = new LinkedHashMap<String, String>();
		for (Metadata row : storage.getMetadata()) {
			rows.put(row.getKey(), row.getValue());
		}
		assertEquals(10, rows.size());
		assertEquals("1", rows.get("version"));
		// The device id is the subscription id lower-cased with its hyphens removed, so a
		// subscription id of AB-12 would be stored as ab12.
		assertEquals(app.getSubscriptionId().toLowerCase().replace("-", ""), rows.get("device-id"));
		assertEquals(activity.getString(R.string.git_commit), rows.get("app-commitid"));
		assertEquals(activity.getString(R.string.Brand_Name), rows.get("product"));
		assertEquals("Android OS", rows.get("os"));
		assertEquals(Build.VERSION.RELEASE, rows.get("os-version"));
		assertEquals(activity.getString(R.string.build_mode), rows.get("build-type"));
		assertEquals("", rows.get("telemetry-uuid"));
		// initMetadata must also leave the database file on disk at the path ApplicationPDB
		// reports.
		assertTrue(new File(app.getDatabasePath()).isFile());
	}

	/**
	 * A new factory reads the rows without writing first; after the first row is loaded and the
	 * database closed, loading again keeps that row and the rows still read back.
	 */
	@Test
	public void metadataReadsBackBeforeAnyWriteAndAfterTheFirstRowIsLoaded() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DataStorageFactory.getInstance(activity).initMetadata();
		// Destroying the factory makes the next getInstance build a new one, so the reads below
		// have to come from the database file.
		DataStorageFactory.destroy();

		DataStorageFactory storage = DataStorageFactory.getInstance(activity);
		assertEquals(10, storage.getMetadata().size());
		// Called twice: the second call runs with the first row already loaded, and the count must
		// still be ten afterwards, so loading neither adds nor removes rows.
		storage.initApplicationFromDatabase();
		storage.initApplicationFromDatabase();
		assertEquals("version", storage.getApplication().getKey());
		assertEquals(10, storage.getMetadata().size());
	}
}
