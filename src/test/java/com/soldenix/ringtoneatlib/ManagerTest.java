/*
 * Exercises the manager page, which lists the media store's MP3 ringtones, alarms and
 * notifications in three sections, and the contact picker it can open. Each test calls start() to
 * set up Phone and the resolver, inserts rows with save(), then opens the page with openManager.
 * openManager builds the activity only once and reuses it, so a test can go back to the start page
 * and return. Row buttons are pressed on a list's first child, and confirmations go through the
 * latest dialog's positive button. Player state is read from the page's private mPlayer through
 * reflection.
 */
package com.soldenix.ringtoneatlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore.Audio.Media;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.soldenix.ringtoneat.Android;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import host.Phone;

@RunWith(RobolectricTestRunner.class)
public class ManagerTest {
	private Android mMain;
	private ManagerPage mPage;
	private ContentResolver mResolver;

	// A file of 40 silent MPEG-1 Layer III frames (128 kbit/s, 44100 Hz) and its media-store row.
	private Uri save(String name, String kind) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), name);
		// 40 frames of 417 bytes, 16680 bytes in all. Each starts with 0xFF 0xFB 0x90 and is zero
		// after that, so no frame sets the padding bit.
		byte[] mp3 = new byte[417 * 40];
		for (int i = 0; i < mp3.length; i += 417) {
			mp3[i] = (byte) 0xFF; mp3[i + 1] = (byte) 0xFB; mp3[i + 2] = (byte) 0x90;
		}
		try (FileOutputStream out = new FileOutputStream(f)) { out.write(mp3); }
		ContentValues v = new ContentValues();
		v.put(Media.DATA, f.getPath());
		v.put(Media.TITLE, name);
		v.put(Media.MIME_TYPE, "audio/mpeg");
		// kind is a flag column such as IS_RINGTONE, set to 1 so the row belongs to that section.
		v.put(kind, 1);
		return mResolver.insert(Media.EXTERNAL_CONTENT_URI, v);
	}

	private void start() throws Exception {
		Phone.setUp(RuntimeEnvironment.getApplication());
		mResolver = RuntimeEnvironment.getApplication().getContentResolver();
	}

	private static void settle(BooleanSupplier done) throws Exception {
		// Up to 100 tries of 20 ms. It does not assert; it returns, then sleeps and idles once
		// more so the last posted results reach the lists.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Opens Manager from the start page and waits until it lists that many rows.
	private ManagerPage openManager(int rows) throws Exception {
		// Only the first call builds the activity; later calls click mgr_btn again on the same
		// one.
		if (mMain == null) mMain = Robolectric.buildActivity(Android.class).setup().get();
		// The page is taken by its flipper index before the click, so the wait below can read its
		// lists.
		mPage = (ManagerPage) ((ViewFlipper) mMain.findViewById(R.id.flipper)).getChildAt(APP.PAGE_MANAGER);
		mMain.findViewById(R.id.mgr_btn).performClick();
		// With rows 0, the wait is for the no_list view; otherwise it is for the three lists'
		// counts to add up to rows.
		settle(() -> rows == 0 ? shown(R.id.no_list) : list(R.id.ring_list).getCount()
				+ list(R.id.alarm_list).getCount() + list(R.id.noti_list).getCount() == rows);
		return mPage;
	}

	private ListView list(int id) {
		return (ListView) mPage.findViewById(id);
	}

	private boolean shown(int id) {
		return mPage.findViewById(id).isShown();
	}

	private void press(int list, int button) {
		list(list).getChildAt(0).findViewById(button).performClick();
	}

	private void back() {
		mMain.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private void yes() {
		// android.R.id.button1 is the dialog's positive button.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsEachKindInItsSectionAndNoListWhenAllAreEmpty() throws Exception {
		start();
		openManager(0);
		// With an empty store, none of the three section headers is shown.
		assertFalse(shown(R.id.ring) || shown(R.id.alarm) || shown(R.id.noti));
		back();
		save("ring.mp3", Media.IS_RINGTONE);
		save("ring.ogg", Media.IS_RINGTONE); // not an MP3: left out
		save("alarm.mp3", Media.IS_ALARM);
		save("note.mp3", Media.IS_NOTIFICATION);
		// Three rows, one per section, because the .ogg is left out.
		openManager(3);
		assertEquals(1, list(R.id.ring_list).getCount());
		assertEquals(1, list(R.id.alarm_list).getCount());
		assertTrue(shown(R.id.ring) && shown(R.id.alarm) && shown(R.id.noti));
		assertFalse(shown(R.id.no_list));
	}

	@Test
	public void playPausesResumesAndStopsOnLeavingOrACall() throws Exception {
		start();
		save("ring.mp3", Media.IS_RINGTONE);
		MediaPlayer player = ReflectionHelpers.getField(openManager(1), "mPlayer");
		// As on a phone, a player call in the wrong state puts the player in its error state.
		shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		press(R.id.ring_list, R.id.play_btn);
		assertTrue(player.isPlaying());
		// The same button toggles: the first press plays, the second pauses and the third resumes.
		press(R.id.ring_list, R.id.play_btn);
		assertFalse(player.isPlaying());
		press(R.id.ring_list, R.id.play_btn);
		assertTrue(player.isPlaying());
		TelephonyManager phone = (TelephonyManager) mMain.getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing call stops playback; once the call is idle, the button starts it again.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(player.isPlaying());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		press(R.id.ring_list, R.id.play_btn);
		assertTrue(player.isPlaying());
		// Leaving the page stops playback, and reopening it in the same activity plays again.
		back();
		assertFalse(player.isPlaying());
		openManager(1);
		press(R.id.ring_list, R.id.play_btn);
		assertTrue(player.isPlaying());
	}

	@Test
	public void afterAFileFailsToPlayTheOneBeforePlaysAgain() throws Exception {
		start();
		save("ring.mp3", Media.IS_RINGTONE);
		save("bad.mp3", Media.IS_RINGTONE);
		// bad.mp3 keeps its store row, but its file now holds text.
		Files.write(new File(Environment.getExternalStorageDirectory(), "bad.mp3").toPath(), "not an mp3".getBytes());
		MediaPlayer player = ReflectionHelpers.getField(openManager(2), "mPlayer");
		shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// the newest row first
		View ring = list(R.id.ring_list).getChildAt(1).findViewById(R.id.play_btn);
		ring.performClick();
		assertTrue(player.isPlaying());
		// The first child is bad.mp3, the newest row. It fails with play_fail, and the older row
		// must still play after that failure.
		press(R.id.ring_list, R.id.play_btn);
		assertEquals(mMain.getString(R.string.play_fail), ShadowToast.getTextOfLatestToast());
		ring.performClick();
		assertTrue(player.isPlaying());
	}

	@Test
	public void ringtoneMenuMakesDefaultOrGoesToContactsAndNotificationMenuMakesDefault() throws Exception {
		start();
		Uri ring = save("ring.mp3", Media.IS_RINGTONE);
		Uri note = save("note.mp3", Media.IS_NOTIFICATION);
		openManager(2);
		press(R.id.ring_list, R.id.menu_btn);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(mMain.getString(R.string.alert_title_change), shadowOf(dialog).getTitle());
		dialog.findViewById(R.id.button_make_default).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// Make default sets the system ringtone to this row's URI and closes the dialog.
		assertEquals(ring, RingtoneManager.getActualDefaultRingtoneUri(mMain, RingtoneManager.TYPE_RINGTONE));
		assertEquals(mMain.getString(R.string.default_ringtone_success_message), ShadowToast.getTextOfLatestToast());
		press(R.id.ring_list, R.id.menu_btn);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_choose_contact).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult started = shadowOf(mMain).getNextStartedActivityForResult();
		assertEquals(ChooseContactActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(ring, started.intent.getData());
		// The picker is started for a result, with the ringtone's URI as data and request code 2.
		assertEquals(2, started.requestCode);
		press(R.id.noti_list, R.id.menu_btn);
		// The notification menu asks a yes/no question; confirming makes the row the default
		// notification.
		yes();
		assertEquals(note, RingtoneManager.getActualDefaultRingtoneUri(mMain, RingtoneManager.TYPE_NOTIFICATION));
	}

	@Test
	public void choosingAContactNarrowedByNameSetsItsRingtone() throws Exception {
		start();
		ContentValues v = new ContentValues();
		v.put(Contacts.DISPLAY_NAME, "Ann");
		v.put(Contacts.STARRED, 1);
		mResolver.insert(Contacts.CONTENT_URI, v);
		v = new ContentValues();
		v.put(Contacts.DISPLAY_NAME, "Bob");
		v.put(Contacts.CUSTOM_RINGTONE, "content://media/external/audio/media/9");
		Uri bob = mResolver.insert(Contacts.CONTENT_URI, v);
		Uri ring = Uri.parse("content://media/external/audio/media/1");
		ChooseContactActivity a = Robolectric.buildActivity(ChooseContactActivity.class,
				new Intent().setData(ring)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView contacts = a.getListView();
		// Both contacts are listed; Bob's own ringtone, media/9, is what the pick replaces.
		assertEquals(2, contacts.getChildCount());
		// Ann is starred, Bob has his own ringtone.
		assertEquals(View.VISIBLE, contacts.getChildAt(0).findViewById(R.id.row_starred).getVisibility());
		assertEquals(View.INVISIBLE, contacts.getChildAt(0).findViewById(R.id.row_ringtone).getVisibility());
		assertEquals(View.INVISIBLE, contacts.getChildAt(1).findViewById(R.id.row_starred).getVisibility());
		assertEquals(View.VISIBLE, contacts.getChildAt(1).findViewById(R.id.row_ringtone).getVisibility());
		((EditText) a.findViewById(R.id.search_filter)).setText("bo");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, contacts.getChildCount());
		// Picking Bob writes ring's URI string into his CUSTOM_RINGTONE, shows
		// success_contact_ringtone and finishes the picker.
		shadowOf(contacts).performItemClick(0);
		Cursor c = mResolver.query(bob, new String[] { Contacts.CUSTOM_RINGTONE }, null, null, null);
		c.moveToFirst();
		assertEquals(ring.toString(), c.getString(0));
		c.close();
		assertEquals(a.getString(R.string.success_contact_ringtone), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void deleteRemovesFileStoreRowAndListRowButNothingWithoutStorage() throws Exception {
		start();
		Uri ring = save("ring.mp3", Media.IS_RINGTONE);
		File file = new File(Environment.getExternalStorageDirectory(), "ring.mp3");
		openManager(1);
		// With storage unmounted, the delete must fail with file_delete_error and change nothing:
		// the file, store row and list row all stay.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		press(R.id.ring_list, R.id.delete_btn);
		yes();
		assertEquals(mMain.getString(R.string.file_delete_error), ShadowToast.getTextOfLatestToast());
		assertTrue(file.exists());
		assertEquals(1, list(R.id.ring_list).getCount());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		press(R.id.ring_list, R.id.delete_btn);
		yes();
		assertFalse(file.exists());
		// After a delete with storage mounted, querying the row's URI gives no rows. With the only
		// section empty, its header hides and no_list shows.
		Cursor c = mResolver.query(ring, null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
		assertEquals(0, list(R.id.ring_list).getCount());
		assertFalse(shown(R.id.ring));
		assertTrue(shown(R.id.no_list));
	}
}
