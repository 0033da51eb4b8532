package direct.web.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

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
		Intent intent = new Intent().putExtra("url", "http://127.0.0.1:1/first.html");
		ActivityController<WebComponentActivity> controller = Robolectric
				.buildActivity(WebComponentActivity.class, intent).setup();
		WebComponentActivity activity = controller.get();
		WebView web = (WebView) activity.findViewById(R.id.WebView_Component);
		assertEquals("http://127.0.0.1:1/first.html", shadowOf(web).getLastLoadedUrl());
		assertFalse(activity.findViewById(R.id.ImageButtonWeb_back).isEnabled());

		// The page's own link: the renderer's history gets both pages.
		shadowOf(web).pushEntryToHistory("http://127.0.0.1:1/first.html");
		shadowOf(web).pushEntryToHistory("http://127.0.0.1:1/second.html");
		activity.redrow();
		assertTrue(activity.findViewById(R.id.ImageButtonWeb_back).isEnabled());
		activity.findViewById(R.id.ImageButtonWeb_back).performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertTrue(activity.findViewById(R.id.ImageButtonWeb_next).isEnabled());

		activity.findViewById(R.id.ImageButtonWeb_close).performClick();
		assertTrue(activity.isFinishing());
	}
}
