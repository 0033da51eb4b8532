/*
 * Drives the reader through Robolectric against the small book that TestBook writes to disk, one
 * scenario per test. Each test opens the book through the launcher, then walks screen to screen
 * with TestBook.next, which builds whatever activity the previous one started. The rows, page and
 * follow helpers read list rows, read the HTML last loaded into a WebView, and fire link taps.
 * Most screens are reached in order: launcher, module list or module, then document. Results that
 * a real device would deliver when a screen closes are fed back by hand with receiveResult. The
 * NavigationStack singleton is what the navigation assertions inspect.
 */
package pelsaTra.vReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import direct.web.component.WebComponentActivity;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jReader.activity.JReaderTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import pelsaTra.iface.vReader.DocumentId;
import pelsaTra.iface.vReader.DocumentNavigationEntry;
import pelsaTra.iface.vReader.NavigationEntry;
import pelsaTra.iface.vReader.NavigationStack;
import pelsaTra.iface.vReader.NoteDatabase;
import pelsaTra.vReader.Activities.DocumentMegaHTMLActivity;
import pelsaTra.vReader.Activities.ImageDocumentActivity;
import pelsaTra.vReader.Activities.IndexDocumentActivity;
import pelsaTra.vReader.Activities.InfoActivity;
import pelsaTra.vReader.Activities.ModuleActivity;
import pelsaTra.vReader.Activities.ModuleListActivity;

