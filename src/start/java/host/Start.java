package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches the app's activity under Robolectric as a phone would, runs the steps given
 * in -Dsteps (separated by ';': click:TEXT, item:TEXT, type:TEXT, menu:TEXT, back), prints the page
 * shown and its visible texts after each, and writes target/start.png.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	private Activity mActivity;

	@Test
	public void start() throws Exception {
		Phone.setUp(RuntimeEnvironment.getApplication());
		Phone.pairPeer();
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
			else if (step.equals("back")) mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			else throw new IllegalArgumentException("unknown step " + step);
			settle();
			show(step);
		}
		View root = mActivity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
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
		if (ShadowToast.getLatestToast() != null) System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
	}

	private String page() {
		android.widget.ViewFlipper flipper = mActivity.findViewById(com.soldenix.ringtoneatlib.R.id.flipper);
		return flipper.getCurrentView().getClass().getSimpleName();
	}

	private static void collect(View v, StringBuilder texts) {
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.append(" [").append(((TextView) v).getText()).append(']');
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
		}
	}
}
