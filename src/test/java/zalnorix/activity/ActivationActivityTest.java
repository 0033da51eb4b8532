/*
 * Robolectric test of the activation screen. setUp starts a CatalogServer over a temporary folder
 * and creates an account on it. The test opens the Add-ons tab, logs in through the dialog that
 * Get Product raises, and types a key on the screen's own keypad. Server and app steps go through
 * CatalogTest's static helpers; tearDown stops the app and then the server.
 */
package zalnorix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static zalnorix.activity.CatalogTest.text;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import java.io.IOException;
import java.util.List;

import catalog.CatalogServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import zalnorix.lancher.activity.LancherTabActivity;
import zalnorix.medical.views.R;

/** Software activation, opened from the Add-ons tab, against the unpaid catalog stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ActivationActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * The server for this test's folder; tearDown stops it.
	 */
	private CatalogServer server;

	@Before
	public void setUp() throws IOException {
		server = CatalogTest.startServer(folder.getRoot());
		CatalogTest.createAccount("doc@example.com", "secret");
	}

	@After
	public void tearDown() {
		CatalogTest.stopApp(server);
	}

	/**
	 * After a login the screen takes a 16-symbol key, deletes symbols, sends the key of the data
	 * file and shows the problem; the stand-in's answer was its billing refusal.
	 */
	@Test
	public void keyIsEnteredSentAndRefused() {
		LancherTabActivity lancher = CatalogTest.startApp();
		lancher.getTabHost().setCurrentTab(2);
		// Tab 2 is Add-ons; its Get Product button asks for a login before the activation screen
		// opens.
		CatalogTest.top(lancher, CatalogView.class).findViewById(R.id.ButtonGetProduct).performClick();
		CatalogTest.login("doc@example.com", "secret");
		Activity activation = CatalogTest.top(lancher, ActivationActivity.class);
		View key = activation.findViewById(R.id.TextViewKey);
		View send = activation.findViewById(R.id.ButtonIncompliteKey1);
		assertEquals(lancher.getString(R.string.activation_default_key), text(key));

		for (char symbol : "0123456789ABCDEF".toCharArray())
			button(activation, String.valueOf(symbol)).performClick();
		// Sixteen symbols are shown as two groups of eight joined by a hyphen, and the send button
		// then offers to submit the key.
		assertEquals("01234567-89ABCDEF", text(key));
		assertEquals(lancher.getString(R.string.activation_button_Submit_Subscription_Key), text(send));
		for (int i = 0; i < 8; i++)
			button(activation, lancher.getString(R.string.activation_button_delete)).performClick();
		// Eight deletes remove the second group and the hyphen with it; with only eight symbols
		// the button shows the incomplete-key label.
		assertEquals("01234567", text(key));
		assertEquals(lancher.getString(R.string.activation_button_Incomplete_Key), text(send));
		for (char symbol : "89ABCDEF".toCharArray())
			button(activation, String.valueOf(symbol)).performClick();

		// The typed key is the one listed under serial-numbers in the catalog file that
		// CatalogTest.startServer writes.
		send.performClick();
		CatalogTest.waitForDialog(lancher.getString(R.string.dialog_msg_problem_Purchase));
		// After the refused send, the key view is back to its default text.
		assertEquals(lancher.getString(R.string.activation_default_key), text(key));
		// Only the last entry under the tag is checked, because earlier lines may carry the same
		// tag.
		List<ShadowLog.LogItem> answers = ShadowLog.getLogsForTag("Error on Authenticate:");
		assertTrue(answers.get(answers.size() - 1).msg.contains(CatalogTest.REFUSED_BUY));
	}

	/**
	 * Returns null when no button has the label, so a missing key fails with a
	 * NullPointerException at the click.
	 */
	private static Button button(Activity activity, String label) {
		return AccountNewActivityTest.find(activity.getWindow().getDecorView(), label);
	}
}
