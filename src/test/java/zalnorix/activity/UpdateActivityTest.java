/*
 * Tests the Update tab and the update engine against a local UpdateServer on the port from the
 * Debug update URL. The server serves every NAME.component.zip that makePackage writes into a temp
 * folder. Update sessions run on a thread named Updater; an observer of the session-ending
 * notification counts them in sessionsEnded, and awaitSessions waits for a given total with that
 * thread gone. The launcher's timer checks at start, so session 1 is always that check, and later
 * counts follow from it. tearDown stops the server, cancels any session, waits for the thread and
 * then stops the app, clears the observers and removes the packages.
 */
package zalnorix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zalnorix.lancher.activity.LancherTabActivityTest.dialogText;
import static zalnorix.lancher.activity.LancherTabActivityTest.idle;
import static zalnorix.lancher.activity.LancherTabActivityTest.preferences;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.text.format.Formatter;
import android.util.Base64;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import netupdate.UpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.w3c.dom.Element;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.config.ConfigFactory;
import zalnorix.bll.netUpdate.ActionItems.ActionItem;
import zalnorix.bll.netUpdate.ActionItems.ActionPhase;
import zalnorix.bll.netUpdate.NUNotificationCenter.NUNotificationCenter;
import zalnorix.bll.netUpdate.NUNotificationCenter.NUNotificationsBase;
import zalnorix.bll.netUpdate.NUNotificationCenter.NotificationParam;
import zalnorix.bll.netUpdate.NUNotificationCenter.Notifications;
import zalnorix.bll.netUpdate.Parser.HelloResponse;
import zalnorix.bll.netUpdate.Parser.UpdatesResponse;
import zalnorix.bll.netUpdate.State;
import zalnorix.bll.netUpdate.UpdateEnvironment;
import zalnorix.bll.netUpdate.UpdateFactory;
import zalnorix.bll.netUpdate.Updater;
import zalnorix.bll.netUpdate.requests.GoodbyeRequest;
import zalnorix.bll.service.UpdateNotifyService;
import zalnorix.lancher.activity.DialogActivity;
import zalnorix.lancher.activity.LancherTabActivity;
import zalnorix.lancher.activity.LancherTabActivityTest;
import zalnorix.medical.views.R;

