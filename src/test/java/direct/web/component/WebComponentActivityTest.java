/*
 * Drives the in-app browser activity under Robolectric. The first test opens a page through the
 * "url" extra, fakes the renderer's history through the WebView shadow, and checks that the back,
 * next and close buttons follow that history. The second test starts a local HttpServer whose
 * handler holds its answer until the test signals that the link tap has returned. If the tap
 * handler fetched the page on the calling thread, the server would only answer after its
 * five-second timeout, and answeredLate would record that.
 */
package direct.web.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import zalnorix.medical.views.R;

@RunWith(RobolectricTestRunner.class)
public class WebComponentActivityTest {

	/** The in-app browser loads the page it is given, moves through history and closes. */
	@Test
	public void loadsThePageNavigatesAndCloses() {
		// The shadow WebView only records loaded URLs, so this loopback address never has to
		// answer.
		Intent intent = new Intent().putExtra("url", "http://127.0.0.1:1/first.html");
		ActivityController<WebComponentActivity> controller = Robolectric
				.buildActivity(WebComponentActivity.class, intent).setup();
		WebComponentActivity activity = controller.get();
		WebView web = (WebView) activity.findViewById(R.id.WebView_Component);
		assertEquals("http://127.0.0.1:1/first.html", shadowOf(web).getLastLoadedUrl());
		// The history is still empty, so back starts disabled.
		assertFalse(activity.findViewById(R.id.ImageButtonWeb_back).isEnabled());

		// The page's own link: the renderer's history gets both pages.
		shadowOf(web).pushEntryToHistory("http://127.0.0.1:1/first.html");
		shadowOf(web).pushEntryToHistory("http://127.0.0.1:1/second.html");
		// The buttons are read after redraw, so they reflect the two entries just pushed.
		activity.redraw();
		assertTrue(activity.findViewById(R.id.ImageButtonWeb_back).isEnabled());
		activity.findViewById(R.id.ImageButtonWeb_back).performClick();
		// Exactly one goBack reached the WebView, and after it a forward step is available.
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertTrue(activity.findViewById(R.id.ImageButtonWeb_next).isEnabled());

		activity.findViewById(R.id.ImageButtonWeb_close).performClick();
		assertTrue(activity.isFinishing());
	}

	/** A tapped link opens in the browser once its server answers, without the UI thread waiting on the network. */
	@Test
	public void aLinkOpensWithoutTheUiThreadWaitingForTheServer() throws Exception {
		final CountDownLatch tapped = new CountDownLatch(1);
		// An array lets the anonymous handler set a flag the test thread reads; true means the
		// latch timed out before the tap returned.
		final boolean[] answeredLate = new boolean[1];
		// Port 0 asks for any free port; the real port is read back when the link is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					// Holds the server thread up to 5 s for the tap to return, so a fetch made
					// inside shouldOverrideUrlLoading would be answered late.
					answeredLate[0] = !tapped.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				exchange.getResponseHeaders().set("Content-Type", "text/html");
				// A length of -1 sends headers with no body.
				exchange.sendResponseHeaders(200, -1);
				exchange.close();
			}
		});
		server.start();
		try {
			String link = "http://127.0.0.1:" + server.getAddress().getPort() + "/second.html";
			WebComponentActivity activity = Robolectric.buildActivity(WebComponentActivity.class,
					new Intent().putExtra("url", "http://127.0.0.1:1/first.html")).setup().get();
			WebView web = (WebView) activity.findViewById(R.id.WebView_Component);
			// True means the activity handles the link itself instead of letting the WebView
			// navigate.
			assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
			tapped.countDown();
			// Polls up to 500 times at 10 ms (about 5 s), draining the main looper each round so a
			// load posted back from a background fetch can run.
			for (int i = 0; i < 500 && !link.equals(shadowOf(web).getLastLoadedUrl()); i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(link, shadowOf(web).getLastLoadedUrl());
			assertFalse(answeredLate[0]);
		} finally {
			// A delay of 0 stops the server at once and frees the port, even when an assertion
			// above failed.
			server.stop(0);
		}
	}
}
