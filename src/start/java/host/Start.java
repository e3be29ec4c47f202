package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.soldenix.ringtoneat.Android;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.nio.file.StandardCopyOption;

/**
 * The start: launches the app's activity under Robolectric as a phone would, runs the steps given
 * in -Dsteps (separated by ';': click:TEXT, item:TEXT, type:TEXT, menu:TEXT, drag:IDNAME:DX,DY, back), prints the page
 * shown and its visible texts after each, and writes target/start.png. -Dmusic names MP3 files
 * (separated by ',') that the phone holds as music, -Dcontacts the names of its contacts.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	private Activity mActivity;
	private final ArrayDeque<Activity> mBehind = new ArrayDeque<Activity>();
	private final ArrayDeque<Intent> mRequests = new ArrayDeque<Intent>();
	private Object mLastToast;

	@Test
	public void start() throws Exception {
		Phone.setUp(RuntimeEnvironment.getApplication());
		Phone.pairPeer();
		for (String music : System.getProperty("music", "").split(",")) {
			if (!music.isEmpty()) addMusic(new File(music));
		}
		for (String name : System.getProperty("contacts", "").split(",")) {
			ContentValues contact = new ContentValues();
			contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
			if (!name.isEmpty()) RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, contact);
		}
		mActivity = Robolectric.buildActivity(Android.class).setup().get();
		settle();
		show("start");
		for (String step : System.getProperty("steps", "").split(";")) {
			if (step.isEmpty()) continue;
			String arg = step.substring(step.indexOf(':') + 1);
			if (step.startsWith("click:")) find(root(), arg).performClick();
			else if (step.startsWith("item:")) clickItem(find(root(), arg));
			else if (step.startsWith("type:")) ((EditText) find(root(), EditText.class)).setText(arg);
			else if (step.startsWith("menu:")) clickMenu(arg);
			else if (step.startsWith("drag:")) drag(arg.split(":")[0], arg.split(":")[1].split(","));
			else if (step.equals("back")) mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			else throw new IllegalArgumentException("unknown step " + step);
			settle();
			follow();
			show(step);
		}
		View root = mActivity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	// The phone's media scanner: the file goes to its music folder and into the media store.
	private static void addMusic(File file) throws Exception {
		File copy = new File(Environment.getExternalStorageDirectory(), "Music/" + file.getName());
		copy.getParentFile().mkdirs();
		Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.DATA, copy.getPath());
		values.put(MediaStore.Audio.Media.TITLE, file.getName().replaceFirst("\\.mp3$", ""));
		values.put(MediaStore.Audio.Media.ARTIST, "Unknown artist");
		values.put(MediaStore.Audio.Media.ALBUM, "Unknown album");
		ContentValues album = new ContentValues();
		album.put(MediaStore.Audio.Albums.ALBUM, "Unknown album");
		values.put(MediaStore.Audio.Media.ALBUM_ID, ContentUris.parseId(RuntimeEnvironment.getApplication()
				.getContentResolver().insert(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, album)));
		values.put(MediaStore.Audio.Media.DURATION, Phone.duration(copy.getPath()));
		values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
	}

	private static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	// An activity of the app that the current one started comes to the front; when it finishes,
	// its result goes back to the one before.
	@SuppressWarnings("unchecked")
	private void follow() throws Exception {
		ShadowActivity.IntentForResult next = shadowOf(mActivity).getNextStartedActivityForResult();
		if (next != null && next.intent.getComponent() != null
				&& next.intent.getComponent().getPackageName().equals(mActivity.getPackageName())) {
			mBehind.push(mActivity);
			mRequests.push(next.intent);
			mActivity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(
					next.intent.getComponent().getClassName()), next.intent).setup().get();
			settle();
		}
		if (mActivity.isFinishing() && !mBehind.isEmpty()) {
			ShadowActivity finished = shadowOf(mActivity);
			mActivity = mBehind.pop();
			shadowOf(mActivity).receiveResult(mRequests.pop(), finished.getResultCode(), finished.getResultIntent());
			settle();
		}
	}

	// The latest dialog while it shows, else the activity's window.
	private View root() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) return dialog.getWindow().getDecorView();
		return mActivity.getWindow().getDecorView();
	}

	private static View find(View v, Object what) {
		if (!v.isShown()) return null;
		if (what instanceof Class ? ((Class<?>) what).isInstance(v)
				: v instanceof TextView && what.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), what);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static void clickItem(View v) {
		View row = v;
		while (!(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	// A finger down on the middle of the view with that id name, moved by dx,dy, then up.
	private void drag(String idName, String[] by) {
		View v = root().findViewById(mActivity.getResources().getIdentifier(idName, "id", mActivity.getPackageName()));
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		x += Float.parseFloat(by[0]);
		y += Float.parseFloat(by[1]);
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y, 0));
	}

	private void clickMenu(String title) {
		RoboMenu menu = new RoboMenu(mActivity);
		mActivity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (title.equals(item.getTitle().toString())) mActivity.onOptionsItemSelected(item);
		}
	}

	private void show(String step) {
		StringBuilder texts = new StringBuilder();
		collect(root(), texts);
		System.out.println("[" + step + "] page: " + page() + (mActivity.isFinishing() ? " (app closed)" : ""));
		System.out.println("  texts:" + texts);
		if (ShadowToast.getLatestToast() != mLastToast) System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		mLastToast = ShadowToast.getLatestToast();
	}

	private String page() {
		android.widget.ViewFlipper flipper = mActivity.findViewById(com.soldenix.ringtoneatlib.R.id.flipper);
		return flipper == null ? mActivity.getClass().getSimpleName() : flipper.getCurrentView().getClass().getSimpleName();
	}

	private static void collect(View v, StringBuilder texts) {
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.append(" [").append(((TextView) v).getText()).append(']');
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
		}
	}
}
