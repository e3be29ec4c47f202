package com.soldenix.ringtoneat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ViewFlipper;

import com.obvarel.libzc.AdView;
import com.soldenix.ringtoneatlib.APP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Phone;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private Android start() throws Exception {
		Phone.setUp(RuntimeEnvironment.getApplication());
		return Robolectric.buildActivity(Android.class).setup().get();
	}

	private static int page(Android a) {
		return ((ViewFlipper) a.findViewById(R.id.flipper)).getDisplayedChild();
	}

	@Test
	public void startsOnStartPageWithButtonsAndBanner() throws Exception {
		Android a = start();
		assertEquals(APP.PAGE_FIRST, page(a));
		for (int id : new int[] { R.id.make_btn, R.id.mgr_btn, R.id.help_btn, R.id.inapp_btn }) {
			assertTrue(a.findViewById(id).isShown());
		}
		View banner = a.findViewById(R.id.banner);
		assertEquals(a.getResources().getDimensionPixelSize(R.dimen.banner48), banner.getLayoutParams().height);
		assertTrue(a.findViewById(R.id.obvarel_adview) instanceof AdView);
	}

	@Test
	public void eachButtonReachesItsPageAndBackReturns() throws Exception {
		Android a = start();
		int[][] pages = { { R.id.make_btn, APP.PAGE_SELECT }, { R.id.mgr_btn, APP.PAGE_MANAGER }, { R.id.help_btn, APP.PAGE_HELP } };
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		for (int[] p : pages) {
			a.findViewById(p[0]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(p[1], page(a));
			a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			assertEquals(APP.PAGE_FIRST, page(a));
		}
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(a.isFinishing());
	}
}
