/*
 * Builds a complete book on disk for the reader tests: a plist naming the book and its target
 * reader, and a SQLite database created from the app's schema file and filled with fixed rows.
 * Tests adjust the data with sql before calling open, which closes the test's database handle and
 * has the launcher configs run the reader on the book folder. The static helpers then move through
 * the screens, with next building each started activity and waitForIndex polling until a module's
 * index has loaded. The document id constants tie the index rows, the documents, the sections and
 * their links together.
 */
package pelsaTra.vReader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import zalnorix.bll.lancher.DirectComponentConfig;
import zalnorix.bll.lancher.IndirectComponentConfig;
import zalnorix.medical.views.R;

/**
 * A small book for the reader's tests: a folder with Info.plist and database/sqlite.db made with
 * the shipped schema, holding two modules, rich-text, image and algorithm documents.
 */
public class TestBook {

	/**
	 * Ids shared by rows and by the links inside section HTML; IMAGE and VIDEO appear only as
	 * references within that HTML.
	 */
	public static final int DOC_ASPIRIN = 0x01000001, DOC_ATROPINE = 0x01000002, DOC_ECG = 0x06000001,
			IMAGE = 0x0B000041, VIDEO = 0x0C000012, ALG_START = 0x03000001, ALG_STEP = 0x04000001, ALG_END = 0x05000001;

	public final File dir;
	private SQLiteDatabase db;

	public TestBook(Activity context, String uid) throws Exception {
		dir = new File(context.getFilesDir(), uid);
		// Creating the database folder also creates the book folder that the plist is written
		// into.
		new File(dir, "database").mkdirs();
		FileOutputStream plist = new FileOutputStream(new File(dir, "Info.plist"));
		plist.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
				+ "<key>PDAV-UniqueID</key><string>" + uid + "</string><key>PDAV-ComponentName</key><string>Pocket Guide</string>"
				+ "<key>PDAV-ComponentType</key><integer>4</integer><key>PDAV-TargetComponent</key><string>vReader</string>"
				+ "</dict></plist>").getBytes("UTF-8"));
		plist.close();
		db = SQLiteDatabase.openOrCreateDatabase(new File(dir, "database/sqlite.db"), null);
		String schema = new String(Files.readAllBytes(Paths.get("src/main/assets/files/book.sql")), "UTF-8");
		// Comment lines are removed and the text split on semicolons, because execSQL runs one
		// statement at a time; pieces that are only whitespace are skipped.
		for (String statement : schema.replaceAll("(?m)^--.*$", "").split(";"))
			if (statement.trim().length() > 0)
				db.execSQL(statement);

		sql("INSERT INTO book VALUES ('Pocket Guide', '<p>About the guide</p>', NULL, NULL)");
		sql("INSERT INTO module VALUES (1, 'Drugs', NULL, NULL), (2, 'Algorithms', NULL, NULL)");
		sql("INSERT INTO module_index VALUES (1, 1, 'A-Z'), (2, 1, 'By class'), (3, 2, 'Algorithms')");
		// The two Atropine rows share index 1 and position 2, which the reader shows as one row
		// whose tap offers both targets; Bumetanide points at the Atropine document.
		sql("INSERT INTO index_entry VALUES (1, 0, 'Bumetanide', ?), (1, 1, 'Aspirin', ?), (1, 2, 'Atropine', ?),"
				+ " (1, 2, 'Atropine', ?), (2, 0, 'Analgesics', ?), (3, 0, 'Chest pain', ?)",
				DOC_ATROPINE, DOC_ASPIRIN, DOC_ATROPINE, DOC_ECG, DOC_ASPIRIN, ALG_START);
		sql("INSERT INTO document VALUES (?, 'aspirin', 'Aspirin', NULL), (?, 'atropine', 'Atropine', NULL),"
				+ " (?, 'ecg', 'ECG strip', ?), (?, 'pain', 'Chest pain', NULL), (?, 'age', 'Age', NULL), (?, 'risk', 'Risk', NULL)",
				DOC_ASPIRIN, DOC_ATROPINE, DOC_ECG, IMAGE, ALG_START, ALG_STEP, ALG_END);
		sql("INSERT INTO section VALUES (?, 0, 'Dose', ?, NULL, NULL, 1), (?, 1, 'Uses', '<p>Pain</p>', NULL, NULL, 0),"
				+ " (?, 0, 'Uses', '<p>Bradycardia</p>', NULL, NULL, 1)",
				DOC_ASPIRIN, "<p>75 mg <img src=\"" + IMAGE + "\"> as <a href=\"" + DOC_ATROPINE + "#Uses\">atropine</a>"
						+ " <video src=\"" + VIDEO + "\"/></p>",
				DOC_ASPIRIN, DOC_ATROPINE);
		// The algorithm's end document has two sections whose fifth and sixth values bound the
		// score: Low has upper bound 4 and High has lower bound 5.
		sql("INSERT INTO section VALUES (?, 0, '', ?, NULL, NULL, 1), (?, 0, '', ?, NULL, NULL, 1),"
				+ " (?, 0, 'Low', '<p>low risk</p>', NULL, 4, 1), (?, 1, 'High', '<p>high risk, score <score /></p>', 5, NULL, 1)",
				ALG_START, "<p>Pain? <a href=\"" + ALG_STEP + "#3\">moderate</a></p>",
				ALG_STEP, "<p>Over 60? <a href=\"" + ALG_END + "#2\">yes</a></p>", ALG_END, ALG_END);
	}

	/** Runs a statement on the book database, its values as parameters. */
	public TestBook sql(String statement, Object... values) {
		db.execSQL(statement, values);
		return this;
	}

	public Activity open() {
		return open("vReader");
	}

	/**
	 * Opens the book as the launcher does once its licence check has passed: the reader
	 * component of that asset folder runs it from the launcher's activity, which is returned.
	 */
	public Activity open(String readerFolder) {
		// Any sql call must come before open, since execSQL on a closed database throws; the
		// isOpen check lets a book be opened more than once.
		if (db.isOpen())
			db.close();
		Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
		DirectComponentConfig.getDirectComponentCurrentType(launcher, readerFolder)
				.runChildComponent(IndirectComponentConfig.getIndirectComponentCurrentType(launcher, dir.getPath()), launcher);
		return launcher;
	}

	/** Waits for a module screen's index to load in the background, fill the list and close the loading dialog. */
	public static ListView waitForIndex(Activity module) throws Exception {
		ListView list = (ListView) module.findViewById(R.id.ListView01_Module);
		Dialog loading = ShadowDialog.getLatestDialog();
		// Polls in 10 ms steps for up to 1000 rounds, until the list has rows and the latest
		// dialog has closed; on timeout it returns the list anyway and leaves the failure to the
		// caller's assertions.
		for (int i = 0; i < 1000 && (list.getAdapter().getCount() == 0 || loading.isShowing()); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return list;
	}

	/** Builds and shows the activity that from started last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) throws Exception {
		// The shadow hands out each started intent once, so every call moves one screen forward;
		// from must have started an activity.
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		// Idling runs the work the new screen posted during setup, such as its first page load.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}
}
