/*
 * Drives the whole app under Robolectric: the manifest's launch intent starts the splash screen,
 * the activity that screen asks for is launched in turn as LancherTabActivity, and the tests then
 * work its five tabs, its dialogs, the Back key and the firstLoad preference. Every controller
 * started goes into the static started list, which leaveAndReturn and stopApp walk, so startApp or
 * launch must come before them and stopApp runs after each test. idle pumps the main looper around
 * short sleeps so the app's background threads can post results, and makeBook writes book folders
 * onto the shadow card for the Library to find. StartApp reuses these static helpers.
 */
package zalnorix.lancher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;

import zalnorix.activity.AccountNewActivity;
import zalnorix.activity.CatalogView;
import zalnorix.activity.DeviceInformationActivity;
import zalnorix.activity.SearchActivity;
import zalnorix.activity.UpdateActivity;
import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.lancher.ComponentFactory;
import zalnorix.dao.factory.DataStorageFactory;
import zalnorix.dao.telemetry.bean.Metadata;
import zalnorix.medical.views.R;

@RunWith(RobolectricTestRunner.class)
public class LancherTabActivityTest {

	/**
	 * Controllers in start order; stopApp destroys them newest first and empties the list. It is
	 * static so the helpers, also called from StartApp, share it.
	 */
	private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() {
		// Clears any ApplicationPDB instance left behind before the card is marked mounted for the
		// new app.
		ApplicationPDB.destroy();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		stopApp();
	}