/** The Update tab against the stand-in update server, started where config.plist's Debug server points. */
@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

	/**
	 * nanoTime gives each test instance its own folder; tearDown deletes its files and then the
	 * folder, which works because it only ever holds flat files.
	 */
	private final File packages = new File(System.getProperty("java.io.tmpdir"), "update-packages-" + System.nanoTime());
	private UpdateServer server;
	/**
	 * Written by the observer on the thread that sends the notification and read in awaitSessions
	 * and a test, always under the lock on this test instance.
	 */
	private int sessionsEnded;
	/**
	 * Sum of the zip file lengths makePackage wrote; checkShowsTheCountAndSizeOfTheUpdates expects
	 * the button to show this total.
	 */
	private long packagesSize;

	@Before
	public void setUp() throws Exception {
		ApplicationPDB.destroy();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The temp folder is kept for the process; each test has a new card.
		Field environment = UpdateEnvironment.class.getDeclaredField("updateEnvironment");
		environment.setAccessible(true);
		environment.set(null, null);
		LancherTabActivityTest.setFirstRun(false);
		packages.mkdirs();
		// Registered before any app start, so the timer's first check is counted as session 1.
		NUNotificationCenter.AddObserver(new NUNotificationsBase() {
			@Override
			public void NUNotificationNetupdateEnding(NotificationParam param) {
				synchronized (UpdateActivityTest.this) {
					sessionsEnded++;
				}
			}
		}, Notifications.NUNotificationNetupdateEnding);
	}

	@After
	public void tearDown() {
		if (server != null)
			server.stop();
		// A session a failed test left running ends before the app goes.
		UpdateFactory.getInstance().cancelCurrentUpdates();
		// Waits up to 100 idle rounds for the Updater thread to finish, so stopApp does not run
		// while a session is still active.
		for (int i = 0; i < 100 && updaterRunning(); i++)
			idle(50);
		LancherTabActivityTest.stopApp();
		// Clears every observer, so the counters and latches of one test do not receive
		// notifications in the next.
		NUNotificationCenter.removeAllObserver();
		// Static flag that checkWithTheLauncherHiddenPromptsFromTheService sets; reset so it does
		// not carry into later tests.
		LancherTabActivity.showUpdate = false;
		for (File file : packages.listFiles())
			file.delete();
		packages.delete();
	}

	/** Check: the tab lists the packages the server has with their sizes, its button offers them, its badge counts them. */
	@Test
	public void checkShowsTheCountAndSizeOfTheUpdates() throws IOException {
		LancherTabActivity lancher = checkTwoPackages();

		// The button text is the install-count string filled with 2 and the formatted sum of the
		// two zip sizes.
		String size = Formatter.formatFileSize(lancher, packagesSize);
		assertEquals(lancher.getString(R.string.updater_text_install_counts, 2, size), checkButton(lancher).getText().toString());
		assertEquals("2", badge(lancher).getText().toString());
		// The Update tab's activity is the one registered under id 4 in the launcher's local
		// activity manager.
		ListView list = (ListView) lancher.getLocalActivityManager().getActivity("4").findViewById(R.id.ListUpdateInstall);
		assertEquals("Anatomy (" + Formatter.formatFileSize(lancher, new File(packages, "Anatomy.component.zip").length()) + ")",
				rowText(list, 0));
		assertEquals("Botany (" + Formatter.formatFileSize(lancher, new File(packages, "Botany.component.zip").length()) + ")",
				rowText(list, 1));
	}

	/** Install: the packages unzip into the components folder and the Library shows the new books. */
	@Test
	public void installUnzipsThePackagesAndReturnsToTheLibrary() throws IOException {
		LancherTabActivity lancher = checkTwoPackages();
		// A one-element array lets the anonymous observer record a value the test reads
		// afterwards.
		final boolean[] updateCallWhileInstalling = new boolean[1];
		NUNotificationCenter.AddObserver(new NUNotificationsBase() {
			@Override
			public void NUNotificationDownloadActionStartingInstall(NotificationParam param) {
				// Records the updateCall preference when the install starts; it must be true then
				// and false once the session ends.
				updateCallWhileInstalling[0] = preferences().getBoolean("updateCall", false);
			}
		}, Notifications.NUNotificationDownloadActionStartingInstall);

		checkButton(lancher).performClick();
		// Three sessions: the timer's check, the tab's check and the install.
		awaitSessions(3);

		assertTrue(updateCallWhileInstalling[0]);
		assertFalse(preferences().getBoolean("updateCall", true));
		// Botany's book.txt was written as 9000 bytes, so its unzipped length proves the package
		// was extracted into the components folder.
		assertTrue(new File(componentsFolder(lancher), "Botany.component/book.txt").length() == 9000);
		// After installing, the launcher returns to the Library tab, which must list both books
		// and leave no updates counted.
		assertEquals(0, lancher.getTabHost().getCurrentTab());
		assertEquals(new HashSet<String>(Arrays.asList("Anatomy", "Botany")), libraryBooks(lancher, 2));
		assertEquals(0, UpdateFactory.getInstance().getUpdateCount());
	}

	/** Cancel during an install: the install stops, nothing is installed and the tab can check again. */
	@Test
	public void cancelDuringAnInstallStopsIt() throws Exception {
		LancherTabActivity lancher = checkTwoPackages();
		// downloading tells the test a real download has started; cancelled holds that download
		// until the cancel has been confirmed.
		final CountDownLatch downloading = new CountDownLatch(1);
		final CountDownLatch cancelled = new CountDownLatch(1);
		NUNotificationCenter.AddObserver(new NUNotificationsBase() {
			@Override
			public void NUNotificationDownloadActionStartingDownload(NotificationParam param) {
				// Dry-run downloads from the check pass through; only a real install download
				// blocks, for up to 10 seconds, so a failed test cannot hang.
				if (!((ActionItem) param.obj).isDryRun()) {
					downloading.countDown();
					try {
						cancelled.await(10, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
			}
		}, Notifications.NUNotificationDownloadActionStartingDownload);

		Button button = checkButton(lancher);
		button.performClick();
		assertTrue(downloading.await(10, TimeUnit.SECONDS));
		// Lets the main looper redraw the list and the button while the download thread is
		// blocked.
		idle(50);
		ListView list = (ListView) lancher.getLocalActivityManager().getActivity("4").findViewById(R.id.ListUpdateInstall);
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(rowText(list, 0).startsWith("Anatomy ("));
		assertEquals(lancher.getString(R.string.updater_button_Cancel_Updates), button.getText().toString());

		button.performClick();
		// Confirms the cancel in the yes/no dialog; the blocked download is released only after
		// that, so the cancel always lands mid-install.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_Button_yes).performClick();
		cancelled.countDown();
		awaitSessions(3);

		// Neither component folder exists afterwards, and the button offers a check again.
		assertFalse(new File(componentsFolder(lancher), "Anatomy.component").exists());
		assertFalse(new File(componentsFolder(lancher), "Botany.component").exists());
		assertEquals(lancher.getString(R.string.updater_button_Check_For_Updates), button.getText().toString());
		assertFalse(preferences().getBoolean("updateCall", true));
	}

	/** The timer's check finds updates while the Library is open; the prompt's Install opens the Update tab and installs. */
	@Test
	public void timerCheckPromptsToOpenTheUpdateTab() throws IOException {
		// The package exists before the app starts, so the timer's first check finds it and raises
		// the prompt.
		makePackage("Anatomy", 3000);
		LancherTabActivity lancher = startWithServer();
		assertEquals("1", badge(lancher).getText().toString());
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertEquals(lancher.getString(R.string.update_available_msg), dialogText(prompt));

		prompt.findViewById(R.id.dialog_Button_yes).performClick();
		assertEquals(4, lancher.getTabHost().getCurrentTab());
		// Two sessions: the timer's check and the install started from the prompt.
		awaitSessions(2);
		assertEquals(new HashSet<String>(Arrays.asList("Anatomy")), libraryBooks(lancher, 1));
	}

	/** Back from the Library after the prompt's install opens the Update tab again, which installs nothing again. */
	@Test
	public void backToTheUpdateTabAfterAnInstallDoesNotInstallAgain() throws IOException {
		makePackage("Anatomy", 3000);
		LancherTabActivity lancher = startWithServer();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_Button_yes).performClick();
		awaitSessions(2);
		assertEquals(0, lancher.getTabHost().getCurrentTab());

		// Back from the Library returns to the Update tab; the count staying at 2 with no Updater
		// thread shows no new session started.
		lancher.onBackPressed();
		idle(100);
		assertEquals(4, lancher.getTabHost().getCurrentTab());
		assertFalse(updaterRunning());
		synchronized (this) {
			assertEquals(2, sessionsEnded);
		}
	}

	/**
	 * With the launcher not in front, a check that finds updates starts the service, whose prompt
	 * asks the launcher to open the Update tab.
	 */
	@Test
	public void checkWithTheLauncherHiddenPromptsFromTheService() throws IOException {
		// The server starts empty, so the timer's check finds nothing and shows no prompt; the
		// package is added afterwards.
		LancherTabActivity lancher = startWithServer();
		makePackage("Anatomy", 3000);
		// With the count callback cleared, the check that finds the package takes the service
		// route the following asserts expect.
		UpdateFactory.getInstance().setUpdateCountChanged(null);
		UpdateFactory.getInstance().startCheckForUpdates(lancher);
		awaitSessions(2);

		Application app = RuntimeEnvironment.getApplication();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(UpdateNotifyService.class.getName(), service.getComponent().getClassName());
		// The service is built from the intent that was started, and its start command raises the
		// DialogActivity prompt.
		Robolectric.buildService(UpdateNotifyService.class, service).create().startCommand(0, 1);
		Intent prompt = shadowOf(app).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), prompt.getComponent().getClassName());
		DialogActivity dialogActivity = Robolectric.buildActivity(DialogActivity.class, prompt).setup().get();
		assertEquals(lancher.getString(R.string.update_available_msg), dialogText(ShadowDialog.getLatestDialog()));

		// Yes on the prompt sets showUpdate, starts the launcher and finishes the dialog activity.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_Button_yes).performClick();
		idle(0);
		assertTrue(LancherTabActivity.showUpdate);
		assertEquals(LancherTabActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(dialogActivity.isFinishing());
	}

	/**
	 * With the server unreachable the tab shows the connection error; an exception the server
	 * answers with shows its text. The tab can check again after each.
	 */
	@Test
	public void errorsShowInTheTab() throws IOException {
		LancherTabActivity lancher = LancherTabActivityTest.startApp();
		// No server is running, so the timer's check ends as session 1.
		awaitSessions(1);
		lancher.getTabHost().setCurrentTab(4);
		idle(50);
		Button button = checkButton(lancher);
		button.performClick();
		awaitSessions(2);
		// Session 2 is the button's check with no server: the connection error shows, the button
		// offers a check again and the state returns to UPDATE_NOT_CALL.
		assertEquals(lancher.getString(R.string.error_not_available_connect_server), dialogText(ShadowDialog.getLatestDialog()));
		assertEquals(lancher.getString(R.string.updater_button_Check_For_Updates), button.getText().toString());
		assertEquals(State.UPDATE_NOT_CALL, UpdateFactory.getInstance().getState());

		server = new UpdateServer(new URL(CatalogTest.debugUrl("update")).getPort(), packages);
		server.start();
		// A package file that is not a zip makes the server answer with an exception; its dialog
		// text starts with server-error: .
		Files.write(new File(packages, "Broken.component.zip").toPath(), "not a zip".getBytes("UTF-8"));
		button.performClick();
		awaitSessions(3);
		assertTrue(dialogText(ShadowDialog.getLatestDialog()).startsWith("server-error: "));
		assertEquals(lancher.getString(R.string.updater_button_Check_For_Updates), button.getText().toString());

		// an update URL without its protocol gives the requests no URL
		ConfigFactory.getInstance(lancher).getCurrentServer().setUpdaterUrl("127.0.0.1:18081/nu");
		button.performClick();
		// Session 4 fails the same way as the unreachable server.
		awaitSessions(4);
		assertEquals(lancher.getString(R.string.error_not_available_connect_server), dialogText(ShadowDialog.getLatestDialog()));
	}

	/**
	 * The actions of a phase: a failed RPC keeps its error, two downloads of one item finish it once,
	 * a directory goes with its subfolders, an upload of a missing file fails; the counter cancels.
	 */
	@Test
	public void phaseActionsReportWhatTheyDid() throws Exception {
		LancherTabActivity lancher = startWithServer();
		// In a dry run the RPC action fails and keeps an error naming the RPC's uuid.
		ActionPhase rpc = runPhase("<perform-rpc uuid=\"p1\"><rpc uuid=\"r1\" target=\"t\"/></perform-rpc>", true);
		assertEquals("RPC r1 failed", rpc.getActions().get(0).errors_.get(0).getMessage());

		final int[] finished = new int[1];
		NUNotificationCenter.AddObserver(new NUNotificationsBase() {
			@Override
			public void NUNotificationInstallDownloadItemFinish(NotificationParam param) {
				finished[0]++;
			}
		}, Notifications.NUNotificationInstallDownloadItemFinish);
		String download = "<download uuid=\"U9-Anatomy\" package-name=\"Anatomy\"><iphone-file location=\"components\" name=\"Anatomy.component\"/></download>";
		// The same download twice in one dry-run phase sends no item-finish notification.
		runPhase(download + download, true);
		assertEquals(0, finished[0]);

		File folder = new File(componentsFolder(lancher), "Old.component/images");
		folder.mkdirs();
		Files.write(new File(folder, "a.png").toPath(), new byte[1]);
		// A real delete with delete-directory set removes Old.component together with its images
		// subfolder and finishes the action.
		ActionPhase delete = runPhase("<delete uuid=\"d1\" delete-directory=\"yes\"><iphone-file location=\"components\" name=\"Old.component\"/></delete>", false);
		assertEquals(ActionItem.ActionItemState.ActionItemStateFinished, delete.getActions().get(0).getState());
		assertFalse(folder.getParentFile().exists());

		// Uploading a file that does not exist in the components folder leaves the action failed.
		ActionPhase upload = runPhase("<upload uuid=\"u1\" changed=\"yes\" size=\"1\"><iphone-file location=\"components\" name=\"none.txt\"/></upload>", false);
		assertEquals(ActionItem.ActionItemState.ActionItemStateFailed, upload.getActions().get(0).getState());

		Updater updater = new Updater(true);
		// Cancelling the updater's counter is enough for isCancel to report true.
		updater.getCounter().cancel();
		assertTrue(updater.isCancel());
	}

	/** A response that lacks a required attribute, here hello's update-id, does not parse. */
	@Test
	public void aResponseLackingARequiredAttributeDoesNotParse() throws Exception {
		HelloResponse hello = new HelloResponse("<hello><device type=\"server\"/></hello>".getBytes("UTF-8"), new Updater(true));
		// Without update-id on hello, Parse returns false and the parser error carries the
		// missing-attribute code.
		assertFalse(hello.Parse());
		assertEquals("code:nuerrInvalidXMLMissingAttribute", hello.getParserError().getMessage());
	}

	/** An observer that adds an observer and throws does not keep the notification from the next one. */
	@Test
	public void everyObserverGetsTheNotification() {
		final boolean[] received = new boolean[1];
		NUNotificationCenter.AddObserver(new NUNotificationsBase() {
			@Override
			public void NUNotificationUpdatesCount(NotificationParam param) {
				// Re-registers itself while the notification is being sent and then throws; the
				// second observer must still be called, so sending survives both.
				NUNotificationCenter.AddObserver(this, Notifications.NUNotificationUpdatesCount);
				throw new IllegalStateException("observer fails");
			}
		}, Notifications.NUNotificationUpdatesCount);
		NUNotificationCenter.AddObserver(new NUNotificationsBase() {
			@Override
			public void NUNotificationUpdatesCount(NotificationParam param) {
				received[0] = true;
			}
		}, Notifications.NUNotificationUpdatesCount);
		NUNotificationCenter.SendNotification(Notifications.NUNotificationUpdatesCount, null);
		assertTrue(received[0]);
	}

	/** Goodbye carries the session's log gzipped, in base64. */
	@Test
	public void goodbyeCarriesTheCompressedLog() throws Exception {
		// The app and server are started first; the goodbye request is then built from a session
		// id and the log's path.
		startWithServer();
		File log = new File(packages, "netupdate.log");
		Files.write(log.toPath(), "hello sent\ngoodbye sent\n".getBytes("UTF-8"));
		Element element = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
				new ByteArrayInputStream(new GoodbyeRequest("U1", log.getPath()).xmlData())).getElementsByTagName("log").item(0);
		assertEquals("application/gzip", element.getAttribute("content-type"));
		// The log element's text is base64; decoding it and then gunzipping must give back the
		// exact log text.
		byte[] gzip = Base64.decode(element.getTextContent(), Base64.DEFAULT);
		assertEquals("hello sent\ngoodbye sent\n", new String(new GZIPInputStream(new ByteArrayInputStream(gzip)).readAllBytes(), "UTF-8"));
	}

	// ---- helpers ----

	/** Performs a phase of an updates response that holds the actions, as the updater does. */
	private static ActionPhase runPhase(String actions, boolean isDryRun) throws Exception {
		Updater updater = new Updater(isDryRun);
		UpdatesResponse response = new UpdatesResponse(("<updates><phase name=\"p\">" + actions + "</phase></updates>").getBytes("UTF-8"), updater);
		// The flag is set on the response as well as the updater, so parsing and performing agree
		// on dry run.
		response.isDryRun = isDryRun;
		assertTrue(response.Parse());
		ActionPhase phase = response.getActionPhases().get(0);
		// Actions are ordered before they run, the same order of steps the updater takes; only the
		// first phase is used.
		phase.OrderingActions();
		phase.performWithUpdater(updater);
		return phase;
	}

	/** Starts the app and the stand-in with two packages, and checks for updates from the Update tab. */
	private LancherTabActivity checkTwoPackages() throws IOException {
		// The packages are made after the timer's check, so that session finds nothing and the
		// count of 2 comes only from the tab's own check.
		LancherTabActivity lancher = startWithServer();
		makePackage("Anatomy", 3000);
		makePackage("Botany", 9000);
		lancher.startUpdateActivity(1);
		awaitSessions(2);
		return lancher;
	}

	/** Starts the stand-in on config.plist's Debug update server, then the app, whose timer checks at once. */
	private LancherTabActivity startWithServer() throws IOException {
		// Listening on the port of the Debug update URL makes the app's requests reach this
		// server.
		server = new UpdateServer(new URL(CatalogTest.debugUrl("update")).getPort(), packages);
		server.start();
		LancherTabActivity lancher = LancherTabActivityTest.startApp();
		awaitSessions(1);
		return lancher;
	}

	/** Waits until n update sessions have ended and the factory's thread has handed on their result. */
	private void awaitSessions(int n) {
		// Polls for up to 500 rounds; both the count and the finished Updater thread are needed,
		// and a last idle lets the main looper run what the factory posted when the session ended.
		for (int i = 0; i < 500; i++) {
			int ended;
			synchronized (this) {
				ended = sessionsEnded;
			}
			if (ended >= n && !updaterRunning()) {
				idle(50);
				return;
			}
			idle(20);
		}
		throw new AssertionError("update session " + n + " did not end");
	}

	private static boolean updaterRunning() {
		// The session thread is found by its name, Updater, among all live threads.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("Updater") && thread.isAlive())
				return true;
		}
		return false;
	}

	/** A book package as the server offers it: NAME.component.zip with Info.plist and a text of the given size. */
	private void makePackage(String name, int textSize) throws IOException {
		File file = new File(packages, name + ".component.zip");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		zip.putNextEntry(new ZipEntry("Info.plist"));
		// The plist gives the component the UID uid.NAME, the name shown in the Library and
		// vReader as its target.
		zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><dict>"
				+ "<key>PDAV-UniqueID</key><string>uid." + name + "</string>"
				+ "<key>PDAV-ComponentName</key><string>" + name + "</string>"
				+ "<key>PDAV-ComponentType</key><integer>4</integer>"
				+ "<key>PDAV-TargetComponent</key><string>vReader</string>"
				+ "</dict></plist>").getBytes("UTF-8"));
		zip.putNextEntry(new ZipEntry("book.txt"));
		// book.txt is textSize bytes of the letter a, so the installed file length can be checked
		// against it, e.g. 9000 for Botany.
		byte[] text = new byte[textSize];
		Arrays.fill(text, (byte) 'a');
		zip.write(text);
		zip.close();
		// Adds the zip's length as written, after compression, to the expected total.
		packagesSize += file.length();
	}

	private static Button checkButton(LancherTabActivity lancher) {
		return (Button) lancher.getLocalActivityManager().getActivity("4").findViewById(R.id.ButtonCheckForUpdates);
	}

	private static String rowText(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.textCountUpdates)).getText().toString();
	}

	private static TextView badge(LancherTabActivity lancher) {
		// The badge is the TextViewMark inside the fifth tab's widget, the Update tab's.
		return (TextView) lancher.getTabHost().getTabWidget().getChildAt(4).findViewById(R.id.TextViewMark);
	}

	private static File componentsFolder(LancherTabActivity lancher) {
		// The folder that installs unzip into and that the delete action removes from.
		return ApplicationPDB.getInstance(lancher).getComponentFilePath();
	}

	/** The names the Library grid shows, once it shows count books. */
	private static Set<String> libraryBooks(LancherTabActivity lancher, int count) {
		GridView grid = (GridView) lancher.getLocalActivityManager().getActivity("0").findViewById(R.id.gridComponents);
		// Polls up to 300 rounds until the Library grid holds count books; if it never does, the
		// names read below differ and the caller's assert fails.
		for (int i = 0; i < 300 && (grid.getAdapter() == null || grid.getAdapter().getCount() != count); i++)
			idle(20);
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tvTabButton)).getText().toString());
		return names;
	}
}
