package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;

import com.soldenix.ringtoneatlib.R;
import com.soldenix.ringtoneatlib.soundfile.CheapSoundFile;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

import phone.ContactsProvider;
import phone.ManualServer;
import phone.MarketBillingService;
import phone.MediaStoreProvider;

/**
 * The host's part: what the phone itself gives the app and Robolectric lacks, set up before the
 * app's activity starts. Used by the start and by the tests.
 */
public final class Phone {
	/** The manual server; a test that stops it sets this to null, and the next setUp starts it. */
	public static ManualServer manualServer;

	private Phone() {
	}

	public static void setUp(Application app) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(MarketBillingService.BIND).setPackage(MarketBillingService.PACKAGE),
				new ComponentName(app, MarketBillingService.class),
				Robolectric.setupService(MarketBillingService.class).onBind(null));
		if (manualServer == null) {
			manualServer = ManualServer.start(Uri.parse(app.getString(R.string.manual_server)).getPort(),
					new File("stubs/manual"));
		}
		// The phone's decoder: a file plays for the length its MP3 frames give; others fail.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			try {
				long ms = duration(ReflectionHelpers.getField(source, "dataSource"));
				return ms < 0 ? null : new ShadowMediaPlayer.MediaInfo((int) ms, 0);
			} catch (Exception e) {
				return null;
			}
		});
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	/** A file's length in ms as its MP3 frames give it, or -1 when it holds none. */
	static long duration(String path) throws Exception {
		CheapSoundFile sound = CheapSoundFile.create(path, null);
		return sound == null ? -1 : 1000L * sound.getNumFrames() * sound.getSamplesPerFrame() / sound.getSampleRate();
	}

	/** A device that offers object transfer, as Bluetooth would find it. */
	public static BluetoothDevice peer(String address, String name) {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setName(name);
		shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
				ClassParameter.from(int.class, BluetoothClass.Service.OBJECT_TRANSFER | BluetoothClass.Device.PHONE_SMART)));
		return device;
	}

	/** The start's phone is paired with one peer; returns the socket that connects to it. */
	public static BluetoothSocket pairPeer() {
		BluetoothDevice device = peer("00:11:22:33:44:55", "Peer phone");
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
		// Robolectric's RFCOMM socket names no remote device; the phone's names the peer.
		BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
		ReflectionHelpers.setField(socket, "mDevice", device);
		ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", socket);
		return socket;
	}

	/**
	 * The other phone's share page accepts a connection from device, joined to the phone's socket
	 * out: the air carries each side's output to the other's input.
	 */
	public static void join(BluetoothSocket out, View sharePage, BluetoothDevice device) {
		BluetoothServerSocket server = ReflectionHelpers.getField(ReflectionHelpers.getField(
				ReflectionHelpers.getField(sharePage, "mManager"), "mServerThread"), "mmServerSocket");
		BluetoothSocket in = ((ShadowBluetoothServerSocket) Shadow.extract(server)).deviceConnected(device);
		carry(shadowOf(out).getOutputStreamSink(), shadowOf(in).getInputStreamFeeder());
		carry(shadowOf(in).getOutputStreamSink(), shadowOf(out).getInputStreamFeeder());
	}

	private static void carry(InputStream from, OutputStream to) {
		Thread air = new Thread(() -> {
			byte[] b = new byte[1024];
			while (true) {
				try {
					int n = from.read(b);
					if (n > 0) to.write(b, 0, n);
					to.flush();
				} catch (IOException e) {
					// the thread that wrote last has ended; another writes later
					try {
						Thread.sleep(20);
					} catch (InterruptedException stop) {
						return;
					}
				}
			}
		});
		air.setDaemon(true);
		air.start();
	}
}