	/** The launcher opens on the Library with the books found on storage, each with its name and icon. */
	@Test
	public void startShowsTheBooksOnStorage() throws IOException {
		// firstLoad false marks the first run as done, so no Welcome dialog is expected here.
		setFirstRun(false);
		makeBook("anatomy.component", "uid.anatomy", "Anatomy");
		makeBook("botany.component", "uid.botany", "Botany");

		LancherTabActivity lancher = startApp();
		assertEquals(0, lancher.getTabHost().getCurrentTab());
		// Polls until both books are in the grid, at most 300 rounds of 20 ms.
		GridView grid = libraryGrid(lancher, 2);
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < 2; i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			names.add(((TextView) cell.findViewById(R.id.tvTabButton)).getText().toString());
			ImageView icon = (ImageView) cell.findViewById(R.id.ibTabButton);
			// Icon.png is a copy of the same image as R.drawable.icon, so only the resource id
			// shows whether the cell used the book's own file or the app's default icon.
			assertNotEquals(R.drawable.icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		// Compared as sets, since the order of the cells is not asserted.
		assertEquals(new HashSet<String>(Arrays.asList("Anatomy", "Botany")), names);
	}

	/** Without a mounted card the splash screen shows the no-card message and opens nothing. */
	@Test
	public void startWithoutACardShowsTheNoCardMessage() {
		// Overrides the mounted state set in setUp.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Activity splash = launch(launchIntent());
		// Gives the splash screen's work 300 ms to post its dialog before the dialog is read.
		idle(300);
		assertEquals(splash.getString(R.string.error_no_sdcard_msg), dialogText(ShadowDialog.getLatestDialog()));
		// getNextStartedActivity returns and removes the next recorded start, so null means the
		// splash screen started nothing.
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	/**
	 * First run: Welcome, then the terms; "I do not agree" goes back to Welcome, "I agree" is
	 * remembered and opens the Update tab. The telemetry rows are written.
	 */
	@Test
	public void firstRunAsksForTheTermsAndRemembersTheAnswer() {
		// No setFirstRun here, so firstLoad is unset and getBoolean gives its default true, which
		// is the first-run case.
		LancherTabActivity lancher = startApp();
		Dialog welcome = ShadowDialog.getLatestDialog();
		assertEquals(lancher.getString(R.string.dialog_msg_welcom_screen), dialogText(welcome));

		welcome.findViewById(R.id.dialog_Button_close).performClick();
		Dialog tos = ShadowDialog.getLatestDialog();
		WebView web = (WebView) tos.findViewById(R.id.webViewCustomDealog);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Terms of Service"));
		// Closing the terms without agreeing must return to the Welcome dialog and leave firstLoad
		// at true.
		tos.findViewById(R.id.customCloseButton).performClick();
		assertEquals(lancher.getString(R.string.dialog_msg_welcom_screen), dialogText(ShadowDialog.getLatestDialog()));
		assertTrue(preferences().getBoolean("firstLoad", true));

		// Welcome again, then the terms dialog's OK button, which is the agreement.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_Button_close).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ButtonCustomDialogOk).performClick();
		// Lets the work the agreement posts run before firstLoad and the tab are checked.
		idle(100);
		assertFalse(preferences().getBoolean("firstLoad", true));
		// Tab index 4 is the Update tab, the last entry of the screens array in
		// tabsOpenTheirScreens.
		assertEquals(4, lancher.getTabHost().getCurrentTab());
		// Tab content activities are registered in the LocalActivityManager under their index as a
		// string id.
		assertTrue(lancher.getLocalActivityManager().getActivity("4") instanceof UpdateActivity);

		Set<String> keys = new HashSet<String>();
		// Two of the telemetry keys are enough to show the first run wrote the metadata rows.
		for (Metadata row : DataStorageFactory.getInstance(lancher).getMetadata()) {
			keys.add(row.getKey());
		}
		assertTrue(keys.contains("device-id") && keys.contains("build-type"));
	}

	/** Back on the last screen asks before leaving; each tab opens its screen; the search key opens Search. */
	@Test
	public void tabsOpenTheirScreens() {
		setFirstRun(false);
		LancherTabActivity lancher = startApp();
		// On the Library's first screen, Back asks before exiting; answering no keeps the app open
		// for the tab checks.
		lancher.onBackPressed();
		assertEquals(lancher.getString(R.string.splash_screen_Do_you_exit), dialogText(ShadowDialog.getLatestDialog()));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_Button_no).performClick();

		// Indexed by tab: screens[i] is the screen tab i must show.
		Class<?>[] screens = { LibraryActivity.class, SearchActivity.class, CatalogView.class,
				AccountNewActivity.class, UpdateActivity.class };
		// Starts at 1 because tab 0 is already current.
		for (int tab = 1; tab < screens.length; tab++) {
			lancher.getTabHost().setCurrentTab(tab);
			idle(50);
			assertEquals(screens[tab], topScreen(lancher).getClass());
		}
		lancher.getTabHost().setCurrentTab(0);
		// The search request must switch to tab 1 and show SearchActivity there.
		lancher.onSearchRequested();
		assertEquals(1, lancher.getTabHost().getCurrentTab());
		assertTrue(topScreen(lancher) instanceof SearchActivity);
	}

	/** Back on a screen pushed inside a tab returns to the screen under it. */
	@Test
	public void backOnAPushedScreenReturnsToTheScreenUnderIt() {
		setFirstRun(false);
		LancherTabActivity lancher = startApp();
		lancher.getTabHost().setCurrentTab(3);
		idle(50);
		((AccountNewActivity) topScreen(lancher)).openDeviceInformation(null);
		idle(50);
		assertTrue(topScreen(lancher) instanceof DeviceInformationActivity);
		// Sent through the window, so the key takes the device's route from LancherTabActivity
		// down to the embedded screen instead of calling onBackPressed on one activity.
		pressBack(lancher);
		assertEquals(3, lancher.getTabHost().getCurrentTab());
		assertEquals(AccountNewActivity.class, topScreen(lancher).getClass());
	}

	/** Back on a tab's first screen walks back through the tabs shown, then asks before leaving. */
	@Test
	public void backOnATabsFirstScreenWalksTheTabsThenAsks() {
		setFirstRun(false);
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		LancherTabActivity lancher = startApp();
		lancher.getTabHost().setCurrentTab(2);
		lancher.getTabHost().setCurrentTab(1);
		idle(50);
		// The tabs shown were 0, 2 and 1 in that order: Back from 1 goes to 2, the next Back to 0,
		// and the third, with no tab left behind it, asks to exit.
		pressBack(lancher);
		assertEquals(2, lancher.getTabHost().getCurrentTab());
		assertEquals(CatalogView.class, topScreen(lancher).getClass());
		pressBack(lancher);
		assertEquals(0, lancher.getTabHost().getCurrentTab());
		pressBack(lancher);
		assertEquals(lancher.getString(R.string.splash_screen_Do_you_exit), dialogText(ShadowDialog.getLatestDialog()));
	}

	/** A book without a licence shows its locked message and opens nothing. */
	@Test
	public void aBookWithoutLicenceShowsItsLockedMessage() throws IOException {
		setFirstRun(false);
		makeBook("anatomy.component", "uid.anatomy", "Anatomy");
		LancherTabActivity lancher = startApp();
		GridView grid = libraryGrid(lancher, 1);
		// Clicks cell 0, the only book, as a tap on it would.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		idle(50);

		// The expected text is the book's name, a space, then entry 4 of application_errors.
		String locked = "Anatomy " + lancher.getResources().getStringArray(R.array.application_errors)[4];
		assertEquals(locked, dialogText(ShadowDialog.getLatestDialog()));
		// No activity may have been started, so the book was not opened.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Leaving the loading screen and coming back while it loads opens the launcher once. */
	@Test
	public void leavingTheLoadingScreenAndReturningOpensTheLauncherOnce() throws InterruptedException {
		setFirstRun(false);
		Activity splash = launch(launchIntent());
		// Pauses, stops and restarts the splash screen while its loading may still be running.
		leaveAndReturn();
		// Loading tasks run one after another: once this one runs, theirs have posted their results.
		final CountDownLatch loaded = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one at a time in submission order, so this runnable can only
		// run after the loading tasks queued before it; await fails the test after 20 seconds.
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				loaded.countDown();
			}
		});
		assertTrue(loaded.await(20, TimeUnit.SECONDS));
		// Delivers to the splash screen the results those tasks posted to the main looper.
		idle(0);
		assertEquals(LancherTabActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// The first start was consumed above, so a second one must be null: returning did not open
		// the launcher twice.
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	/** While a reload holds the component list, an update's rescan of it waits. */
	@Test
	public void anUpdateWaitsForAReloadOfTheComponents() throws InterruptedException {
		// The activity only supplies a context; the test calls ComponentFactory directly.
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final CountDownLatch reloading = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);
		Thread reload = new Thread() {
			@Override
			public void run() {
				// The wrapper's getResources blocks the reload part-way: it signals reloading,
				// then waits up to 20 seconds for release, so the reload is still inside
				// loadComponents when the update starts.
				ComponentFactory.getInstance().loadComponents(new ContextWrapper(activity) {
					@Override
					public Resources getResources() {
						reloading.countDown();
						try {
							release.await(20, TimeUnit.SECONDS);
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
						}
						return super.getResources();
					}
				});
			}
		};
		Thread update = new Thread() {
			@Override
			public void run() {
				// If this thread is still alive a second after starting, addComponent was held up
				// by the reload.
				ComponentFactory.getInstance().addComponent(activity);
			}
		};
		reload.start();
		// The update starts only once the reload is known to be blocked inside loadComponents.
		assertTrue(reloading.await(20, TimeUnit.SECONDS));
		update.start();
		update.join(1000);
		boolean updateWaited = update.isAlive();
		// Released before the assert so both threads end and are joined even when the update did
		// not wait.
		release.countDown();
		reload.join();
		update.join();
		assertTrue(updateWaited);
	}