import zalnorix.bll.lancher.IndirectComponentConfig;
import zalnorix.medical.views.R;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

	/**
	 * Built afresh for every test, in a folder named guide under a bare activity's files
	 * directory.
	 */
	private TestBook book;
	/**
	 * Set by openAspirin and by tests that reach a module, so later steps can read its views or
	 * hand it a result.
	 */
	private ModuleActivity module;

	@Before
	public void setUp() throws Exception {
		book = new TestBook(Robolectric.buildActivity(Activity.class).get(), "guide");
	}

	/**
	 * Builds each row with a null convertView and reads the text of the TextView with the given
	 * id, so the list shows what the adapter would draw, in adapter order, filter included.
	 */
	private static List<String> rows(ListView list, int textId) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
		return rows;
	}

	/**
	 * Reads the data of the shadow's last loadDataWithBaseURL call, which is the HTML the document
	 * screen rendered.
	 */
	private static String page(Activity document, int webViewId) {
		return shadowOf((WebView) document.findViewById(webViewId)).getLastLoadDataWithBaseURL().data;
	}

	private static void follow(Activity document, String href) {
		WebView web = (WebView) document.findViewById(R.id.Webview01_Document);
		// Calls the installed WebViewClient directly, as a tapped link would, so the reader's own
		// link routing runs without a real page load.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, href);
	}

	/** The one-module book opens on its module; a tap on Aspirin opens its document. */
	private DocumentMegaHTMLActivity openAspirin() throws Exception {
		// With module 2 gone the book has one module and opens straight into it; index row 0 is
		// Aspirin, because the A-Z index sorts Aspirin, Atropine, Bumetanide.
		book.sql("DELETE FROM module WHERE module_id=2");
		module = TestBook.next(book.open());
		shadowOf(TestBook.waitForIndex(module)).performItemClick(0);
		return TestBook.next(module);
	}

	/**
	 * A book of two modules opens on the module list, whose row opens a module; a book of one
	 * module opens that module.
	 */
	@Test
	public void severalModulesOpenOnTheListAndOneModuleOpensItself() throws Exception {
		ModuleListActivity list = TestBook.next(book.open());
		ListView modules = (ListView) list.findViewById(R.id.ListView01_moduleList);
		// With no sort order the names are sorted, so Algorithms comes before Drugs and row 1 is
		// Drugs.
		assertEquals(Arrays.asList("Algorithms", "Drugs"), rows(modules, R.id.TextView01_moduleListList));
		shadowOf(modules).performItemClick(1);
		assertEquals(ModuleActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		// A second book in its own folder named one, built on the list's context; with one module
		// its launcher starts ModuleActivity directly, skipping the list.
		Activity launcher = new TestBook(list, "one").sql("DELETE FROM module WHERE module_id=2").open();
		assertEquals(ModuleActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}

	/** The reader's second name, vReader_7, opens a book in the same reader. */
	@Test
	public void vReader7OpensTheBookInTheSameReader() throws Exception {
		Activity launcher = book.open("vReader_7");
		assertEquals(ModuleListActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}

	/** With a sort order in the book the module list keeps it instead of sorting by name. */
	@Test
	public void moduleListKeepsTheSortOrderOfTheBook() throws Exception {
		// Gives Drugs order 1 and Algorithms order 2, the reverse of their alphabetical order.
		book.sql("UPDATE module SET sort_order=module_id");
		ModuleListActivity list = TestBook.next(book.open());
		ListView modules = (ListView) list.findViewById(R.id.ListView01_moduleList);
		assertEquals(Arrays.asList("Drugs", "Algorithms"), rows(modules, R.id.TextView01_moduleListList));
	}

	/**
	 * The index is sorted and filtered by prefix; an entry of two targets offers a chooser (here
	 * an image document); the index chooser shows another index.
	 */
	@Test
	public void moduleIndexFiltersChoosesIndexesAndOpensTargets() throws Exception {
		book.sql("DELETE FROM module WHERE module_id=2");
		module = TestBook.next(book.open());
		ListView list = TestBook.waitForIndex(module);
		assertEquals(Arrays.asList("Aspirin", "Atropine", "Bumetanide"), rows(list, R.id.TextView01));

		((EditText) module.findViewById(R.id.EditText01_Module)).setText("AT");
		assertEquals(Arrays.asList("Atropine"), rows(list, R.id.TextView01));
		shadowOf(list).performItemClick(0);
		// Two index entries share the title Atropine at the same position, one aimed at the
		// Atropine document and one at the ECG image, so the tap offers a chooser instead of
		// opening a screen.
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] targets = shadowOf(chooser).getItems();
		assertEquals("Atropine, ECG strip", targets[0] + ", " + targets[1]);
		shadowOf(chooser).clickOnItem(1);
		ImageDocumentActivity image = TestBook.next(module);
		assertTrue(page(image, R.id.Webview01_Document).contains("file://" + book.dir + "/images/00001/01"));
		// Hands the module the result of the closed image screen so that it is the active screen
		// again before the next steps.
		shadowOf(module).receiveResult(new Intent(module, ImageDocumentActivity.class), Activity.RESULT_CANCELED, null);

		((EditText) module.findViewById(R.id.EditText01_Module)).setText("");
		// Clearing the filter and idling lets the full list come back before switching index.
		shadowOf(Looper.getMainLooper()).idle();
		module.findViewById(R.id.ImageButtonIndexes).performClick();
		// Item 1 of the index chooser is By class, whose only entry, Analgesics, points at
		// Aspirin.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		TestBook.waitForIndex(module);
		assertEquals(Arrays.asList("Analgesics"), rows(list, R.id.TextView01));
		shadowOf(list).performItemClick(0);
		DocumentMegaHTMLActivity document = TestBook.next(module);
		assertTrue(page(document, R.id.Webview01_Document).contains("75 mg"));
	}

	/**
	 * Fast scroll gives each row the section it lies in, when the book keeps its own order and
	 * for an entry without title.
	 */
	@Test
	public void fastScrollSectionsFollowTheRowsInTheBooksOrder() throws Exception {
		// The book order puts Bumetanide (position 0) before Aspirin and Atropine, and the extra
		// entry with an empty title goes last.
		book.sql("DELETE FROM module WHERE module_id=2").sql("UPDATE module SET sort_order=1")
				.sql("INSERT INTO index_entry VALUES (1, 3, '', ?)", TestBook.DOC_ASPIRIN);
		module = TestBook.next(book.open());
		ListView list = TestBook.waitForIndex(module);
		assertEquals(Arrays.asList("Bumetanide", "Aspirin", "Atropine", ""), rows(list, R.id.TextView01));
		SectionIndexer indexer = (SectionIndexer) list.getAdapter();
		List<Integer> sections = new ArrayList<Integer>();
		for (int i = 0; i < 4; i++)
			sections.add(indexer.getSectionForPosition(i));
		// Sections are numbered in the order the rows meet them, not alphabetically: B is section
		// 0, A is section 1, and the untitled row stays in section 1 with the row before it.
		assertEquals(Arrays.asList(0, 1, 1, 1), sections);
	}

	/** The module index opens an index document, which lists its entries at once. */
	@Test
	public void indexDocumentListsItsEntriesWithoutTyping() throws Exception {
		// The id is used both as an index target and as the key of the index document and its
		// entries.
		int groups = 0x08000001;
		book.sql("DELETE FROM module WHERE module_id=2").sql("INSERT INTO index_entry VALUES (1, 3, 'Drug groups', ?)", groups)
				.sql("INSERT INTO document VALUES (?, 'groups', 'Drug groups', NULL)", groups)
				.sql("INSERT INTO index_document_entry VALUES (?, 0, 'Opioids', ?), (?, 1, 'Anticholinergics', ?)",
						groups, TestBook.DOC_ASPIRIN, groups, TestBook.DOC_ATROPINE + "#Uses");
		module = TestBook.next(book.open());
		// Sorted by title, the new Drug groups entry is row 3, after Aspirin, Atropine and
		// Bumetanide.
		shadowOf(TestBook.waitForIndex(module)).performItemClick(3);
		IndexDocumentActivity index = TestBook.next(module);
		ListView entries = (ListView) index.findViewById(R.id.ListView01_Module);
		// The entries are stored as Opioids at 0 and Anticholinergics at 1, yet they are listed by
		// name.
		assertEquals(Arrays.asList("Anticholinergics", "Opioids"), rows(entries, R.id.TextView01));
	}

	/**
	 * A document shows its sections and images under "book\ntitle"; an internal link opens the
	 * other document, and back returns.
	 */
	@Test
	public void richTextShowsSectionsAndImagesFollowsLinksAndGoesBack() throws Exception {
		DocumentMegaHTMLActivity aspirin = openAspirin();
		assertEquals("Pocket Guide\nAspirin", ((TextView) aspirin.findViewById(R.id.TextView01_TitleBar)).getText().toString());
		String html = page(aspirin, R.id.Webview01_Document);
		assertTrue(html.contains("Dose") && html.contains("<p>Pain</p>"));
		// The numeric image reference in the section HTML is rewritten to a file URL under the
		// book's images folder.
		assertTrue(html.contains("<img src=\"file://" + book.dir + "/images/00001/01\""));

		follow(aspirin, TestBook.DOC_ATROPINE + "#Uses");
		DocumentMegaHTMLActivity atropine = TestBook.next(aspirin);
		assertTrue(page(atropine, R.id.Webview01_Document).contains("Bradycardia"));
		// The stack holds the module, Aspirin and Atropine.
		assertEquals(3, NavigationStack.GetInstance().Size());

		atropine.onBackPressed();
		assertTrue(atropine.isFinishing());
		// After the back press the Atropine screen finishes, and Aspirin gets its result, after
		// which the stack's current entry must be Aspirin again.
		shadowOf(aspirin).receiveResult(new Intent(aspirin, DocumentMegaHTMLActivity.class), Activity.RESULT_CANCELED, null);
		assertEquals(TestBook.DOC_ASPIRIN, ((DocumentNavigationEntry) NavigationStack.GetInstance().Current()).document_id_.packedId);
	}

	/** An open section shows the close button that the book's Info.plist names. */
	@Test
	public void anOpenSectionShowsTheBooksCloseButton() throws Exception {
		Path info = new File(book.dir, "Info.plist").toPath();
		// The plist has a single closing dict tag, so the new key is added exactly once; it must
		// be written before openAspirin, since the book is read when it opens.
		Files.write(info, new String(Files.readAllBytes(info), "UTF-8")
				.replace("</dict>", "<key>sectionCloseButton</key><string>icon</string></dict>").getBytes("UTF-8"));
		assertTrue(page(openAspirin(), R.id.Webview01_Document).contains("src=\"file:///android_res/drawable/icon.png\""));
	}

	/** The Index button unwinds the screens down to the first entry of the stack. */
	@Test
	public void indexButtonUnwindsToTheModule() throws Exception {
		DocumentMegaHTMLActivity aspirin = openAspirin();
		aspirin.findViewById(R.id.ImageButtonIndex).performClick();
		assertTrue(aspirin.isFinishing());
		// The document's result code is passed to the module as a finished screen would pass it;
		// the module must stay open while the stack unwinds to the module entry.
		shadowOf(module).receiveResult(new Intent(module, DocumentMegaHTMLActivity.class), shadowOf(aspirin).getResultCode(), null);
		assertFalse(module.isFinishing());
		assertEquals(NavigationEntry.EntryType.etModule, NavigationStack.GetInstance().Current().getType());
	}

	/**
	 * The algorithm end shows only the section whose bounds hold the points of the links taken (3
	 * + 2).
	 */
	@Test
	public void algorithmEndShowsTheSectionsOfTheScore() throws Exception {
		ModuleListActivity list = TestBook.next(book.open());
		// Row 0 of the sorted list is Algorithms, whose only index entry opens the algorithm's
		// start document directly.
		shadowOf((ListView) list.findViewById(R.id.ListView01_moduleList)).performItemClick(0);
		DocumentMegaHTMLActivity start = TestBook.next(list);
		follow(start, TestBook.ALG_STEP + "#3");
		DocumentMegaHTMLActivity step = TestBook.next(start);
		// The links carry 3 and 2 points, so the score is 5: the Low section's upper bound 4
		// excludes it, and the High section's lower bound 5 includes it.
		follow(step, TestBook.ALG_END + "#2");
		String html = page(TestBook.next(step), R.id.Webview01_Document);
		assertTrue(html.contains("high risk, score 5"));
		assertFalse(html.contains("low risk"));
	}

	/** Spreading two fingers sets a font larger than the page's 14 px. */
	@Test
	public void pinchingOutEnlargesTheText() throws Exception {
		WebView web = (WebView) openAspirin().findViewById(R.id.Webview01_Document);
		web.dispatchTouchEvent(JReaderTest.touch(0, MotionEvent.ACTION_DOWN, 100));
		web.dispatchTouchEvent(JReaderTest.touch(0, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 300));
		web.dispatchTouchEvent(JReaderTest.touch(0, MotionEvent.ACTION_MOVE, 50, 350));
		web.dispatchTouchEvent(JReaderTest.touch(0, MotionEvent.ACTION_MOVE, 0, 400));
		// The exact value 18 is pinned, so any change in how the reader scales the page's 14 px
		// from the finger spread fails here.
		assertEquals("javascript:setFontSize(18)", shadowOf(web).getLastLoadedUrl());
	}

	/** An exact search finds an image document by its capitalised title; text of spaces finds nothing. */
	@Test
	public void searchMatchesImageTitlesInAnyCaseAndBlankTextFindsNothing() throws Exception {
		// The concordance word is lower case while the document title is ECG strip, so the hit
		// shows the search ignores case.
		book.sql("INSERT INTO concordance VALUES ('ecg', ?)", TestBook.DOC_ECG);
		PelsaTraReader reader = new PelsaTraReader(IndirectComponentConfig.getIndirectComponentCurrentType(
				Robolectric.buildActivity(Activity.class).get(), book.dir.getPath()));
		reader.beginSearch(new SearchTerm(SearchTerm.SearchType.SearchTypeExact, "ecg"));
		assertEquals("ECG strip", reader.pumpSearchResult().text());
		// Every search type must return no result for text that is only spaces.
		for (SearchTerm.SearchType type : SearchTerm.SearchType.values()) {
			reader.beginSearch(new SearchTerm(type, "  "));
			assertNull(reader.pumpSearchResult());
		}
	}

	/** The title button of the module list opens the book's About page. */
	@Test
	public void aboutPageShows() throws Exception {
		ModuleListActivity list = TestBook.next(book.open());
		list.findViewById(R.id.ImageButton01_TitleBar).performClick();
		InfoActivity info = TestBook.next(list);
		assertTrue(page(info, R.id.Webview01_Info).contains("<p>About the guide</p>"));
	}

	/** A note is saved, shown again in the dialog, edited, and deleted by saving it empty. */
	@Test
	public void noteIsSavedShownEditedAndDeleted() throws Exception {
		DocumentMegaHTMLActivity aspirin = openAspirin();
		DocumentId id = new DocumentId(TestBook.DOC_ASPIRIN);
		// Each pass opens the dialog, checks that it shows what was saved last, then saves the
		// next text; the last pass saves an empty note.
		for (String note : new String[] { "Check renal function", "Check renal function daily", "" }) {
			aspirin.findViewById(R.id.ImageButtonNotes).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			EditText text = (EditText) dialog.findViewById(R.id.EditTextNote);
			assertEquals(NoteDatabase.getNote(id), text.getText().toString());
			text.setText(note);
			dialog.findViewById(R.id.ButtonNoteCustomDialogOk).performClick();
			assertEquals(note, NoteDatabase.getNote(id));
		}
	}

	/**
	 * After Library closes the reader, opening the book again replays module list, module and
	 * document.
	 */
	@Test
	public void reopeningTheBookReturnsWhereItWas() throws Exception {
		ModuleListActivity list = TestBook.next(book.open());
		// Row 1 of the name-sorted list is Drugs, whose index row 0 is Aspirin.
		shadowOf((ListView) list.findViewById(R.id.ListView01_moduleList)).performItemClick(1);
		module = TestBook.next(list);
		shadowOf(TestBook.waitForIndex(module)).performItemClick(0);
		DocumentMegaHTMLActivity aspirin = TestBook.next(module);
		aspirin.findViewById(R.id.ImageButtonLibrary).performClick();
		assertTrue(aspirin.isFinishing());

		// Three next calls replay the saved path from the launcher: module list, module and then
		// the Aspirin document. After that replay the navigation lock must be released.
		DocumentMegaHTMLActivity again = TestBook.next(TestBook.next(TestBook.next(book.open())));
		assertTrue(page(again, R.id.Webview01_Document).contains("75 mg"));
		assertFalse(NavigationStack.GetInstance().getNavigationLock());
	}

	/**
	 * An http link opens the in-app browser once the server has told its type, which the screen
	 * does not wait for; tel:, mailto: and video links go to choosers of dialer, mail and player.
	 */
	@Test
	public void linksHandOnToBrowserDialerMailAndPlayer() throws Exception {
		CountDownLatch answer = new CountDownLatch(1);
		// Port 0 lets the system pick a free port. The handler holds its answer until the latch
		// opens, with a 5 second cap, and then sends only the headers, with no body.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try {
				answer.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			exchange.getResponseHeaders().add("Content-Type", "text/html");
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			DocumentMegaHTMLActivity aspirin = openAspirin();
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/page.html";
			follow(aspirin, url);
			// Nothing has started yet, because the server has not answered: the screen goes on
			// without waiting for the content type.
			assertNull(shadowOf(aspirin).getNextStartedActivity());
			answer.countDown();
			Intent browser = null;
			// Polls for up to 500 rounds of 10 ms, idling the main looper each time so the posted
			// start of the browser can run.
			for (int i = 0; i < 500 && browser == null; i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
				browser = shadowOf(aspirin).getNextStartedActivity();
			}
			assertEquals(WebComponentActivity.class.getName(), browser.getComponent().getClassName());
			assertEquals(url, browser.getStringExtra("url"));

			follow(aspirin, "tel:112");
			// tel and mailto links start a chooser, so the dial and mail intents are read from its
			// EXTRA_INTENT.
			Intent dial = shadowOf(aspirin).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_DIAL, dial.getAction());
			follow(aspirin, "mailto:desk@example.org");
			Intent mail = shadowOf(aspirin).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals("desk@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
			String video = "file://" + book.dir + "/videos/v00001/2.mov";
			// The section's numeric video reference is rendered as a video: link to the file under
			// the book's videos folder.
			assertTrue(page(aspirin, R.id.Webview01_Document).contains("href='video:" + video + "'"));
			follow(aspirin, "video:" + video);
			Intent player = shadowOf(aspirin).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals("video/*", player.getType());
		} finally {
			server.stop(0);
		}
	}
}
