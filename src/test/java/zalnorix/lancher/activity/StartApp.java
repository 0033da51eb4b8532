/*
 * Brings up local catalog and update HTTP servers on the ports of the debug URLs, starts the app
 * through LancherTabActivityTest's helpers, and saves one drawn frame of the launcher window as a
 * PNG. The servers start before the app so its first requests find them listening, and the finally
 * block stops the app and both servers even when startup or drawing fails.
 */
package zalnorix.lancher.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import catalog.CatalogServer;
import netupdate.UpdateServer;

import zalnorix.activity.CatalogTest;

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
		// Created so the update server has a directory even when the updates property is not
		// given.
		File updates = new File(System.getProperty("updates", "target/start/updates"));
		updates.mkdirs();
		// Only the port is taken from the debug URL; the data file defaults to
		// target/start/catalog.json.
		CatalogServer catalog = new CatalogServer(new URL(CatalogTest.debugUrl("catalog")).getPort(),
				new File(System.getProperty("catalog.data", "target/start/catalog.json")));
		UpdateServer update = new UpdateServer(new URL(CatalogTest.debugUrl("update")).getPort(), updates);
		catalog.start();
		update.start();
		try {
			LancherTabActivity lancher = LancherTabActivityTest.startApp();
			// Another half second for the app's threads and looper to settle before the capture.
			LancherTabActivityTest.idle(500);
			View screen = lancher.getWindow().getDecorView();
			// The bitmap takes the decor view's laid-out size; the NATIVE graphics mode on the
			// class is what makes draw produce real pixels.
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
}