	// ---- the host's part: start the app from its manifest, and books on the card ----

	/** The launcher intent the manifest declares. */
	public static Intent launchIntent() {
		Application app = RuntimeEnvironment.getApplication();
		// Reads the launcher intent from the manifest, so the tests start whichever activity the
		// manifest names.
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	/** Creates and shows the activity the intent names, as the host does. */
	public static Activity launch(Intent intent) {
		try {
			// The intent's class name is loaded and checked to be an Activity; a name that is no
			// class fails the test with an AssertionError.
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			// setup() takes the activity through create, start, postCreate, resume and visible, as
			// the host would show it.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
			// Recorded so leaveAndReturn and stopApp can reach it.
			started.add(controller);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the launcher activity and returns the LancherTabActivity it opens. */
	public static LancherTabActivity startApp() {
		// Must run before any tab opens a screen, since LocalActivityManager reads the flag then.
		noSandboxActivities();
		Activity splash = launch(launchIntent());
		Intent next = null;
		// Polls up to 300 times, 20 ms sleeps plus looper runs each, about six seconds in all, for
		// the splash screen to start its next activity.
		for (int i = 0; i < 300 && next == null; i++) {
			idle(20);
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertNotNull("the splash screen opened nothing", next);
		// The intent is launched as it stands; the cast fails if the splash screen opened anything
		// other than LancherTabActivity.
		LancherTabActivity lancher = (LancherTabActivity) launch(next);
		idle(50);
		return lancher;
	}

	/**
	 * LocalActivityManager, which opens each tab's screens, asks whether an intent is for the SDK
	 * sandbox; on SDK 35 that question goes to a system context and package service Robolectric
	 * lacks. None of the app's intents are, so the check is turned off, which gives the device's
	 * answer.
	 */
	static void noSandboxActivities() {
		final FeatureFlags flags = ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS");
		// Already wrapped by an earlier call; wrapping again would put one proxy inside another.
		if (Proxy.isProxyClass(flags.getClass()))
			return;
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", Proxy.newProxyInstance(
				FeatureFlags.class.getClassLoader(), new Class<?>[] { FeatureFlags.class }, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						// Only this flag is forced to false; every other method goes to the flags
						// object read above.
						if (method.getName().equals("sandboxActivitySdkBasedContext"))
							return false;
						return method.invoke(flags, args);
					}
				}));
	}

