/*
 * Walks the ringtone maker through picking a track on the select page, marking a span on the
 * waveform, playing it, setting the volume and saving it as music, alarm, notification or
 * ringtone. The tests then read the media store and the saved files. Synthetic MP3 data with known
 * frame offsets is written to external storage and registered with seed(), so saved bytes can be
 * compared exactly. setUp builds a fresh activity for each test, and until() polls the main looper
 * with sleeps until the list or the loaded track appears.
 */
package com.soldenix.ringtoneatlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.soldenix.ringtoneat.Android;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import host.Phone;

@RunWith(RobolectricTestRunner.class)
public class MakeTest {
	private Activity mActivity;

	@Before
	public void setUp() throws Exception {
		Phone.setUp(RuntimeEnvironment.getApplication());
		mActivity = Robolectric.buildActivity(Android.class).setup().get();
	}

	// An ID3v2 tag of 20 bytes that starts like a frame, then n MPEG-1 Layer III frames (128 kbit/s,
	// 44100 Hz: 417 bytes, odd ones padded) each filled with its index.
	private static byte[] mp3(int n) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Version 3.0, no flags and a syncsafe size of 20, so the tag body takes bytes 10 to 29
		// and the first frame starts at byte 30.
		out.write(new byte[] { 'I', 'D', '3', 3, 0, 0, 0, 0, 0, 20 }, 0, 10);
		// The tag body opens with the frame-sync bytes 0xFF 0xFB; only a reader that skips the tag
		// by its declared size reaches the real first frame at byte 30.
		out.write(new byte[] { -1, (byte) 0xfb, (byte) 0xe0, 0 }, 0, 4);
		out.write(new byte[16], 0, 16);
		for (int i = 0; i < n; i++) {
			byte[] f = new byte[417 + i % 2];
			Arrays.fill(f, (byte) i);
			// Byte 2 is 0x90 for even frames and 0x92 for odd ones; 0x02 is the padding bit that
			// accounts for the extra byte.
			f[0] = -1; f[1] = (byte) 0xfb; f[2] = (byte) (0x90 | i % 2 << 1); f[3] = 0;
			out.write(f, 0, f.length);
		}
		return out.toByteArray();
	}

	private static int offset(int frame) {
		// Frame start: the 30-byte tag, plus 417 bytes per earlier frame, plus one padding byte
		// per earlier odd frame. Frame 10 gives 30 + 4170 + 5 = 4205, and frame 30 gives 30 +
		// 12510 + 15 = 12555.
		return 30 + 417 * frame + frame / 2;
	}

	private static File file(String name, byte[] data) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		return f;
	}

	private void seed(String title, String path) {
		ContentValues v = new ContentValues();
		v.put("title", title);
		v.put("_data", path);
		// 1044 ms matches the 40-frame file that openMake uses.
		v.put("duration", 1044);
		v.put("album_id", 1);
		v.put("is_music", 1);
		mActivity.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
	}

	private static void until(BooleanSupplier done) throws Exception {
		// Up to 200 tries of 20 ms, about 4 seconds. The final assert fails the test if done never
		// holds.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	private String text(int id) {
		return ((TextView) mActivity.findViewById(id)).getText().toString();
	}

	private View page() {
		return ((android.widget.ViewFlipper) mActivity.findViewById(R.id.flipper)).getCurrentView();
	}

	private ListView openSelect() throws Exception {
		mActivity.findViewById(R.id.make_btn).performClick();
		ListView list = mActivity.findViewById(R.id.track_list);
		until(() -> list.getChildCount() > 0);
		return list;
	}

	// x in the frame layout shared with the wave.
	private static void drag(View v, float x) {
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			// Events use the marker's own coordinates, so its left edge is subtracted from x; y
			// stays at 5.
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x - v.getLeft(), 5, 0));
		}
	}

	private byte[] openMake() throws Exception {
		byte[] data = mp3(40);
		seed("My Song", file("song.mp3", data).getPath());
		ListView list = openSelect();
		list.performItemClick(list.getChildAt(0), 0, 0);
		// 40 frames of 1152 samples at 44100 Hz
		until(() -> text(R.id.end_text).equals("End 1.04 sec"));
		return data;
	}

	// type: the spinner's music, alarm, notification or ringtone
	private void save(int type) {
		mActivity.findViewById(R.id.save_btn).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		((Spinner) dlg.findViewById(R.id.ringtone_type)).setSelection(type);
		dlg.findViewById(R.id.save).performClick();
	}

	@Test
	public void searchNarrowsTheList() throws Exception {
		seed("Love", "/sdcard/love.mp3");
		seed("Rain", "/sdcard/rain.mp3");
		seed("Ogg", "/sdcard/love.ogg");
		ListView list = openSelect();
		// Three rows are seeded but only two are listed, because the .ogg row is left out.
		assertEquals(2, list.getAdapter().getCount());
		((TextView) mActivity.findViewById(R.id.search_filter)).setText("love");
		// The filter applies without idling; of the two listed rows, only Love matches love.
		assertEquals(1, list.getAdapter().getCount());
		((TextView) mActivity.findViewById(R.id.search_filter)).setText("snow");
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(mActivity.getString(R.string.no_search), text(R.id.no_list));
	}

	@Test
	public void backBeforeTheListLoadsThenTheListAgain() throws Exception {
		seed("Love", "/sdcard/love.mp3");
		mActivity.findViewById(R.id.make_btn).performClick();
		mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back pressed before the looper loads the list still returns to the start page, and
		// opening the list again still lists the row.
		assertTrue(page() instanceof FirstView);
		assertEquals(1, openSelect().getAdapter().getCount());
	}

	// At full volume every bar is lit; the bottom one keeps a quarter of the width.
	@Test
	public void volumeBarsNarrowToAQuarterOfTheWidth() throws Exception {
		VolumeView v = mActivity.findViewById(R.id.volume);
		int lit = mActivity.getResources().getColor(R.drawable.waveform_selected);
		for (int max : new int[] { 2, 7 }) {
			v.setMaxVolume(max);
			v.setVolume(max);
			v.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(140, View.MeasureSpec.EXACTLY));
			Bitmap bm = Bitmap.createBitmap(200, 140, Bitmap.Config.ARGB_8888);
			v.draw(new Canvas(bm));
			int bottom = 0;
			// Scans upward from the bottom pixel row and stops at the first row with any lit
			// pixel; that row's lit count must be at least 50, a quarter of 200.
			for (int y = 139; y >= 0 && bottom == 0; y--) {
				for (int x = 0; x < 200; x++) if (bm.getPixel(x, y) == lit) bottom++;
			}
			assertTrue(max + " bars: " + bottom, bottom >= 50);
		}
	}

	@Test
	public void notAnMp3FailsBackToTheList() throws Exception {
		seed("Text", file("text.mp3", "not an mp3 at all".getBytes()).getPath());
		ListView list = openSelect();
		list.performItemClick(list.getChildAt(0), 0, 0);
		// A file that does not parse sends the maker back to the select page with the fail_cheap
		// toast.
		until(() -> page() instanceof SelectPage && ShadowToast.getLatestToast() != null);
		assertEquals(mActivity.getString(R.string.fail_cheap), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void makeRingtoneFromAPickedMp3() throws Exception {
		byte[] data = openMake();
		assertEquals("My Song", text(R.id.title));

		// The whole sound spans the wave's width: frames 10 to 30.
		int width = mActivity.findViewById(R.id.wv).getWidth();
		drag(mActivity.findViewById(R.id.startmarker), width / 4 + 1);
		drag(mActivity.findViewById(R.id.endmarker), width * 3 / 4 + 1);
		// 10 frames × 1152 / 44100 = 0.261 s for the start, and 20 frames give 23040 / 44100 =
		// 0.522 s of length.
		assertEquals("Start 0.26 sec", text(R.id.start_text));
		assertEquals("0.52 sec", text(R.id.length_text));

		mActivity.findViewById(R.id.play_btn).performClick();
		assertEquals("Stop", text(R.id.play_btn));
		// The 0.52 s clip ends within 600 ms of looper time, so the button reads Play again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals("Play", text(R.id.play_btn));

		AudioManager am = (AudioManager) mActivity.getSystemService(Activity.AUDIO_SERVICE);
		View volume = mActivity.findViewById(R.id.volume);
		// A touch at the top of the volume bar, y = 0, sets the music stream to its maximum.
		volume.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 0, 0));
		assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), am.getStreamVolume(AudioManager.STREAM_MUSIC));

		// 3 picks ringtone. The store row must keep the title, have a duration of 522 ms and use a
		// file name without the space in My Song.
		save(3);
		assertTrue(ShadowDialog.getLatestDialog() instanceof AfterSaveActionDialog);
		Cursor c = mActivity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { "_data", "title", "duration" }, "is_ringtone=1", null, null);
		assertTrue(c.moveToFirst());
		assertEquals("My Song", c.getString(1));
		assertEquals(522, c.getInt(2));
		File saved = new File(c.getString(0));
		c.close();
		assertEquals(new File(Environment.getExternalStorageDirectory(), "media/audio/ringtones/MySong.mp3"), saved);
		// The file must hold exactly frames 10 to 29, bytes 4205 to 12554, with no ID3 tag.
		assertArrayEquals(Arrays.copyOfRange(data, offset(10), offset(30)), Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void saveOtherTypesAndWriteError() throws Exception {
		openMake();
		new File(Environment.getExternalStorageDirectory(), "media/audio").mkdirs();
		// A plain file sits where the alarms folder would go, so saving as alarm (1) must fail
		// with file_write_error.
		file("media/audio/alarms", new byte[0]);
		save(1);
		assertEquals(mActivity.getString(R.string.file_write_error), ShadowToast.getTextOfLatestToast());

		save(0);
		assertEquals(mActivity.getString(R.string.save_success_message), ShadowToast.getTextOfLatestToast());
		// A second music save must not overwrite the first; it gets the numbered name MySong1.mp3.
		save(0);
		save(2);
		assertEquals(mActivity.getString(R.string.set_default_notification),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		Cursor c = mActivity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { "_data", "is_music", "is_notification" }, "artist=?",
				new String[] { mActivity.getString(R.string.artist_name) }, "_id");
		File dir = new File(Environment.getExternalStorageDirectory(), "media/audio");
		// Each row reads as path, is_music and is_notification, in _id order; the failed alarm
		// save left no row, which isLast checks.
		for (String row : new String[] { "music/MySong.mp3 1 0", "music/MySong1.mp3 1 0", "notifications/MySong.mp3 0 1" }) {
			assertTrue(c.moveToNext());
			assertEquals(dir + "/" + row, c.getString(0) + " " + c.getInt(1) + " " + c.getInt(2));
		}
		assertTrue(c.isLast());
		c.close();
	}
}
