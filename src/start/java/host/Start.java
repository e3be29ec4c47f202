package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothSocket;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenix.ringtoneat.Android;
import com.soldenix.ringtoneatlib.APP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.List;
import java.nio.file.StandardCopyOption;

/**
 * The start: launches the app's activity under Robolectric as a phone would, runs the steps given
 * in -Dsteps (separated by ';': click:TEXT, item:TEXT, type:TEXT, menu:TEXT, drag:IDNAME:DX,DY,
 * pinch:IDNAME:FACTOR, back), prints the page shown and its visible texts after each, and writes
 * target/start.png. -Dmusic names MP3 files (separated by ',') that the phone holds as music,
 * -Dcontacts the names of its contacts. The paired peer phone runs this same app from when this
 * phone connects to it; a step prefixed peer: acts on the peer's screen.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	// Per phone, this one [0] and the peer [1]: the activity in front, those behind it and the
	// requests that started them, and what was last printed of it.
	private final Activity[] mFront = new Activity[2];
	private final List<ArrayDeque<Activity>> mBehind = List.of(new ArrayDeque<Activity>(), new ArrayDeque<Activity>());
	private final List<ArrayDeque<Intent>> mRequests = List.of(new ArrayDeque<Intent>(), new ArrayDeque<Intent>());
	private final String[] mShown = new String[2];
	private Object mLastToast;

	@Test
	public void start() throws Exception {
		Phone.setUp(RuntimeEnvironment.getApplication());
		BluetoothSocket toPeer = Phone.pairPeer();
		for (String music : System.getProperty("music", "").split(",")) {
			if (!music.isEmpty()) addMusic(new File(music));
		}
		for (String name : System.getProperty("contacts", "").split(",")) {
			ContentValues contact = new ContentValues();
			contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
			if (!name.isEmpty()) RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, contact);
		}
		mFront[0] = Robolectric.buildActivity(Android.class).setup().get();
		settle();
		show("start", 0);
		for (String step : System.getProperty("steps", "").split(";")) {
			if (step.isEmpty()) continue;
			int p = step.startsWith("peer:") ? 1 : 0;
			if (p == 1 && mFront[1] == null) throw new IllegalStateException("no peer yet: connect to it first (item:Peer phone)");
			String act = step.substring(5 * p), arg = act.substring(act.indexOf(':') + 1);
			if (act.startsWith("click:")) find(root(p), arg).performClick();
			else if (act.startsWith("item:")) item(p, arg);
			else if (act.startsWith("type:")) ((EditText) find(root(p), EditText.class)).setText(arg);
			else if (act.startsWith("menu:")) clickMenu(mFront[p], arg);
			else if (act.startsWith("drag:")) drag(p, arg.split(":")[0], arg.split(":")[1].split(","));
			else if (act.startsWith("pinch:")) pinch(p, arg.split(":")[0], Float.parseFloat(arg.split(":")[1]));
			else if (act.equals("back")) {
				mFront[p].dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				mFront[p].dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			} else throw new IllegalArgumentException("unknown step " + step);
			settle();
			follow(p);
			if (mFront[1] == null && toPeer.isConnected()) joinPeer(toPeer);
			show(step, p);
		}
		View root = mFront[0].getWindow().getDecorView();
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
		// An image beside the file, with its name, is its album's art.
		File art = new File(file.getPath().replaceFirst("\\.mp3$", "") + ".png");
		if (art.exists()) {
			File artCopy = new File(copy.getParentFile(), art.getName());
			Files.copy(art.toPath(), artCopy.toPath(), StandardCopyOption.REPLACE_EXISTING);
			album.put(MediaStore.Audio.Albums.ALBUM_ART, artCopy.getPath());
		}
		values.put(MediaStore.Audio.Media.ALBUM_ID, ContentUris.parseId(RuntimeEnvironment.getApplication()
				.getContentResolver().insert(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, album)));
		values.put(MediaStore.Audio.Media.DURATION, Phone.duration(copy.getPath()));
		values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
	}

	// Until the phones' screens stay the same for 1.5 seconds (a transfer's progress may pause for
	// a second), for 30 seconds at most.
	private void settle() throws InterruptedException {
		String before = "";
		for (int i = 0, same = 0; i < 600 && same < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
			StringBuilder now = new StringBuilder();
			for (int p = 0; p < 2 && mFront[p] != null; p++) collect(root(p), now);
			same = now.toString().equals(before) ? same + 1 : 0;
			before = now.toString();
		}
	}

	// The peer phone: this same app, started when this phone connects to it. Its share page
	// listens and accepts the connection, and the air carries each phone's output to the other.
	private void joinPeer(BluetoothSocket toPeer) throws Exception {
		mFront[1] = Robolectric.buildActivity(Android.class).setup().get();
		shadowOf(mFront[1]).clickMenuItem(APP.PAGE_SHARE);
		settle();
		Phone.join(toPeer, ((android.widget.ViewFlipper) mFront[1].findViewById(com.soldenix.ringtoneatlib.R.id.flipper)).getCurrentView(),
				Phone.peer("00:11:22:33:44:66", "My phone"));
		settle();
	}

	// An activity of the app that the phone's front one started comes to the front; when it
	// finishes, its result goes back to the one before.
	@SuppressWarnings("unchecked")
	private void follow(int p) throws Exception {
		ShadowActivity.IntentForResult next = shadowOf(mFront[p]).getNextStartedActivityForResult();
		if (next != null && next.intent.getComponent() != null
				&& next.intent.getComponent().getPackageName().equals(mFront[p].getPackageName())) {
			mBehind.get(p).push(mFront[p]);
			mRequests.get(p).push(next.intent);
			mFront[p] = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(
					next.intent.getComponent().getClassName()), next.intent).setup().get();
			settle();
		}
		if (mFront[p].isFinishing() && !mBehind.get(p).isEmpty()) {
			ShadowActivity finished = shadowOf(mFront[p]);
			mFront[p] = mBehind.get(p).pop();
			shadowOf(mFront[p]).receiveResult(mRequests.get(p).pop(), finished.getResultCode(), finished.getResultIntent());
			settle();
		}
	}

	private static Activity owner(Context context) {
		while (!(context instanceof Activity) && context instanceof ContextWrapper) context = ((ContextWrapper) context).getBaseContext();
		return context instanceof Activity ? (Activity) context : null;
	}

	// The phone's latest dialog while it shows, else its front activity's window.
	private View root(int p) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			Dialog dialog = dialogs.get(i);
			if (dialog.isShowing() && owner(dialog.getContext()) == mFront[p]) return dialog.getWindow().getDecorView();
		}
		return mFront[p].getWindow().getDecorView();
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

	// The list row showing the text, else the entry showing it in the drop-down on screen: the
	// drop-down opens, then the entry is tapped.
	private void item(int p, String text) throws Exception {
		View row = find(root(p), text);
		if (row == null) {
			find(root(p), Spinner.class).performClick();
			settle();
			row = find(root(p), text);
		}
		clickItem(row);
	}

	private static void clickItem(View v) {
		View row = v;
		while (!(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	private View view(int p, String idName) {
		return root(p).findViewById(mFront[p].getResources().getIdentifier(idName, "id", mFront[p].getPackageName()));
	}

	// A finger down on the middle of the view with that id name, moved by dx,dy, then up.
	private void drag(int p, String idName, String[] by) {
		View v = view(p, idName);
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		x += Float.parseFloat(by[0]);
		y += Float.parseFloat(by[1]);
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y, 0));
	}

	// Two fingers on the middle of the view with that id name, moved apart (factor > 1) or
	// together until they are factor times as far apart as when the pinch began, then lifted.
	// They start far enough apart to end beyond the span below which a pinch stops.
	private void pinch(int p, String idName, float factor) {
		View v = view(p, idName);
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		float half = Math.max(v.getWidth() * 0.4f, ViewConfiguration.get(v.getContext()).getScaledMinimumScalingSpan() / factor);
		v.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 0, x, y, half, 1));
		v.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, x, y, half, 2));
		half += factor > 1 ? 20 : -20; // past the touch slop: the pinch begins
		for (int i = 0; i <= 10; i++) {
			v.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 20 + 10 * i, x, y, half * (float) Math.pow(factor, i / 10.0), 2));
		}
		half *= factor;
		v.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 130, x, y, half, 2));
		v.dispatchTouchEvent(fingers(MotionEvent.ACTION_UP, 140, x, y, half, 1));
	}

	// count fingers on a line through x,y, the first at x - half, the second at x + half.
	private static MotionEvent fingers(int action, long time, float x, float y, float half, int count) {
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = i == 0 ? x - half : x + half;
			at[i].y = y;
		}
		return MotionEvent.obtain(0, time, action, count, ids, at, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	private static void clickMenu(Activity activity, String title) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (title.equals(item.getTitle().toString())) activity.onOptionsItemSelected(item);
		}
	}

	// Prints the acting phone's page and visible texts, the other's when they changed, and a
	// toast with the phone that showed it.
	private void show(String step, int acting) {
		Toast toast = ShadowToast.getLatestToast();
		Activity toaster = toast == mLastToast ? null : owner(ReflectionHelpers.getField(toast, "mContext"));
		int toasted = toast == mLastToast ? -1 : mFront[1] != null && (toaster == mFront[1] || mBehind.get(1).contains(toaster)) ? 1 : 0;
		mLastToast = toast;
		System.out.println("[" + step + "]");
		for (int p = 0; p < 2 && mFront[p] != null; p++) {
			String who = p == 0 ? "  " : "  peer's ";
			StringBuilder texts = new StringBuilder();
			collect(root(p), texts);
			String shown = who + "page: " + page(mFront[p]) + (mFront[p].isFinishing() ? " (app closed)" : "") + "\n" + who + "texts:" + texts;
			if (p == acting || p == toasted || !shown.equals(mShown[p])) System.out.println(shown);
			if (p == toasted) System.out.println(who + "toast: " + ShadowToast.getTextOfLatestToast());
			mShown[p] = shown;
		}
	}

	private static String page(Activity activity) {
		android.widget.ViewFlipper flipper = activity.findViewById(com.soldenix.ringtoneatlib.R.id.flipper);
		return flipper == null ? activity.getClass().getSimpleName() : flipper.getCurrentView().getClass().getSimpleName();
	}

	private static void collect(View v, StringBuilder texts) {
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.append(" [").append(((TextView) v).getText()).append(']');
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
		}
	}
}
