/*
 * Checks the Help page's manual image. On a visit the app fetches the image from the manual
 * server, saves it under the app's base directory and records its version under man_version in the
 * activity's preferences; when the server is down it shows the saved copy. Tests poll those
 * preferences while idling the main looper, then read a pixel of the shown image. A test may stop
 * the shared server and start its own on the same port.
 */
package com.soldenix.ringtoneatlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.soldenix.ringtoneat.Android;

import host.Phone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import phone.ManualServer;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();
	private APP mApp;
	private Main mMain;

	// A new visit: the app starts and Help is clicked.
	private void help() {
		mMain = Robolectric.buildActivity(Android.class).setup().get();
		mMain.findViewById(R.id.help_btn).performClick();
	}

	private int version() {
		// The default of 0 means no manual is recorded yet, so the waits below keep polling until
		// a fetch stores a version.
		return mMain.getPreferences(Activity.MODE_PRIVATE).getInt("man_version", 0);
	}

	/**
	 * Idles the main looper and sleeps 50 ms per try until done holds or the tries run out, then
	 * idles once more so work posted after the last check runs. It never fails by itself; the
	 * caller's asserts decide.
	 */
	private static void await(int tries, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	// The image the page shows, which must fill the screen's width.
	private Bitmap shown() {
		Bitmap bm = ((BitmapDrawable) ((ImageView) mMain.findViewById(R.id.manual)).getDrawable()).getBitmap();
		assertEquals(mMain.getResources().getDisplayMetrics().widthPixels, bm.getWidth());
		return bm;
	}

	private File saved(String name) {
		return new File(mApp.getBaseDirectory(), name);
	}

	private void stopShared() {
		Phone.manualServer.stop();
		Phone.manualServer = null;
	}

	@Test
	public void helpShowsManualThenSavedOneWhenServerDown() throws Exception {
		mApp = (APP) RuntimeEnvironment.getApplication();
		Phone.setUp(mApp);
		// The version is the file's modification time in whole seconds, the same unit write() uses
		// below.
		int ver = (int) (new File("stubs/manual/manual_en.png").lastModified() / 1000);
		help();
		await(100, () -> version() == ver);
		SharedPreferences p = mMain.getPreferences(Activity.MODE_PRIVATE);
		assertEquals(mMain.getString(R.string.manual_server) + "manual/manual_en.png", p.getString("man1_recv", ""));
		assertEquals(Color.BLUE, shown().getPixel(0, 0));
		assertTrue(saved("manual_en").isFile());

		stopShared();
		help();
		// With the server stopped, the saved copy is shown at once, without waiting.
		Bitmap bm = shown();
		assertEquals(Color.BLUE, bm.getPixel(0, 0));
		// Always runs all 20 tries, about a second, so a fetch has time to replace the image; the
		// very same Bitmap and version must remain.
		await(20, () -> false);
		assertSame(bm, shown());
		assertEquals(ver, version());
	}

	@Test
	public void newVersionOrDeletedFileIsFetchedAgain() throws Exception {
		mApp = (APP) RuntimeEnvironment.getApplication();
		Phone.setUp(mApp);
		stopShared();
		File img = mTmp.newFile("manual.png");
		write(img, Color.RED, 1000000000);
		// This server listens on the port of the manual_server URL and serves files from the
		// temporary folder.
		ManualServer server = ManualServer.start(Uri.parse(mApp.getString(R.string.manual_server)).getPort(), mTmp.getRoot());
		try {
			help();
			await(100, () -> version() == 1000000000);
			assertEquals(Color.RED, shown().getPixel(0, 0));

			write(img, Color.GREEN, 1000000010);
			help();
			await(100, () -> version() == 1000000010);
			assertEquals(Color.GREEN, shown().getPixel(0, 0));

			// The saved copy has no .png extension; deleting it forces a new fetch even though the
			// version is unchanged.
			assertTrue(saved("manual").delete());
			help();
			await(100, () -> saved("manual").isFile() && version() == 1000000010);
			assertEquals(Color.GREEN, shown().getPixel(0, 0));
		} finally {
			server.stop();
		}
	}

	private static void write(File f, int color, long seconds) throws Exception {
		Bitmap bm = Bitmap.createBitmap(4, 6, Bitmap.Config.ARGB_8888);
		bm.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(f)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// setLastModified takes milliseconds, so 1000000000 seconds becomes 1000000000000 ms.
		f.setLastModified(seconds * 1000);
	}
}
