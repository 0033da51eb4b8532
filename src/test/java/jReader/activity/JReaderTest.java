/*
 * Runs the jReader screens under Robolectric. Each test writes a library folder of plist files,
 * has the engine choose the start activity through launch, then drives covers, issue lists, the
 * PDF viewer and downloads. Lists load and pages render off the test thread, so every check goes
 * through waitFor, which alternately advances the main looper and sleeps in real time. Factories,
 * managers and the cover list's context are static and outlive a test, so tearDown resets them. In
 * the download test a PdfServer on port 18085, the port written into every library's
 * downloadBaseURL, serves the issue PDFs.
 */
package jReader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import jReader.bll.ViewController.MenuController;
import jReader.bll.factory.ResourceFactory;
import jReader.bll.factory.jReaderFactory;
import jReader.bll.page.BasePageView;
import jReader.controls.ZoomingLayout;
import jReader.issue.JRIssue;
import jReader.issue.JRManager;
import jreader.PdfServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import zalnorix.bll.lancher.Component;
import zalnorix.bll.lancher.DirectComponent;
import zalnorix.bll.lancher.DirectComponentConfig;
import zalnorix.medical.views.R;

/**
 * The jReader jobs, each started as the launcher starts them once the licence check has passed:
 * the "jReader" engine's runChildComponent on a library folder made for the run.
 */
@RunWith(RobolectricTestRunner.class)
public class JReaderTest {

	/**
	 * Fill colours in page order: makePdf paints the pages with them, and assertShows compares
	 * each page's centre pixel against them.
	 */
	private static final int[] PAGE_COLORS = { Color.RED, Color.GREEN, Color.BLUE };

	private PdfServer server;

	@After
	public void tearDown() {
		// Only the download test starts a server, and that test nulls the field after its own stop
		// so the server is not stopped twice.
		if (server != null)
			server.stop();
		// These singletons keep state across tests in one JVM, so each is reset here before the
		// next test builds new activities.
		MenuController.destroy();
		jReaderFactory.destroy();
		ResourceFactory.destroy();
		JRManager.destroy();
		// Clearing the static context keeps the finished test's activity from being referenced by
		// the next test.
		JReaderCoverList.mContext = null;
	}

	@Test
	public void coversLibraryListsIssuesBySectionAndOtherTypesShowSimpleList() throws Exception {
		JReaderCoversActivity covers = start(JReaderCoversActivity.class, library(3));
		final Gallery gallery = (Gallery) covers.findViewById(R.id.theGallery);
		// Waits for both a selected cover view and a tag on the gallery, because both are read
		// right after.
		waitFor("covers", () -> gallery.getSelectedView() != null && gallery.getTag() != null);
		// library(3) yields two covers, "1.1" and "1.2", built from each issue's volume and issue
		// numbers.
		assertEquals(2, gallery.getCount());
		assertEquals("1.1", gallery.getSelectedView().getTag());

		// Tapping cover "1.1" only records the intent for the cover list; the test starts that
		// list itself from the recorded intent.
		gallery.performItemClick(gallery.getSelectedView(), 0, 0);
		Intent listIntent = shadowOf(covers).getNextStartedActivity();
		assertEquals("1.1", listIntent.getStringExtra("cover"));
		JReaderCoverList coverList = Robolectric.buildActivity(JReaderCoverList.class, listIntent).setup().get();
		ListView list = (ListView) coverList.findViewById(R.id.list);
		ListAdapter adapter = list.getAdapter();
		// sections sorted by description: Articles [a1], News [n1]
		assertEquals(4, adapter.getCount());
		// Section headers are disabled rows, so the four rows are two headers, each followed by
		// its one issue.
		assertFalse(adapter.isEnabled(0));
		assertEquals("Articles", ((TextView) adapter.getView(0, null, list).findViewById(R.id.TextViewHeaderTitle)).getText());
		assertEquals("a1", ((JRIssue) adapter.getView(1, null, list).getTag()).getUniqueid());
		assertEquals("News", ((TextView) adapter.getView(2, null, list).findViewById(R.id.TextViewHeaderTitle)).getText());
		assertEquals("n1", ((JRIssue) adapter.getView(3, null, list).getTag()).getUniqueid());

		// libraryType 1 makes the engine start the simple list instead of the covers; start checks
		// the class.
		JReaderSimpleListActivity simple = start(JReaderSimpleListActivity.class, library(1));
		final ListView simpleList = (ListView) simple.findViewById(R.id.list);
		waitFor("issue list", () -> simpleList.getAdapter() != null);
		// All three issues in sortOrder: a1 (1), n1 (2), b1 (3), so row 2 is b1, "Volume two".
		assertEquals(3, simpleList.getAdapter().getCount());
		assertEquals("Volume two", ((TextView) simpleList.getAdapter().getView(2, null, simpleList)
				.findViewById(R.id.TextViewTitle)).getText());
	}

