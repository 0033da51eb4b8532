package zalnorix.lancher.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import catalog.CatalogServer;
import netupdate.UpdateServer;

/**
 * Starts the app as the host would: a device with a mounted card, the catalog and update stand-ins
 * of stubs/ listening where the active server of config.plist points, and the manifest's launcher
 * activity; it runs until LancherTabActivity shows and writes the screen to target/start.png. Not
 * part of the test suite (its name matches no test pattern); run it with
 * {@code mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}, optionally with
 * -Dcatalog.data=FILE (the catalog stand-in's data file) and -Dupdates=DIR (the update stand-in's
 * NAME.component.zip packages).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File updates = new File(System.getProperty("updates", "target/start/updates"));
		updates.mkdirs();
		CatalogServer catalog = new CatalogServer(debugPort("catalog"),
				new File(System.getProperty("catalog.data", "target/start/catalog.json")));
		UpdateServer update = new UpdateServer(debugPort("update"), updates);
		catalog.start();
		update.start();
		try {
			LancherTabActivity lancher = LancherTabActivityTest.startApp();
			LancherTabActivityTest.idle(500);
			View screen = lancher.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream("target/start.png");
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("LancherTabActivity shows; screen written to target/start.png");
		} finally {
			LancherTabActivityTest.stopApp();
			catalog.stop();
			update.stop();
		}
	}

	/** The port of the Debug server's catalog or update URL in the app's config.plist. */
	private static int debugPort(String key) throws Exception {
		InputStream in = RuntimeEnvironment.getApplication().getAssets().open("files/config.plist");
		String plist = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		Matcher m = Pattern.compile("<key>Debug</key>.*?<key>" + key + "</key>\\s*<string>([^<]+)</string>",
				Pattern.DOTALL).matcher(plist);
		m.find();
		return new URL(m.group(1)).getPort();
	}
}
