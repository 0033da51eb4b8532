/*
 * Robolectric tests of the Add-ons tab, the product pages, the buy screen and the product manager.
 * startServer writes a catalog JSON file with icons and pages into a temporary folder, then serves
 * it on the port of config.plist's Debug catalog URL. setUp starts the server and creates an
 * account; each test then calls startApp, which clears the catalog client's static state, and
 * tearDown stops the app and then the server. Navigation helpers such as top, categories and
 * openBuyScreen poll through waitFor while the looper idles, and results are read from dialogs
 * with waitForDialog. ActivationActivityTest uses these static helpers too.
 */
package zalnorix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import catalog.CatalogServer;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.NetProcess;
import zalnorix.bll.Work_Json;
import zalnorix.bll.catalog.AccountClass;
import zalnorix.bll.catalog.CatalogContainer;
import zalnorix.lancher.activity.LancherTabActivity;
import zalnorix.lancher.activity.LancherTabActivityTest;
import zalnorix.medical.views.R;

/**
 * The Add-ons tab, the product pages, the buy screen and the product manager, against the catalog
 * stand-in started where config.plist's Debug server points, with a catalog file made for the run.
 * Native graphics decode the product page's icon from its file Uri, as a device does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CatalogTest {

	/**
	 * The buy refusal the buy dialog must show; ActivationActivityTest also looks for it in the
	 * log.
	 */
	static final String REFUSED_BUY = "No payment was made: the buy was not accepted.";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * serveInstead and the restart in buyAndTryShowTheRefusal replace it, so tearDown stops
	 * whichever server is current.
	 */
	private CatalogServer server;
	private LancherTabActivity lancher;

	@Before
	public void setUp() throws IOException {
		server = startServer(folder.getRoot());
		createAccount("doc@example.com", "secret");
	}

	@After
	public void tearDown() {
		CatalogTest.stopApp(server);
	}

	/** The tab lists the browseable categories; a category its products; a product its page and buy screen. */
	@Test
	public void tabListsCategoriesProductsAndTheirPages() throws IOException {
		lancher = startApp();
		// Waits for three rows: All titles plus the two browseable categories. Archive has
		// browseable 0 and is not listed.
		ListView categories = categories(lancher, 3);
		assertEquals(Arrays.asList("All titles", "Cardiology", "Neurology"), items(categories));

		// Row 1 is Cardiology. Brain Basics comes before Heart Atlas, unlike the file's order.
		// Tablet Atlas is also in c1 but is absent; it is the only product with an os list.
		categories.performItemClick(null, 1, 1);
		ListView products = (ListView) top(lancher, CatalogProductActivity.class).findViewById(R.id.list_product);
		assertEquals(Arrays.asList("Brain Basics", "Heart Atlas"), items(products));
		// The cache file is named by the hashCode of the icon's full URL. Polling until the file
		// is non-empty ensures the download finished before the page is opened.
		final File icon = new File(ApplicationPDB.getInstance(lancher).getCacheSDStorageAbsolutePath(),
				String.valueOf((debugUrl("catalog") + "files/icons/heart.png").hashCode()));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return icon.length() > 0;
			}
		});

		products.performItemClick(null, 1, 1);
		Activity page = top(lancher, ProductDetailActivity.class);
		assertEquals("Heart Atlas", text(page.findViewById(R.id.title)));
		// The page loads the catalog base URL plus the product's description path.
		assertEquals(debugUrl("catalog") + "files/pages/heart.html", shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
		// JavaScript is on, so the script that hides the page's notice can run
		assertTrue(((WebView) page.findViewById(R.id.webView1)).getSettings().getJavaScriptEnabled());
		// Non-null only once the cached icon has decoded, which relies on native graphics mode.
		assertTrue(((ImageView) page.findViewById(R.id.imageView1)).getDrawable() != null);

		page.findViewById(R.id.lin_layout).performClick();
		Activity buy = top(lancher, DetailBayActivity.class);
		assertEquals("Heart Atlas", text(buy.findViewById(R.id.title_charge)));
		// Heart Atlas has price $9.99, trial-available 1, trial-length 7, is-free 0 and enabled 0.
		// With these values Buy and Try are shown, and Install and Uninstall are hidden.
		assertEquals("Buy $9.99", text(buy.findViewById(R.id.buy)));
		assertEquals("Try for 7 days", text(buy.findViewById(R.id.tryy)));
		assertEquals(View.VISIBLE, buy.findViewById(R.id.tryy).getVisibility());
		assertEquals(View.GONE, buy.findViewById(R.id.Install).getVisibility());
		assertEquals(View.GONE, buy.findViewById(R.id.UnInstall).getVisibility());
	}

	/**
	 * A category whose name sorts before any letter is listed after All titles; a catalog without
	 * products shows an empty product list.
	 */
	@Test
	public void categoryNamedWithADigitAndACatalogWithoutProducts() throws IOException {
		// The products operation is answered with categories only, so the app gets no products.
		serveInstead("products", "{\"catalog\":{\"categories\":[{\"id\":\"c9\",\"name\":\"3D Anatomy\",\"browseable\":1},"
				+ "{\"id\":\"c1\",\"name\":\"Cardiology\",\"browseable\":1}]}}");
		lancher = startApp();
		ListView categories = categories(lancher, 3);
		// 3D Anatomy begins with a digit and sorts before Cardiology, yet still follows All
		// titles.
		assertEquals(Arrays.asList("All titles", "3D Anatomy", "Cardiology"), items(categories));
		categories.performItemClick(null, 1, 1);
		// Row 1 is now 3D Anatomy; with no products, its list is empty.
		assertEquals(0, ((ListView) top(lancher, CatalogProductActivity.class).findViewById(R.id.list_product)).getCount());
	}

	/**
	 * Try and Buy (after the login it asks for) show the refusal the unpaid stand-in gives; once the
	 * stand-in has restarted, Buy shows that the login has expired; an answer that is no JSON is
	 * shown as an error.
	 */
	@Test
	public void buyAndTryShowTheRefusal() throws IOException {
		lancher = startApp();
		// Category row 1, Cardiology, holds Heart Atlas.
		Activity buy = openBuyScreen(lancher, 1, "Heart Atlas");
		buy.findViewById(R.id.tryy).performClick();
		// Try opens no login dialog here; the message is the error_try_product text followed by
		// the server's refusal.
		waitForDialog(lancher.getString(R.string.error_try_product) + "No payment was made: the try was not accepted.");

		buy.findViewById(R.id.buy).performClick();
		// Buy opens the login dialog first, and login fills in whatever dialog is latest.
		login("doc@example.com", "secret");
		waitForDialog(REFUSED_BUY);

		// a restarted stand-in knows the login no more
		server.stop();
		// A new server on the same port and file but without the earlier login, so the app's
		// session is rejected and it asks for a new login.
		server = new CatalogServer(new URL(debugUrl("catalog")).getPort(), new File(folder.getRoot(), "catalog.json"));
		server.start();
		buy.findViewById(R.id.buy).performClick();
		waitForDialog(lancher.getString(R.string.catalog_msg_Please_login_again));

		// Both the try and buy paths now return HTML that is not JSON; each shows only the
		// error_try_product text.
		serveInstead("try|buy", "<html><body>Busy</body></html>");
		buy.findViewById(R.id.tryy).performClick();
		waitForDialog(lancher.getString(R.string.error_try_product));
		// The first error dialog is closed; otherwise the next waitForDialog would match it again
		// instead of the one Buy raises.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_Button_close).performClick();
		buy.findViewById(R.id.buy).performClick();
		waitForDialog(lancher.getString(R.string.error_try_product));
	}

	/** Install of a free product logs in, gets it and opens the Update tab to download it. */
	@Test
	public void installOfAFreeProductStartsTheUpdate() {
		lancher = startApp();
		// Row 2 is Neurology. Brain Basics is free, so Buy is hidden and Install is used.
		Activity buy = openBuyScreen(lancher, 2, "Brain Basics");
		assertEquals(View.GONE, buy.findViewById(R.id.buy).getVisibility());
		buy.findViewById(R.id.Install).performClick();
		login("doc@example.com", "secret");
		waitForDialog(lancher.getString(R.string.product_msg_purchase_complite));

		// Yes on the completion dialog switches to the Update tab, index 4.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_Button_yes).performClick();
		LancherTabActivityTest.idle(50);
		assertEquals(4, lancher.getTabHost().getCurrentTab());
		// The Update tab takes its flag (1, a fresh check) and writes 0 back once it has started the check.
		assertTrue(lancher.getLocalActivityManager().getActivity("4").getIntent().hasExtra("flag_to_update"));
	}

	/**
	 * The product manager lists the installed book with its licence date; its row opens the buy
	 * screen, whose About, License and Disclaimer open the book's pages and whose Uninstall
	 * removes the book.
	 */
	@Test
	public void productManagerOpensAnInstalledBookThatUninstalls() throws IOException {
		// The book must be on the card before the start.
		File book = makeInstalledBook();
		lancher = startApp();
		lancher.getTabHost().setCurrentTab(3);
		// The account screen on tab 3 opens the product manager.
		top(lancher, AccountNewActivity.class).findViewById(R.id.ButtonAddonsinformation).performClick();
		Activity manager = top(lancher, ProductManageActivity.class);
		// The manager's list has no id, so it is taken as the first child of the content view.
		final ListView rows = (ListView) ((ViewGroup) manager.findViewById(android.R.id.content)).getChildAt(0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter() != null && rows.getAdapter().getCount() == 1;
			}
		});
		// Builds row 0 straight from the adapter instead of reading a child of the list.
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("Anatomy", text(row.findViewById(R.id.TextViewLable)));
		// The licence's expirationDate of 2099-01-31 is shown as day.month.year.
		assertEquals("Expires 31.01.2099", text(row.findViewById(R.id.TextViewDateExpirade)));

		// Manage switches to tab 2 and opens the installed product's buy screen.
		row.findViewById(R.id.ButtonManage).performClick();
		LancherTabActivityTest.idle(50);
		assertEquals(2, lancher.getTabHost().getCurrentTab());
		Activity buy = top(lancher, DetailBayActivity.class);
		assertEquals("Anatomy", text(buy.findViewById(R.id.title_charge)));
		// Position 1 is off, which matches is-auto-renewed 0 in the catalog file.
		assertEquals(1, ((Spinner) buy.findViewById(R.id.spinnerAutorenew)).getSelectedItemPosition());
		int[] pages = { R.id.about, R.id.license_button, R.id.disclaimer };
		String[] files = { "about.html", "licensetext.html", "disclaimer.html" };
		for (int i = 0; i < pages.length; i++) {
			buy.findViewById(pages[i]).performClick();
			WebView web = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webViewCustomDealog);
			// Each button opens a dialog whose web view loads that page from the book's folder.
			assertEquals("file://" + new File(book, files[i]).getPath(), shadowOf(web).getLastLoadedUrl());
		}

		buy.findViewById(R.id.UnInstall).performClick();
		// Waiting for the success toast ensures the removal has finished before the folder is
		// checked.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lancher.getString(R.string.product_button_uninstal_secusses).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(book.exists());
		assertEquals(View.GONE, buy.findViewById(R.id.UnInstall).getVisibility());
	}

	/**
	 * Auto-renew shows the product's state (here on; off in the product manager's test); a change
	 * asks for a login and a confirmation, is sent, and the answer is shown.
	 */
	@Test
	public void autoRenewChangeIsSentAndItsAnswerShown() throws Exception {
		makeInstalledBook();
		File data = new File(folder.getRoot(), "catalog.json");
		JSONObject catalog = new JSONObject(new String(Files.readAllBytes(data.toPath()), "UTF-8"));
		// Products index 2 is Anatomy; it is set to auto-renew before the start, so the buy screen
		// opens with position 0, which is on.
		catalog.getJSONArray("products").getJSONObject(2).put("is-auto-renewed", 1);
		Files.write(data.toPath(), catalog.toString().getBytes("UTF-8"));
		lancher = startApp();
		Activity buy = openBuyScreen(lancher, 2, "Anatomy");
		// Anatomy is enabled and has renewal available, so Buy reads Renew followed by its price.
		assertEquals("Renew for $19.99", text(buy.findViewById(R.id.buy)));
		Spinner autoRenew = (Spinner) buy.findViewById(R.id.spinnerAutorenew);
		assertTrue(autoRenew.isShown());
		assertEquals(0, autoRenew.getSelectedItemPosition());
		// With real spinner selection, the listener fires after the idle and raises the login
		// dialog.
		autoRenew.setSelection(1, false);
		LancherTabActivityTest.idle(50);
		login("doc@example.com", "secret");
		// Position 1 means off, so the confirmation asks about off.
		waitForDialog(lancher.getString(R.string.dialog_msg_auto_renew) + " off?");
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_Button_yes).performClick();
		waitForDialog("No payment was made: the auto-renew was not accepted.");
		// After the refusal, the spinner is back at on.
		assertEquals(0, autoRenew.getSelectedItemPosition());

		// an accepted change is the state the next change starts from, so switching back is sent
		server.setAccepting(true);
		autoRenew.setSelection(1, false);
		waitForDialog(lancher.getString(R.string.dialog_msg_auto_renew) + " off?");
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_Button_yes).performClick();
		// Reads the buy screen's private product JSON by reflection to see the state it keeps.
		final JSONObject product = ReflectionHelpers.getField(buy, "product");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Polls until the accepted change is stored in the product as 0.
				return product.optInt("is-auto-renewed") == 0;
			}
		});
		autoRenew.setSelection(0, false);
		// Asking about on shows that the off state was taken as the new starting point.
		waitForDialog(lancher.getString(R.string.dialog_msg_auto_renew) + " on?");
	}

	// ---- the stand-in catalog and the steps the tests share ----

	/** The catalog or update address config.plist gives the Debug server. */
	public static String debugUrl(String key) throws IOException {
		// The path is relative to the working directory the tests run from.
		String plist = new String(Files.readAllBytes(Paths.get("src/main/assets/files/config.plist")), "UTF-8");
		// DOTALL and the lazy match take the first entry for the key after the Debug key, across
		// lines; the assert fails the test when nothing matches.
		Matcher debug = Pattern.compile("<key>Debug</key>.*?<key>" + key + "</key>\\s*<string>([^<]+)</string>", Pattern.DOTALL).matcher(plist);
		assertTrue(debug.find());
		return debug.group(1);
	}

	/** Writes a catalog file with its icons and pages into the folder and serves it where config.plist points. */
	static CatalogServer startServer(File dir) throws IOException {
		// Written with single quotes and changed to double quotes before writing, so no value may
		// contain a single quote. p2's categories argument closes and reopens the quoted list, so
		// p2 is in both c2 and c1. The serial-numbers entry and the states map are part of the
		// data served.
		String data = "{'categories':[{'id':'c1','name':'Cardiology','browseable':1},"
				+ "{'id':'c2','name':'Neurology','browseable':1},{'id':'c3','name':'Archive','browseable':0}],"
				+ "'products':[" + product("p1", "Heart Atlas", "heart", "c1", "$9.99", "'trial-available':1,'is-free':0,'enabled':0,'renewal-available':0")
				+ "," + product("p2", "Brain Basics", "brain", "c2','c1", "$0", "'trial-available':0,'is-free':1,'enabled':0,'renewal-available':0")
				+ "," + product("p3", "Anatomy", "anatomy", "c2", "$19.99", "'trial-available':0,'is-free':0,'enabled':1,'renewal-available':1,'license-type':'permanent'")
				+ "," + product("p4", "Tablet Atlas", "tablet", "c1", "$5", "'trial-available':1,'is-free':0,'enabled':0,'renewal-available':0,'os':['ios']")
				+ "],'serial-numbers':{'01234567-89ABCDEF':'p1'},'states':{'US':{'CA':'California','NY':'New York'}}}";
		new File(dir, "icons").mkdirs();
		new File(dir, "pages").mkdirs();
		for (String name : new String[] { "heart", "brain", "anatomy", "tablet" }) {
			// Every product gets the app's own icon.png, which decodes, and a small HTML page that
			// names it.
			Files.copy(Paths.get("src/main/res/drawable/icon.png"), new File(dir, "icons/" + name + ".png").toPath());
			Files.write(new File(dir, "pages/" + name + ".html").toPath(), ("<html><body><p>" + name + "</p></body></html>").getBytes("UTF-8"));
		}
		File file = new File(dir, "catalog.json");
		Files.write(file.toPath(), data.replace('\'', '"').getBytes("UTF-8"));
		// The port is taken from config.plist's Debug catalog URL, so the app reaches this server
		// with its own configuration.
		CatalogServer server = new CatalogServer(new URL(debugUrl("catalog")).getPort(), file);
		server.start();
		return server;
	}

	/** Restarts the stand-in so that it answers the operations (a regular expression) with the page. */
	private void serveInstead(final String operations, final String page) throws IOException {
		server.stop();
		// Checks the last path segment against operations, so "try|buy" matches both; every other
		// request is handled as usual.
		server = new CatalogServer(new URL(debugUrl("catalog")).getPort(), new File(folder.getRoot(), "catalog.json")) {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				if (exchange.getRequestURI().getPath().matches(".*/(" + operations + ")"))
					send(exchange, 200, "text/html", page.getBytes("UTF-8"));
				else
					super.handle(exchange);
			}
		};
		server.start();
	}

	private static String product(String id, String name, String file, String categories, String price, String flags) {
		return "{'id':'" + id + "','name':'" + name + "','icon':'icons/" + file + ".png','description':'pages/" + file
				+ ".html','categories':['" + categories + "'],'price':'" + price + "','trial-length':'7','pdav-uniqueid':'uid."
				+ file + "','is-auto-renewed':0," + flags + "}";
	}

	/** Creates an account on the stand-in, as another device would have done. */
	static void createAccount(String email, String password) throws IOException {
		// Posts a form body to create-account outside the app, so later logins have an account to
		// accept.
		HttpURLConnection connection = (HttpURLConnection) new URL(debugUrl("catalog") + "create-account").openConnection();
		connection.setDoOutput(true);
		OutputStream out = connection.getOutputStream();
		out.write(("account_id=" + email + "&password=" + password).getBytes("ISO-8859-1"));
		out.close();
		// Any status other than 200 fails the setup.
		assertEquals(200, connection.getResponseCode());
		connection.disconnect();
	}

	/**
	 * Starts the app on a card with the catalog client's singletons and cache cleared. Spinners
	 * report a selection after layout with the selected row, as on a device.
	 */
	static LancherTabActivity startApp() {
		// Set before the start so that spinners use real selection; stopApp clears it.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		ApplicationPDB.destroy();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		try {
			// In each listed class, nulls every static field whose type is that class, and every
			// field named json, so the next start does not reuse them.
			for (Class<?> cls : new Class<?>[] { Work_Json.class, NetProcess.class, AccountClass.class, CatalogContainer.class }) {
				for (Field field : cls.getDeclaredFields()) {
					if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() == cls
							|| field.getName().equals("json")) {
						field.setAccessible(true);
						field.set(null, null);
					}
				}
			}
		} catch (IllegalAccessException e) {
			// Turns a denied access into a test failure.
			throw new AssertionError(e);
		}
		LancherTabActivityTest.setFirstRun(false);
		return LancherTabActivityTest.startApp();
	}

	static void stopApp(CatalogServer server) {
		try {
			// The finally block stops the server and clears the property even when stopping the
			// app fails.
			LancherTabActivityTest.stopApp();
		} finally {
			server.stop();
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}
	}

	/** Opens the Add-ons tab, the category in the given row, the product and its buy screen. */
	static Activity openBuyScreen(LancherTabActivity lancher, int category, String product) {
		// Row 0 is All titles, so the list must reach category+1 rows. The click passes the row as
		// both position and id.
		categories(lancher, category + 1).performItemClick(null, category, category);
		ListView products = (ListView) top(lancher, CatalogProductActivity.class).findViewById(R.id.list_product);
		// The product row is found by title; a missing title gives index -1.
		products.performItemClick(null, items(products).indexOf(product), 0);
		top(lancher, ProductDetailActivity.class).findViewById(R.id.DetailProduct).performClick();
		return top(lancher, DetailBayActivity.class);
	}

	/** Opens the Add-ons tab and its category list once it holds at least the given number of rows. */
	static ListView categories(LancherTabActivity lancher, final int rows) {
		lancher.getTabHost().setCurrentTab(2);
		final ListView categories = (ListView) top(lancher, CatalogView.class).findViewById(R.id.list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Polls until the adapter has at least the requested number of rows.
				return categories.getAdapter().getCount() >= rows;
			}
		});
		return categories;
	}

	/** A book on the card as the update client leaves it, with its pages and an (unsigned) licence file. */
	private static File makeInstalledBook() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		// The book goes under the card's zalnoRix folder, then the dot-prefixed Brand_Name,
		// ComponentsPath and anatomy.component.
		File dir = new File(Environment.getExternalStorageDirectory(), "zalnoRix/." + app.getString(R.string.Brand_Name) + "/"
				+ app.getString(R.string.ComponentsPath) + "/anatomy.component");
		dir.mkdirs();
		// PDAV-UniqueID uid.anatomy equals the pdav-uniqueid that product() gives Anatomy in the
		// catalog file.
		Files.write(new File(dir, "Info.plist").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><dict>"
				+ "<key>PDAV-UniqueID</key><string>uid.anatomy</string><key>PDAV-ComponentName</key><string>Anatomy</string>"
				+ "<key>PDAV-ComponentType</key><integer>4</integer><key>PDAV-TargetComponent</key><string>vReader</string>"
				+ "</dict></plist>").getBytes("UTF-8"));
		for (String page : new String[] { "about.html", "licensetext.html", "disclaimer.html" })
			Files.write(new File(dir, page).toPath(), "<html><body>page</body></html>".getBytes("UTF-8"));
		// The licence lives under the app's internal files, in LicensesPath, named by the unique
		// id; its expirationDate is the date shown in the manager row.
		File licences = new File(app.getFilesDir(), app.getString(R.string.LicensesPath));
		licences.mkdirs();
		Files.write(new File(licences, "uid.anatomy.plist").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><dict>"
				+ "<key>componentUniqueIdentifier</key><string>uid.anatomy</string><key>licenseType</key><string>permanent</string>"
				+ "<key>expirationDate</key><date>2099-01-31T00:00:00Z</date></dict></plist>").getBytes("UTF-8"));
		return dir;
	}

	/** Fills in and sends the login dialog. */
	static void login(String email, String password) {
		// Acts on the latest dialog, so call it only once the login dialog is the most recent one.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.loginView_EditText_Login)).setText(email);
		((TextView) dialog.findViewById(R.id.loginView_EditText_Password)).setText(password);
		dialog.findViewById(R.id.loginView_Buttonlogin).performClick();
	}

	/** The top screen of the current tab once it is of the given class. */
	static <T extends Activity> T top(final LancherTabActivity lancher, final Class<T> cls) {
		// Polls until the tab's top screen has the class, then casts it; on timeout, waitFor fails
		// the test.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cls.isInstance(LancherTabActivityTest.topScreen(lancher));
			}
		});
		return cls.cast(LancherTabActivityTest.topScreen(lancher));
	}

	/** Waits until the latest dialog shows the text. */
	static void waitForDialog(final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				View message = dialog == null ? null : dialog.findViewById(R.id.dialog_error_msg);
				// True only for a showing dialog whose message view holds exactly the text.
				return message != null && dialog.isShowing() && text.equals(text(message));
			}
		}, "a dialog saying " + text);
	}

	static void waitFor(Callable<Boolean> condition) {
		waitFor(condition, "the screen");
	}

	static void waitFor(Callable<Boolean> condition, String what) {
		try {
			// At most 250 checks, with idle(20) between them; the condition is checked before each
			// idle.
			for (int i = 0; i < 250; i++) {
				if (condition.call())
					return;
				LancherTabActivityTest.idle(20);
			}
		} catch (Exception e) {
			// An exception from the condition fails the test with that exception as the cause.
			throw new AssertionError(e);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		View message = dialog == null ? null : dialog.findViewById(R.id.dialog_error_msg);
		// The failure names what was awaited and the latest dialog's message, or the dialog itself
		// (null if there is none) when it has no message view.
		throw new AssertionError("waited for " + what + "; latest dialog: " + (message == null ? dialog : text(message)));
	}

	static String text(View view) {
		// A view that is not a TextView throws a ClassCastException.
		return ((TextView) view).getText().toString();
	}

	static List<String> items(ListView list) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// RowItem rows are read by title, and all other items by toString.
			items.add(item instanceof zalnorix.bll.catalog.RowItem ? ((zalnorix.bll.catalog.RowItem) item).getTitle() : item.toString());
		}
		return items;
	}
}
