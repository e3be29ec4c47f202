package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Environment;
import android.provider.MediaStore;

import com.soldenix.ringtoneatlib.soundfile.CheapSoundFile;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import phone.MediaStoreProvider;

/**
 * The host's part: what the phone itself gives the app and Robolectric lacks, set up before the
 * app's activity starts. Used by the start and by the tests.
 */
public final class Phone {
	private Phone() {
	}

	public static void setUp(Application app) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		// The phone's decoder: a file plays for the length its MP3 frames give; others fail.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			try {
				CheapSoundFile sound = CheapSoundFile.create(
						ReflectionHelpers.getField(source, "dataSource"), null);
				if (sound == null) return null;
				return new ShadowMediaPlayer.MediaInfo((int) (1000L * sound.getNumFrames()
						* sound.getSamplesPerFrame() / sound.getSampleRate()), 0);
			} catch (Exception e) {
				return null;
			}
		});
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}
}
