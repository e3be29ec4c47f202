/*
 * Tests ringtone sharing over Bluetooth between two share pages built in one process, one sending
 * and one receiving, joined through a paired socket from Phone. offer() runs a transfer up to the
 * point where both sides show their alert. The tests then accept, cancel or make the write fail on
 * the receiver, and check the store, toasts and dialogs. Two more tests check the packet reader on
 * a stream split across reads and the filter on discovered devices. until() advances the main
 * looper by 20 ms and sleeps 20 ms per try, for up to 300 tries, then asserts.
 */
package com.soldenix.ringtoneatlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	private final byte[] mRing = new byte[2500]; // not a multiple of 1024

	private static void until(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	private static SharePage sharePage() {
		Main main = Robolectric.buildActivity(com.soldenix.ringtoneat.Android.class).setup().get();
		// APP.PAGE_SHARE serves as the menu item id; after the click, the flipper's current view
		// is the share page.
		shadowOf(main).clickMenuItem(APP.PAGE_SHARE);
		return (SharePage) ((ViewFlipper) main.findViewById(R.id.flipper)).getCurrentView();
	}

	// The sender connects to its paired peer, the receiver, and sends it the header of its
	// ringtone; returns the sender's ShareAlert and the receiver's.
	private Dialog[] offer() throws Exception {
		Phone.setUp(RuntimeEnvironment.getApplication());
		BluetoothSocket out = Phone.pairPeer();
		// Seed 1 gives the same bytes on every run; the received copy is compared with mRing.
		new Random(1).nextBytes(mRing);
		File file = new File(Environment.getExternalStorageDirectory(), "bell.mp3");
		Files.write(file.toPath(), mRing);
		ContentValues v = new ContentValues();
		v.put(MediaStore.MediaColumns.DATA, file.getPath());
		v.put(MediaStore.MediaColumns.TITLE, "Bell");
		v.put(MediaStore.Audio.Media.IS_RINGTONE, 1);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);

		// Two separate activities, each with its own share page and its own mManager.
		SharePage sender = sharePage(), receiver = sharePage();
		BTManager peer = ReflectionHelpers.getField(receiver, "mManager");
		Phone.join(out, receiver, Phone.peer("00:11:22:33:44:66", "Sender"));

		ListView devices = sender.findViewById(R.id.bt_list);
		// Tapping the sender's first listed device starts the connection. The wait then needs one
		// ringtone row and one connected device on each side.
		devices.performItemClick(null, 0, 0);
		ListView rings = sender.findViewById(R.id.ring_list);
		BTManager mine = ReflectionHelpers.getField(sender, "mManager");
		until(() -> rings.getCount() == 1 && peer.getConnectedDeviceCount() == 1 && mine.getConnectedDeviceCount() == 1);
		// The row view is built from the adapter instead of taken from the list's children; its
		// menu button opens the sender's dialog.
		rings.getAdapter().getView(0, null, rings).findViewById(R.id.menu_btn).performClick();
		Dialog send = ShadowDialog.getLatestDialog();
		until(() -> send.findViewById(R.id.title) != null); // laid out, a device chosen
		send.findViewById(R.id.send_btn).performClick();
		// Once the newest dialog is no longer send, it is the receiver's alert.
		until(() -> ShadowDialog.getLatestDialog() != send);
		return new Dialog[] { send, ShadowDialog.getLatestDialog() };
	}

	@Test
	public void savedRingtoneIsTheSentFile() throws Exception {
		Dialog[] d = offer();
		assertEquals("Bell", ((TextView) d[1].findViewById(R.id.title)).getText().toString());
		d[1].findViewById(R.id.send_btn).performClick();
		// The one-element array lets the polling lambda hand the found path out, since captured
		// locals must be effectively final.
		String[] path = new String[1];
		until(() -> {
			Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String[] { "_data" }, "is_ringtone=1 AND is_alarm=0 AND _data LIKE ?", new String[] { "%/media/audio/ringtones/Bell.mp3" }, null);
			path[0] = c.moveToFirst() ? c.getString(0) : null;
			c.close();
			return path[0] != null;
		});
		assertArrayEquals(mRing, Files.readAllBytes(new File(path[0]).toPath()));
		// After a completed transfer, both alerts are closed.
		assertTrue(!d[0].isShowing() && !d[1].isShowing());
	}

	@Test
	public void receiverCancelIsRefusedOnSender() throws Exception {
		Dialog[] d = offer();
		d[1].findViewById(R.id.cancel_btn).performClick();
		// A cancel on the receiver reaches the sender, whose alert closes with the refuse_transfer
		// toast.
		until(() -> !d[0].isShowing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.refuse_transfer), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void receiverWithNoFileToWriteToRefuses() throws Exception {
		Dialog[] d = offer();
		// a folder takes the ringtone's name
		new File(Environment.getExternalStorageDirectory(), "media/audio/ringtones/Bell.mp3").mkdirs();
		d[1].findViewById(R.id.send_btn).performClick();
		until(() -> !d[0].isShowing());
		assertFalse(d[1].isShowing());
		// The receiver shows file_write_error first, and the refusal then closes the sender's
		// alert, so refuse_transfer is the latest toast.
		assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.file_write_error)));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.refuse_transfer), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void packetsSplitAndJoinedAcrossReads() throws Exception {
		List<Bundle> got = new ArrayList<>();
		// Collects the Bundle from each message the reader posts; each Bundle holds the packet's
		// type and data.
		Handler h = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message m) {
				got.add((Bundle) m.obj);
			}
		};
		// A bare shadow socket, whose input is fed by hand through the shadow's feeder stream.
		BluetoothSocket s = Shadow.newInstanceOf(BluetoothSocket.class);
		new BTTransferThread(s, new BTManager(h, BluetoothAdapter.getDefaultAdapter())).start();
		byte[] big = new byte[1500];
		new Random(2).nextBytes(big);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(Packet.PACKET(Packet.PT_SEND_REQUEST, "a|b"));
		o.write(Packet.PACKET(Packet.PT_DATA, big));
		o.write(Packet.PACKET(Packet.PT_RESPONSE_OK, "ok"));
		byte[] all = o.toByteArray();
		OutputStream feed = shadowOf(s).getInputStreamFeeder();
		feed.write(all, 0, 3); // inside the first header
		feed.flush();
		// Waits until the reader has taken the 3 bytes, so the rest arrives in a later read.
		until(() -> s.getInputStream().available() == 0);
		// more than the pipe holds: the last packet comes in one read with the tail of the one before
		feed.write(all, 3, all.length - 3);
		feed.flush();
		// Three packets in order: the request, 1500 random data bytes and the OK response.
		until(() -> got.size() == 3);
		assertEquals("a|b", new String(got.get(0).getByteArray("data")));
		assertArrayEquals(big, got.get(1).getByteArray("data"));
		assertEquals(Packet.PT_RESPONSE_OK, got.get(2).getInt("type"));
		assertEquals("ok", new String(got.get(2).getByteArray("data")));
	}

	@Test
	public void foundDeviceWithoutObjectTransferIsNotListed() throws Exception {
		Phone.setUp(RuntimeEnvironment.getApplication());
		SharePage page = sharePage();
		BluetoothDevice headset = ShadowBluetoothDevice.newInstance("00:11:22:33:44:77");
		// The headset's class has the audio service and a hands-free device type, and it must not
		// be listed.
		shadowOf(headset).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
				ClassParameter.from(int.class, BluetoothClass.Service.AUDIO | BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE)));
		for (BluetoothDevice d : new BluetoothDevice[] { headset, Phone.peer("00:11:22:33:44:88", "Other phone") }) {
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
		}
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = page.findViewById(R.id.bt_list);
		// Only the phone made by Phone.peer is listed.
		assertEquals(1, list.getCount());
		assertEquals("Other phone", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title)).getText().toString());
	}
}