	@Test
	public void viewerTurnsAndSwipesPagesJumpsToThumbnailAndZooms() throws Exception {
		File lib = library(1);
		// The PDF sits under documents named after the issue uid, so tapping a1 opens it without a
		// download prompt.
		makePdf(new File(lib, "documents/a1.pdf"));
		final PdfViewer viewer = openViewer(start(JReaderSimpleListActivity.class, lib), 0).get();
		// Page 0 is red and the page counter reads "001".
		assertShows(viewer, 0);

		viewer.findViewById(R.id.ImageButton01_next).performClick();
		assertShows(viewer, 1);
		viewer.findViewById(R.id.ImageButton01_previus).performClick();
		assertShows(viewer, 0);
		// The container's first child holds the pages, so the swipe goes to that child.
		swipeLeft(((ViewGroup) viewer.findViewById(R.id.relativeLancherContaier)).getChildAt(0));
		assertShows(viewer, 1);

		// The thumbnails button shows the menu panel, whose gallery has one entry per PDF page.
		viewer.findViewById(R.id.ImageButton01_thumbnails).performClick();
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.RelativeMenyPanel).getVisibility());
		Gallery thumbnails = (Gallery) viewer.findViewById(R.id.GalleryMenu);
		assertEquals(3, thumbnails.getCount());
		// Tapping thumbnail 2 jumps to the third page, which is blue.
		thumbnails.performItemClick(thumbnails.getAdapter().getView(2, null, thumbnails), 2, 2);
		assertShows(viewer, 2);

		// a pinch to 3x renders the page again at 1.5 times its size, shown over the page
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		ZoomingLayout zoom = zoomingLayout(viewer, currentPage(viewer));
		// The fingers go from 50 px apart to 150 px apart, a factor of 3.
		pinch(zoom, 50, 150);
		// Child 0 of the zoom layout is the page background read by background(); child 1 is the
		// overlay.
		final ImageView overlay = (ImageView) zoom.getChildAt(1);
		waitFor("zoomed render", () -> overlay.getVisibility() == View.VISIBLE && bitmap(overlay) != null);

		// a pinch to 2x crops the render anew; one back to 1x before the crop is shown drops it
		pinch(zoom, 150, 100);
		pinch(zoom, 100, 40);
		// Draining the looper runs any posted render result before checking that the overlay
		// stayed hidden.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, overlay.getVisibility());
	}

	@Test
	public void missingIssueIsDownloadedThenOpenedAndUnreachableServerShowsError() throws Exception {
		File lib = library(1);
		File served = new File(RuntimeEnvironment.getApplication().getCacheDir(), "served/n1/document.pdf");
		served.getParentFile().mkdirs();
		makePdf(served);
		// The server root is the parent of n1, so the uid directory is part of the request path.
		server = new PdfServer(18085, served.getParentFile().getParentFile());
		server.start();

		final JReaderSimpleListActivity list = start(JReaderSimpleListActivity.class, lib);
		// Row 1 is n1, which has no local PDF, so a confirm dialog appears quoting its
		// downloadSize 12.5 as "(12.5 Kb)".
		tapIssue(list, 1);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) ask.findViewById(R.id.dialog_error_msg)).getText().toString().endsWith("(12.5 Kb)?"));
		ask.findViewById(R.id.dialog_Button_yes).performClick();
		// The download runs in the background; the viewer start being queued shows that it
		// finished.
		waitFor("viewer", () -> shadowOf(list).peekNextStartedActivity() != null);

		File pdf = new File(lib, "documents/n1.pdf");
		// The download lands as documents/<uid>.pdf, and that path is what the viewer receives.
		assertEquals(pdf.getAbsolutePath(), shadowOf(list).getNextStartedActivity().getStringExtra("pdfPath"));
		assertEquals(served.length(), pdf.length());
		// Several dialogs may have been shown; the one with a positive max is the download
		// progress bar.
		ProgressDialog progress = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof ProgressDialog && ((ProgressDialog) d).getMax() > 0)
				progress = (ProgressDialog) d;
		// Its max is the file's byte count, and the progress reached that count.
		assertEquals((int) served.length(), progress.getMax());
		assertEquals(progress.getMax(), progress.getProgress());

		// With the server gone, the next download fails; the field is nulled so tearDown does not
		// stop it again.
		server.stop();
		server = null;
		// Row 2 is b1, which is also absent from documents.
		tapIssue(list, 2);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_Button_yes).performClick();
		waitFor("error", () -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_error_msg) != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_Button_close) != null);
		assertEquals(list.getString(R.string.jreader_error_some_problem),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_error_msg)).getText().toString());

		// the failed download left nothing to open: a second tap asks again
		tapIssue(list, 2);
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_error_msg)).getText().toString().endsWith("(12.5 Kb)?"));
		// The only start queued so far, the earlier viewer, was already taken, so null shows that
		// no new viewer was requested.
		assertNull(shadowOf(list).getNextStartedActivity());

		// an issue address without its scheme fails with the same message
		Robolectric.buildActivity(JReaderSimpleListActivity.class, new Intent(list, JReaderSimpleListActivity.class)
				.putExtra("url", "127.0.0.1:18085/single.pdf").putExtra("title", "Single")).setup();
		waitFor("error", () -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_Button_close) != null);
		assertEquals(list.getString(R.string.jreader_error_some_problem),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_error_msg)).getText().toString());
	}

	@Test
	public void libraryFilesWithoutOptionalEntriesOpen() throws Exception {
		// a plist that declares no encoding is read; issues of equal sortOrder keep the folder's order
		File lib = library(1);
		File documents = new File(lib, "documents");
		// c1 shares sortOrder 3 with b1, so the order between them comes from the folder listing.
		issue(documents, "c1", "Volume two again", "News", 2, 3);
		Path c1 = new File(documents, "c1.plist").toPath();
		// Strips the encoding attribute from c1's XML declaration, leaving only its version.
		Files.write(c1, new String(Files.readAllBytes(c1), "UTF-8").replace(" encoding=\"UTF-8\"", "").getBytes("UTF-8"));
		final ListView rows = (ListView) start(JReaderSimpleListActivity.class, lib).findViewById(R.id.list);
		waitFor("issue list", () -> rows.getAdapter() != null);
		// Four issues now, with b1 or c1 in row 2.
		assertEquals(4, rows.getAdapter().getCount());
		// File.list gives no fixed order, so the expected uid in row 2 is whichever of b1 and c1
		// the folder lists first.
		List<String> files = Arrays.asList(documents.list());
		assertEquals(files.indexOf("b1.plist") < files.indexOf("c1.plist") ? "b1" : "c1",
				((JRIssue) rows.getAdapter().getView(2, null, rows).getTag()).getUniqueid());

		// a library without downloadBaseURL keeps the default address
		write(new File(lib, "library.plist"), "<key>title</key><string>Test library</string>");
		assertEquals("http://download.example/jreader/<uid>/document.pdf",
				launch(lib).getStringExtra("constants.BASE_URL_TO_DOWNLOAD"));
	}

	@Test
	public void backAndLibraryButtonCloseTheReader() throws Exception {
		File lib = library(3);
		makePdf(new File(lib, "documents/a1.pdf"));
		JReaderCoversActivity covers = start(JReaderCoversActivity.class, lib);
		final Gallery gallery = (Gallery) covers.findViewById(R.id.theGallery);
		waitFor("covers", () -> gallery.getSelectedView() != null && gallery.getTag() != null);
		// Opens cover "1.1" and builds the cover list from the intent it recorded.
		gallery.performItemClick(gallery.getSelectedView(), 0, 0);
		JReaderCoverList coverList = Robolectric.buildActivity(JReaderCoverList.class,
				shadowOf(covers).getNextStartedActivity()).setup().get();

		// Row 1 of the cover list is a1, just under the Articles header.
		ActivityController<PdfViewer> viewer = openViewer(coverList, 1);
		// Back finishes the viewer alone; the list stays open.
		viewer.get().onBackPressed();
		assertTrue(viewer.get().isFinishing());
		assertFalse(coverList.isFinishing());
		// The old viewer is torn down fully before a second one is opened from the same list.
		viewer.pause().stop().destroy();

		viewer = openViewer(coverList, 1);
		// The library button finishes the viewer, the cover list and the covers screen together.
		viewer.get().findViewById(R.id.ImageButton01_Lib).performClick();
		assertTrue(viewer.get().isFinishing());
		assertTrue(coverList.isFinishing());
		assertTrue(covers.isFinishing());
		viewer.pause().stop().destroy();

		// The library(1) folder is separate from library3, so a second PDF is written for it.
		lib = library(1);
		makePdf(new File(lib, "documents/a1.pdf"));
		JReaderSimpleListActivity simple = start(JReaderSimpleListActivity.class, lib);
		viewer = openViewer(simple, 0);
		viewer.get().findViewById(R.id.ImageButton01_Lib).performClick();
		assertTrue(viewer.get().isFinishing());
		assertTrue(simple.isFinishing());
	}

	/**
	 * Starts the activity that the jReader engine asks for on the library folder.
	 */
	private <T extends Activity> T start(Class<T> expected, File library) {
		Intent intent = launch(library);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		assertEquals("Test library", intent.getStringExtra("title"));
		assertEquals("http://127.0.0.1:18085/<uid>/document.pdf", intent.getStringExtra("constants.BASE_URL_TO_DOWNLOAD"));
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/**
	 * Runs the jReader engine on the library folder and returns the start it asks for.
	 */
	private static Intent launch(File library) {
		// A plain activity plays the launcher, so the intent the engine starts is recorded on its
		// shadow.
		Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
		DirectComponent engine = DirectComponentConfig.getDirectComponentCurrentType(launcher, "jReader");
		Component book = new Component(launcher, library.getAbsolutePath());
		// The UniqueID comes from the folder name, e.g. "jreader.test.library3".
		book.UniqueID = "jreader.test." + library.getName();
		engine.runChildComponent(book, launcher);
		return shadowOf(launcher).getNextStartedActivity();
	}

	/**
	 * Taps the issue row and starts the viewer it asks for; returns once the pages are laid out.
	 */
	private ActivityController<PdfViewer> openViewer(Activity list, int row) throws InterruptedException {
		tapIssue(list, row);
		ActivityController<PdfViewer> viewer = Robolectric.buildActivity(PdfViewer.class,
				shadowOf(list).getNextStartedActivity()).setup();
		final ViewGroup container = (ViewGroup) viewer.get().findViewById(R.id.relativeLancherContaier);
		// Waits until the container's first child has children of its own, meaning a page view was
		// added.
		waitFor("viewer", () -> container.getChildCount() > 0 && ((ViewGroup) container.getChildAt(0)).getChildCount() > 0);
		return viewer;
	}

	private void tapIssue(Activity activity, int position) throws InterruptedException {
		final ListView list = (ListView) activity.findViewById(R.id.list);
		// performItemClick needs the row's view, so the list must have laid out more children than
		// position.
		waitFor("issue list", () -> list.getAdapter() != null && list.getChildCount() > position);
		list.performItemClick(list.getChildAt(position), position, position);
	}

	private void assertShows(final PdfViewer viewer, final int page) throws InterruptedException {
		// Waits for both the page id and a live bitmap, since rendering finishes after the page
		// switch.
		waitFor("page " + page, () -> currentPage(viewer).getPageID() == page && bitmap(background(viewer)) != null);
		Bitmap shown = bitmap(background(viewer));
		assertEquals(PAGE_COLORS[page], shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
		// The counter is one-based and three digits wide: page 0 shows "001".
		assertEquals(String.format("%03d", page + 1),
				((TextView) viewer.findViewById(R.id.TextViewMessage)).getText().toString());
	}

	private static BasePageView currentPage(PdfViewer viewer) {
		return jReaderFactory.getInstance(viewer).getVerticalPageSwitcherController().getCurrentPage();
	}

	/** The page view is a layer holding a TwoDScrollView around the ZoomingLayout. */
	private static ZoomingLayout zoomingLayout(PdfViewer viewer, BasePageView page) {
		// The first child of the page's view is the layer; the path mirrors the nesting described
		// above.
		ViewGroup layer = (ViewGroup) ((ViewGroup) page.getView(viewer)).getChildAt(0);
		return (ZoomingLayout) ((ViewGroup) layer.getChildAt(0)).getChildAt(0);
	}

	private static ImageView background(PdfViewer viewer) {
		return (ImageView) zoomingLayout(viewer, currentPage(viewer)).getChildAt(0);
	}

	private static Bitmap bitmap(ImageView view) {
		// Returns null for a missing or non-bitmap drawable and for a recycled bitmap, so waits
		// keep polling instead of reading freed pixels.
		if (!(view.getDrawable() instanceof BitmapDrawable))
			return null;
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return bitmap == null || bitmap.isRecycled() ? null : bitmap;
	}

	/** One finger dragged 200 px to the left and lifted. */
	private static void swipeLeft(View view) {
		// Every event shares one timestamp; x runs 250 → 150 → 50 while touch keeps y at 100.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 250));
		view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, 150));
		view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, 50));
		view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_UP, 50));
	}

	/** Two fingers from distance `from` apart to `to` apart, then one lifted. */
	private static void pinch(View view, float from, float to) {
		long t = SystemClock.uptimeMillis();
		// Pointer 0 stays at x 100 while pointer 1 starts at 100 + from and moves to 100 + to;
		// e.g. pinch(zoom, 50, 150) moves it from 150 to 250.
		view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 100));
		// POINTER_DOWN carries the pointer index in its shifted bits; index 1 is the second
		// finger.
		view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100 + from));
		view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, 100, 100 + to));
		// Only the second finger is lifted, so the gesture ends with pointer 0 still down and no
		// ACTION_UP.
		view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100 + to));
	}

	/**
	 * Builds an event with one pointer per x value, with ids 0, 1, and so on, all at y 100; the
	 * down time equals the event time.
	 */
	public static MotionEvent touch(long time, int action, float... xs) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 100;
		}
		// After the coordinates come meta state 0, button state 0, x and y precision 1, device 0,
		// edge flags 0, source 0 and flags 0.
		return MotionEvent.obtain(time, time, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/**
	 * Up to 200 rounds of 100 ms looper time plus 50 ms real sleep, about 10 s of wall time,
	 * before failing; the real sleep lets background threads progress.
	 */
	private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean())
				return;
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what);
	}

	/**
	 * A library folder: library.plist and three issues. Covers "1.1" (a1 Articles, n1 News) and
	 * "1.2" (b1 Articles); no issue PDF is there yet.
	 */
	private static File library(int type) throws IOException {
		// The folder name carries the type, so library(1) and library(3) differ, while repeating a
		// type rewrites the same files.
		File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "library" + type);
		File documents = new File(root, "documents");
		documents.mkdirs();
		write(new File(root, "library.plist"), "<key>title</key><string>Test library</string>"
				+ "<key>libraryType</key><integer>" + type + "</integer>"
				+ "<key>downloadBaseURL</key><string>http://127.0.0.1:18085/</string>");
		issue(documents, "a1", "Volume one", "Articles", 1, 1);
		issue(documents, "n1", "Volume one news", "News", 1, 2);
		issue(documents, "b1", "Volume two", "Articles", 2, 3);
		return root;
	}

	private static void issue(File documents, String uid, String title, String description, int issue, int sortOrder)
			throws IOException {
		// blurb is empty, and downloadSize 12.5 is what the confirm dialog shows as "(12.5 Kb)".
		write(new File(documents, uid + ".plist"), "<key>uniqueid</key><string>" + uid + "</string>"
				+ "<key>title</key><string>" + title + "</string><key>blurb</key><string></string>"
				+ "<key>date</key><date>2020-03-01T00:00:00Z</date>"
				+ "<key>description</key><string>" + description + "</string>"
				+ "<key>volume</key><integer>1</integer><key>issue</key><integer>" + issue + "</integer>"
				+ "<key>sortOrder</key><integer>" + sortOrder + "</integer>"
				+ "<key>downloadSize</key><real>12.5</real>");
	}

	private static void write(File file, String dict) throws IOException {
		FileWriter out = new FileWriter(file);
		// Wraps each entry list in one dict inside a plist with a UTF-8 declaration, which the
		// no-encoding test later edits.
		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><dict>" + dict + "</dict></plist>\n");
		out.close();
	}

	/** Three 200x300 pages, filled red, green and blue. */
	private static void makePdf(File file) throws IOException {
		PDDocument document = new PDDocument();
		for (int color : PAGE_COLORS) {
			PDPage page = new PDPage(new PDRectangle(200, 300));
			document.addPage(page);
			PDPageContentStream content = new PDPageContentStream(document, page);
			// PDFBox takes colour components from 0 to 1, so each 0–255 channel is divided by 255.
			content.setNonStrokingColor(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f);
			// The rectangle covers the whole 200x300 page, so the centre pixel carries the page
			// colour.
			content.addRect(0, 0, 200, 300);
			content.fill();
			content.close();
		}
		document.save(file);
		document.close();
	}
}