	/** The user leaves the app and comes back: the activity started last stops and starts again. */
	public static void leaveAndReturn() {
		// Uses the controller started last: after startApp that is the launcher, in the loading
		// test the splash screen.
		started.get(started.size() - 1).pause().stop().restart().resume();
		idle(50);
	}

	/** Destroys what startApp made, which also stops the update timer. */
	public static void stopApp() {
		// Newest first, so the launcher is destroyed before the splash screen that opened it.
		for (int i = started.size() - 1; i >= 0; i--) {
			ActivityController<?> controller = started.get(i);
			// An activity that is already finishing is only destroyed; the others go through pause
			// and stop first.
			if (!controller.get().isFinishing())
				controller.pause().stop();
			controller.destroy();
		}
		started.clear();
		// Then the ApplicationPDB instance, so the next test builds a new one.
		ApplicationPDB.destroy();
	}

	/** Runs the main looper and gives the app's threads a moment. */
	public static void idle(long millis) {
		// Runs the looper before and after the sleep: first to start posted work, then to deliver
		// what other threads posted back while it slept.
		ShadowLooper.idleMainLooper();
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		ShadowLooper.idleMainLooper();
	}

	public static SharedPreferences preferences() {
		Application app = RuntimeEnvironment.getApplication();
		// The preference file is the Brand_Name string plus _Preferences, opened with mode 0,
		// which is MODE_PRIVATE.
		return app.getSharedPreferences(app.getString(R.string.Brand_Name) + "_Preferences", 0);
	}

	public static void setFirstRun(boolean firstRun) {
		// commit writes synchronously, so the value is in place before the app reads it.
		preferences().edit().putBoolean("firstLoad", firstRun).commit();
	}

	/** The top screen of the current tab, inside its stack when the tab holds one. */
	public static Activity topScreen(LancherTabActivity lancher) {
		Activity tab = lancher.getLocalActivityManager().getCurrentActivity();
		// A tab holding a BaseActivityStack keeps its screens in the stack's own manager, one
		// level deeper.
		if (tab instanceof BaseActivityStack)
			return ((BaseActivityStack) tab).getLocalActivityManager().getCurrentActivity();
		return tab;
	}

	/** The Back key, as the device sends it to the launcher's window. */
	static void pressBack(LancherTabActivity lancher) {
		View window = lancher.getWindow().getDecorView();
		// A down event then an up event, as one key press arrives.
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(20);
	}

	public static String dialogText(Dialog dialog) {
		// Every dialog these tests read, the Welcome and exit dialogs included, shows its text in
		// dialog_error_msg.
		return ((TextView) dialog.findViewById(R.id.dialog_error_msg)).getText().toString();
	}

	/** A book as the update client leaves it on the card: a folder with its Info.plist and icon, no licence. */
	static void makeBook(String folder, String uid, String name) throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		// The folder is zalnoRix/.<Brand_Name>/<ComponentsPath>/<folder> under the shadow card's
		// root.
		File dir = new File(Environment.getExternalStorageDirectory(), "zalnoRix/." + app.getString(R.string.Brand_Name)
				+ "/" + app.getString(R.string.ComponentsPath) + "/" + folder);
		dir.mkdirs();
		// The name written here is what the tests look for on the grid cell and in the locked
		// message.
		String plist = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><dict>"
				+ "<key>PDAV-UniqueID</key><string>" + uid + "</string>"
				+ "<key>PDAV-ComponentName</key><string>" + name + "</string>"
				+ "<key>PDAV-ComponentType</key><integer>4</integer>"
				+ "<key>PDAV-TargetComponent</key><string>vReader</string>"
				+ "<key>CFBundleIconFile</key><string>Icon.png</string>"
				+ "</dict></plist>";
		FileOutputStream out = new FileOutputStream(new File(dir, "Info.plist"));
		out.write(plist.getBytes("UTF-8"));
		out.close();
		// The source path is relative, so the test must run from the module directory; Files.copy
		// fails if Icon.png already exists, so each folder must be new within a test.
		Files.copy(Paths.get("src/main/res/drawable/icon.png"), new File(dir, "Icon.png").toPath());
	}

	/** Waits until the Library grid shows the given number of books. */
	static GridView libraryGrid(LancherTabActivity lancher, int count) {
		// Tab "0" is the Library; its activity holds the grid directly.
		GridView grid = (GridView) lancher.getLocalActivityManager().getActivity("0").findViewById(R.id.gridComponents);
		for (int i = 0; i < 300; i++) {
			ListAdapter adapter = grid.getAdapter();
			// Returns only at exactly count books, so a book left over from elsewhere also makes
			// this time out.
			if (adapter != null && adapter.getCount() == count)
				return grid;
			idle(20);
		}
		throw new AssertionError("the Library did not show " + count + " books");
	}
}
