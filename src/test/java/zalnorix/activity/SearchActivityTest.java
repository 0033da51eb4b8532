/*
 * Tests the Search tab against two books built from the reader's test book and placed on the card
 * before the launcher starts, each with its own word index. Every test starts from setUp, which
 * plants the books and switches the launcher to tab 1, whose top screen is the SearchActivity. The
 * search helper drives a query through the spinner and the keyboard's search key, then waits for
 * the progress dialog to close. books and openRow read the per-book result list and step into one
 * book's results screen.
 */
package zalnorix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import pelsaTra.iface.vReader.DocumentNavigationEntry;
import pelsaTra.iface.vReader.NavigationStack;
import pelsaTra.vReader.TestBook;
import pelsaTra.vReader.vReaderSearchResult;
import pelsaTra.vReader.Activities.DocumentMegaHTMLActivity;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.lancher.ComponentFactory;
import zalnorix.bll.lancher.DirectComponent;
import zalnorix.lancher.activity.BaseActivityStack;
import zalnorix.lancher.activity.LancherTabActivity;
import zalnorix.lancher.activity.LancherTabActivityTest;
import zalnorix.medical.views.R;

/**
 * The Search tab on two books made with the reader's test book: Atlas and Botany differ only in
 * their word index.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	/**
	 * Started in setUp and stopped by tearDown, so each test gets a fresh launcher.
	 */
	private LancherTabActivity lancher;
	private SearchActivity search;

	/**
	 * The books must be on the card before startApp, so the launcher finds both components when it
	 * starts.
	 */
	@Before
	public void setUp() throws Exception {
		ApplicationPDB.destroy();
		// book writes under the external storage directory, so the card has to read as mounted
		// first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The field is static and so outlives a test; anEmptyQueryShakesTheBoxAndSearchesNothing
		// asserts it is still null.
		SearchActivity.searchResult = null;
		// Atlas indexes Aspirin under 75, mg, as and atropine, and Atropine under atropine and
		// bradycardia; Botany indexes only Atropine, under bradycardia.
		book("search.atlas", "Atlas").sql("INSERT INTO concordance VALUES ('75', ?), ('mg', ?), ('as', ?), ('atropine', ?),"
				+ " ('atropine', ?), ('bradycardia', ?)", TestBook.DOC_ASPIRIN, TestBook.DOC_ASPIRIN, TestBook.DOC_ASPIRIN,
				TestBook.DOC_ASPIRIN, TestBook.DOC_ATROPINE, TestBook.DOC_ATROPINE);
		book("search.botany", "Botany").sql("INSERT INTO concordance VALUES ('bradycardia', ?)", TestBook.DOC_ATROPINE);
		LancherTabActivityTest.setFirstRun(false);
		lancher = LancherTabActivityTest.startApp();
		lancher.getTabHost().setCurrentTab(1);
		// Lets the tab switch settle before topScreen reads the screen on top of the tab's stack.
		LancherTabActivityTest.idle(20);
		search = (SearchActivity) LancherTabActivityTest.topScreen(lancher);
	}

	@After
	public void tearDown() {
		LancherTabActivityTest.stopApp();
	}

	/** A searchable book on the card with its icon, for the vReader component, holding the reader's test book. */
	private static TestBook book(String uid, String name) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// TestBook builds the book in its own folder, which is then moved into the launcher's
		// components path as UID.component.
		TestBook book = new TestBook(Robolectric.buildActivity(Activity.class).get(), uid);
		File dir = new File(Environment.getExternalStorageDirectory(), "zalnoRix/." + app.getString(R.string.Brand_Name)
				+ "/" + app.getString(R.string.ComponentsPath) + "/" + uid + ".component");
		dir.getParentFile().mkdirs();
		Files.move(book.dir.toPath(), dir.toPath());
		FileOutputStream plist = new FileOutputStream(new File(dir, "Info.plist"));
		// The Info.plist gives the component its UID, display name, vReader as target and the
		// searchable flag; without that flag the book would not be one of the searchable books the
		// tests expect to be listed.
		plist.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
				+ "<key>PDAV-UniqueID</key><string>" + uid + "</string><key>PDAV-ComponentName</key><string>" + name + "</string>"
				+ "<key>PDAV-ComponentType</key><integer>4</integer><key>PDAV-TargetComponent</key><string>vReader</string>"
				+ "<key>PDAV-FlagSearchable</key><true/><key>CFBundleIconFile</key><string>Icon.png</string>"
				+ "</dict></plist>").getBytes("UTF-8"));
		plist.close();
		// The icon is copied from the app's own resources, so the plist's CFBundleIconFile names a
		// file that exists.
		Files.copy(Paths.get("src/main/res/drawable/icon.png"), new File(dir, "Icon.png").toPath());
		return book;
	}

	/** Chooses the type in the spinner, types the text and presses the keyboard's search key. */
	private void search(int type, String text) {
		Spinner types = (Spinner) search.findViewById(R.id.SearchType_spinner_menu_mode);
		// The spinner position picks the mode used in the tests: 0 for all words, 1 for any word
		// and 2 for exact.
		types.setSelection(type);
		LancherTabActivityTest.idle(0);
		EditText box = (EditText) search.findViewById(R.id.searchLayout_EditText_Search);
		box.setText(text);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Polls for up to 300 idle rounds while the search runs in the background; the assert
		// below fails the test if the dialog is still showing.
		for (int i = 0; i < 300 && search.progressDialog.isShowing(); i++)
			LancherTabActivityTest.idle(10);
		assertFalse(search.progressDialog.isShowing());
	}

	private static List<String> rows(ListView list, int textId) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString().trim());
		return rows;
	}

	private List<String> books() {
		return rows(search.getListView(), R.id.text);
	}

	/** Opens a book's results from its row in the search list. */
	private SerchRezaltActivity openRow(int position) {
		ListView list = search.getListView();
		// Clicks with a freshly built row view, using the position as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		LancherTabActivityTest.idle(20);
		return (SerchRezaltActivity) LancherTabActivityTest.topScreen(lancher);
	}

	@Test
	public void allAnyAndExactListTheMatchingDocumentsPerBook() {
		// All words: only Atropine holds both atropine and bradycardia, so Atlas has 1 and Botany,
		// lacking atropine, is left out; case is ignored.
		search(0, "Atropine BRADYCARDIA");
		assertEquals(Arrays.asList("Atlas (1)"), books());
		// Any word: Atlas matches Aspirin through mg and Atropine through bradycardia, giving 2;
		// Botany matches Atropine, giving 1.
		search(1, "mG bradycardia");
		assertEquals(Arrays.asList("Atlas (2)", "Botany (1)"), books());
		// Exact: only Aspirin holds 75, mg and as, so Atlas shows 1.
		search(2, "75 MG as");
		assertEquals(Arrays.asList("Atlas (1)"), books());
	}

	@Test
	public void aBooksRowOpensItsResultsSortedByTitleWithSnippets() {
		search(1, "bradycardia mg");
		SerchRezaltActivity results = openRow(0);
		assertEquals("Atlas", results.getTitle().toString());
		ListView list = results.getListView();
		assertEquals(Arrays.asList("Aspirin", "Atropine"), rows(list, R.id.textSerchRezalt));
		// Each row's detail line is a snippet from the document's text, matching the order of the
		// titles.
		assertEquals(Arrays.asList("75 mg as atropine", "Bradycardia"), rows(list, R.id.textDetailDescription));
	}

	/** A result whose title starts with a small letter scrolls to its capital letter's section. */
	@Test
	public void aLowerCaseResultFindsItsSection() {
		// The results are given with bradycardia before Aspirin, so the section asserts check the
		// lower-case title at position 0 and the capitalised one at position 1.
		SerchRezaltActivity.SearchResultAdapter results = new SerchRezaltActivity.SearchResultAdapter(lancher,
				new Vector<vReaderSearchResult>(Arrays.asList(new vReaderSearchResult("bradycardia", "", ""),
						new vReaderSearchResult("Aspirin", "", ""))));
		assertEquals(0, results.getSectionForPosition(0));
		assertEquals(1, results.getSectionForPosition(1));
	}

	@Test
	public void aResultOpensTheBookAtItsDocument() throws Exception {
		search(1, "bradycardia");
		SerchRezaltActivity results = openRow(0);
		ListView list = results.getListView();
		// A tap goes through the licence check, which refuses a book without a licence.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// The error text is the book's name followed by entry 4 of the application errors array,
		// and no activity starts.
		assertEquals("Atlas " + lancher.getResources().getStringArray(R.array.application_errors)[4],
				LancherTabActivityTest.dialogText(ShadowDialog.getLatestDialog()));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		vReaderSearchResult result = (vReaderSearchResult) list.getAdapter().getItem(0);
		BaseActivityStack stack = (BaseActivityStack) results.getParent();
		((DirectComponent) ComponentFactory.getInstance().getComponentByUID(result.getParentComponent().targetComponentID))
				.runChildComponentSearchResult(result.getParentComponent(), stack, result);
		DocumentMegaHTMLActivity document = TestBook.next(stack);
		// The navigation stack's current entry must name the Atropine document.
		assertEquals(TestBook.DOC_ATROPINE, ((DocumentNavigationEntry) NavigationStack.GetInstance().Current()).document_id_.packedId);
		WebView page = (WebView) document.findViewById(R.id.Webview01_Document);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Bradycardia"));
	}

	@Test
	public void aSearchThatMatchesNothingSaysSo() {
		// Aspirin holds both mg and atropine, but its snippet reads 75 mg as atropine, so the two
		// words are not adjacent and the exact search finds nothing.
		search(2, "mg atropine");
		assertEquals(search.getString(R.string.search_title_Nothing_found), ShadowToast.getTextOfLatestToast());
		// With nothing found, no adapter is set on the list.
		assertNull(search.getListAdapter());
	}

	@Test
	public void anEmptyQueryShakesTheBoxAndSearchesNothing() {
		View button = search.findViewById(R.id.searchLayout_ImageButton_Search);
		// The button is driven with a raw down and up touch pair.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertFalse(search.progressDialog.isShowing());
		// An empty box gets an animation, no progress dialog shows, no result is stored and no
		// toast appears.
		assertNotNull(search.findViewById(R.id.searchLayout_EditText_Search).getAnimation());
		assertNull(SearchActivity.searchResult);
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
