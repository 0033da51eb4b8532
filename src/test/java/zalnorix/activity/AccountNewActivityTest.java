/*
 * Robolectric tests of the account tab (tab index 3): its menu buttons, the device-information
 * screen, the server list and the web-services screen. setUp resets ApplicationPDB, reports
 * external storage as mounted and starts the app through LancherTabActivityTest; tearDown stops it
 * after every test. Tests click views and read back the current tab's top screen through
 * LancherTabActivityTest.topScreen. Mail is checked through the application shadow's queue of
 * started activities. The recursive label search find is package-private, and
 * ActivationActivityTest reuses it.
 */
package zalnorix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.security.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.config.ConfigFactory;
import zalnorix.lancher.activity.LancherTabActivity;
import zalnorix.lancher.activity.LancherTabActivityTest;
import zalnorix.medical.views.R;

@RunWith(RobolectricTestRunner.class)
public class AccountNewActivityTest {

	/**
	 * The launcher activity that holds the tabs; setUp assigns a new one before each test.
	 */
	private LancherTabActivity lancher;

	@Before
	public void setUp() {
		// Runs before startApp, so whatever ApplicationPDB holds from an earlier test is reset
		// before the new start.
		ApplicationPDB.destroy();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Must be set before startApp, so the start that follows reads it.
		LancherTabActivityTest.setFirstRun(false);
		lancher = LancherTabActivityTest.startApp();
		// Index 3 is the tab whose top screen serves as the menu (CatalogTest finds
		// AccountNewActivity there); idle(50) lets the tab switch settle before a test reads the
		// screen.
		lancher.getTabHost().setCurrentTab(3);
		LancherTabActivityTest.idle(50);
	}

	@After
	public void tearDown() {
		LancherTabActivityTest.stopApp();
	}

	/** The menu opens Device information; Send feedback and Send debug log hand an e-mail to the mail apps. */
	@Test
	public void menuOpensDeviceInformationAndSendsMail() {
		// The menu's plain buttons have no id, so they are found by their label text.
		Activity menu = LancherTabActivityTest.topScreen(lancher);
		button(menu, R.string.device_button_Send_Feedback).performClick();
		// assertMail takes the chooser from the queue, so the later assertMail for the debug log
		// sees only the second mail.
		assertMail(lancher.getString(R.string.device_text_Feedback));

		button(menu, R.string.device_button_device_information).performClick();
		Activity device = LancherTabActivityTest.topScreen(lancher);
		assertTrue(device instanceof DeviceInformationActivity);
		// Contains and endsWith leave room for any label text before the version and the
		// subscription id.
		assertTrue(text(device, R.id.textViewVersion).contains("1.0"));
		assertTrue(text(device, R.id.textViewDeviceID).endsWith(ApplicationPDB.getInstance(lancher).getSubscriptionId()));
		button(device, R.string.device_button_Send_Debug_Log).performClick();
		assertMail(lancher.getString(R.string.device_text_Problem_Report));
	}

