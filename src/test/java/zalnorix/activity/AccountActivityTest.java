/*
 * Tests the account screen of the launcher's Settings tab against a local catalog server kept in a
 * temporary folder. Setup starts the server and the app, switches to tab 3 and taps My Account to
 * reach the account activity; teardown stops the app and the server. The single test runs the
 * whole account flow in order: refused and accepted creation, billing that is refused and then
 * saved, logout, a wrong password, and a login that brings the saved details back. The helpers
 * type straight into fields, wait for the info to fill the form, and find spinner rows by their
 * text.
 */
package zalnorix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static zalnorix.activity.CatalogTest.text;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.util.concurrent.Callable;

import catalog.CatalogServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import zalnorix.lancher.activity.LancherTabActivity;
import zalnorix.lancher.activity.LancherTabActivityTest;
import zalnorix.medical.views.R;

/** The account screen of the Settings tab against the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private CatalogServer server;
	private LancherTabActivity lancher;
	private Activity account;

	@Before
	public void setUp() throws IOException {
		server = CatalogTest.startServer(folder.getRoot());
		lancher = CatalogTest.startApp();
		lancher.getTabHost().setCurrentTab(3);
		CatalogTest.top(lancher, AccountNewActivity.class).findViewById(R.id.ButtonMyAccount).performClick();
		account = CatalogTest.top(lancher, AccountActivity.class);
	}

	@After
	public void tearDown() {
		CatalogTest.stopApp(server);
	}

	/**
	 * An account is created and logged in and its info shown; billing details with an empty field
	 * are refused, complete ones are sent and come back at the next login; a wrong password is
	 * refused.
	 */
	@Test
	public void createLogInAndUpdateBilling() {
		type(R.id.AccountEdit, "new@example.com");
		account.findViewById(R.id.CreateLogin).performClick();
		// Creating an account with no password typed is refused with the incorrect-password
		// dialog.
		CatalogTest.waitForDialog(lancher.getString(R.string.account_error_incorect_pas));
		type(R.id.PasswordEdit, "pw1");
		type(R.id.VerifyEdit, "pw1");
		account.findViewById(R.id.CreateLogin).performClick();
		waitForInfo("new@example.com");

		type(R.id.NameEdit, "Ann Doe");
		account.findViewById(R.id.BillingButton).performClick();
		// Only the name is filled in, so billing is refused for empty fields.
		CatalogTest.waitForDialog(lancher.getString(R.string.account_error_empty_filds));
		type(R.id.CardNumberEdit, "4111111111111111");
		type(R.id.ExpMonthEdit, "12");
		type(R.id.ExpYearEdit, "2030");
		type(R.id.SecurityCodeEdit, "123");
		type(R.id.AddresEdit, "1 Main St");
		type(R.id.CityEdit, "Springfield");
		type(R.id.ZipPostalEdit, "12345");
		Spinner country = (Spinner) account.findViewById(R.id.spinnerCountry);
		// Selects by row text rather than a fixed index; false skips the animation. The idle lets
		// the selection listener run before billing is sent.
		country.setSelection(position(country, "United States"), false);
		LancherTabActivityTest.idle(50);
		account.findViewById(R.id.BillingButton).performClick();
		CatalogTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lancher.getString(R.string.dialog_updating_succes).equals(ShadowToast.getTextOfLatestToast());
			}
		});

		account.findViewById(R.id.ButtonLogOut).performClick();
		type(R.id.AccountEdit, "new@example.com");
		type(R.id.PasswordEdit, "wrong");
		account.findViewById(R.id.CreateLogin).performClick();
		CatalogTest.waitForDialog("Wrong e-mail or password.");
		type(R.id.PasswordEdit, "pw1");
		account.findViewById(R.id.CreateLogin).performClick();
		waitForInfo("new@example.com");
		assertEquals("Ann Doe", text(account.findViewById(R.id.NameEdit)));
		// The card comes back masked to its last four digits. The state was never picked in this
		// test, yet California is expected after login.
		assertEquals("XXXX1111", text(account.findViewById(R.id.CardNumberEdit)));
		assertEquals(position(country, "United States"), country.getSelectedItemPosition());
		Spinner state = (Spinner) account.findViewById(R.id.spinnerState);
		assertEquals("California", text(state.getSelectedView()));
	}

	/**
	 * Sets the text directly, with no key events.
	 */
	private void type(int id, String text) {
		((TextView) account.findViewById(id)).setText(text);
	}

	/** Waits until the account info has filled the form. */
	private void waitForInfo(final String email) {
		CatalogTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View field = account.findViewById(R.id.AccountEdit);
				// The info has arrived once the email field is disabled and holds the email.
				return !field.isEnabled() && email.equals(text(field));
			}
		}, "the account info");
		assertEquals(View.VISIBLE, account.findViewById(R.id.CreditBillingRows).getVisibility());
		assertFalse(account.findViewById(R.id.RelativeLayoutLogin).isShown());
	}

	/**
	 * Compares each row's view text with the name, so the result follows the adapter's order; a
	 * missing name fails the test with an AssertionError.
	 */
	private static int position(Spinner spinner, String name) {
		SpinnerAdapter adapter = spinner.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (name.equals(text(adapter.getView(i, null, spinner))))
				return i;
		}
		throw new AssertionError("no " + name);
	}
}