	/** In the debug build the menu opens the server list; choosing another server saves it. */
	@Test
	public void serverDetailSavesTheChosenServer() {
		LancherTabActivityTest.topScreen(lancher).findViewById(R.id.ButtonServers).performClick();
		Activity list = LancherTabActivityTest.topScreen(lancher);
		ListView servers = (ListView) list.findViewById(R.id.list);
		// The checked row is the server in use, Debug after a fresh start; row 1 is Production.
		assertEquals("Debug", servers.getAdapter().getItem(servers.getCheckedItemPosition()));
		assertEquals("Production", servers.getAdapter().getItem(1));
		// Clicking row 1 opens Production's detail screen, which shows the catalog URL for that
		// server.
		servers.performItemClick(null, 1, 1);

		Activity detail = LancherTabActivityTest.topScreen(lancher);
		assertEquals("http://127.0.0.1:18090/catalog/medical/", text(detail, R.id.TextViewCatalogUrl));
		detail.findViewById(R.id.ButtonUseServer).performClick();
		// Confirming saves the server, then ends the process; the exit is stopped here.
		SecurityManager before = System.getSecurityManager();
		// checkPermission does nothing, so every other check passes; checkExit throws, which turns
		// the process exit into an exception this test catches.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit");
			}
		});
		try {
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_Button_yes).performClick();
			// Reached only if the yes click returned without trying to exit.
			fail("the app did not exit");
		} catch (SecurityException e) {
			assertEquals("exit", e.getMessage());
		} finally {
			// Restored in finally, so later tests run under the previous manager even when an
			// assertion fails.
			System.setSecurityManager(before);
		}
		// The preference was written before the exit; the empty default makes a missing key fail
		// the comparison.
		assertEquals("Production", LancherTabActivityTest.preferences().getString("serverModeState", ""));
	}

	/** The web-services screen lists the services from config.plist and remembers the chosen server. */
	@Test
	public void webServicesRememberTheChosenServer() {
		LancherTabActivityTest.topScreen(lancher).findViewById(R.id.ButtonWebServices).performClick();
		Activity screen = LancherTabActivityTest.topScreen(lancher);
		ViewGroup services = (ViewGroup) screen.findViewById(R.id.ContainerWebServices);
		// One service group, News, with two server rows.
		assertEquals(1, services.getChildCount());
		assertEquals("News", text(services, R.id.TextViewWeServiceHeader));
		ViewGroup rows = (ViewGroup) services.findViewById(R.id.ContainerWebServicesServices);
		assertEquals(2, rows.getChildCount());
		View production = rows.getChildAt(0);
		View staging = rows.getChildAt(1);
		assertEquals("production", text(production, R.id.TextViewServiceTtile));
		assertTrue(((RadioButton) production.findViewById(R.id.RadioButtonServise)).isChecked());

		// Clicking a row checks its radio button and unchecks the other row's.
		staging.performClick();
		assertTrue(((RadioButton) staging.findViewById(R.id.RadioButtonServise)).isChecked());
		assertFalse(((RadioButton) production.findViewById(R.id.RadioButtonServise)).isChecked());
		// The config is fetched again through getInstance after destroy, so the check does not
		// rest on the object the screen already holds.
		ConfigFactory.destroy();
		assertEquals("staging", ConfigFactory.getInstance(lancher).getWebServerVectorByName("news")
				.getActiveServer().getDisplayName());

		// Leaving the app and coming back lists each service once.
		LancherTabActivityTest.leaveAndReturn();
		// The services view from before the return is checked again; one group and two rows mean
		// the rows were not added a second time.
		assertEquals(1, services.getChildCount());
		assertEquals(2, ((ViewGroup) services.findViewById(R.id.ContainerWebServicesServices)).getChildCount());
	}

	/**
	 * Takes the next started activity from the application shadow, so each call checks one mail
	 * and removes it from the queue. With nothing queued, chooser is null and getAction throws a
	 * NullPointerException.
	 */
	private void assertMail(String subjectEnd) {
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(lancher.getString(R.string.serviceEmail), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// Example: the subject must be app_name, one space, then the feedback or problem-report
		// text.
		assertEquals(lancher.getString(R.string.app_name) + " " + subjectEnd, mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	/**
	 * The Activity and View overloads do the same lookup; the view must be a TextView, and a
	 * missing id ends in a NullPointerException.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The button showing the given text; the menu's plain buttons have no id. */
	private static Button button(Activity activity, int textId) {
		// Searching from the decor view covers the whole window, nested layouts included.
		Button found = find(activity.getWindow().getDecorView(), activity.getString(textId));
		if (found == null)
			fail("no button " + activity.getString(textId));
		return found;
	}

	/**
	 * Depth-first, in child index order, so the first matching button in that order wins.
	 * contentEquals compares the label with the button's CharSequence text directly. Returns null
	 * when nothing matches.
	 */
	static Button find(View view, String label) {
		if (view instanceof Button && label.contentEquals(((Button) view).getText()))
			return (Button) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = find(((ViewGroup) view).getChildAt(i), label);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
