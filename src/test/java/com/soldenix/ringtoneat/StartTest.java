/*
 * Drives the start activity under Robolectric and checks which page shows by reading the view
 * flipper's displayed child. It covers the start page with its four buttons and sized banner, the
 * ad view's load URL and click popup, and the trip from each button to its page and back. Each
 * test builds a fresh activity through start(), which passes the application to Phone.setUp first.
 */
package com.soldenix.ringtoneat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ViewFlipper;

import com.obvarel.libzc.AdView;
import com.soldenix.ringtoneatlib.APP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import host.Phone;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private Android start() throws Exception {
		Phone.setUp(RuntimeEnvironment.getApplication());
		return Robolectric.buildActivity(Android.class).setup().get();
	}

	/**
	 * getDisplayedChild gives the child's index, which is the value the APP.PAGE_ constants are
	 * compared with.
	 */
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
		// The banner's layout height must equal the banner48 dimension converted to pixels for the
		// test screen's density.
		assertEquals(a.getResources().getDimensionPixelSize(R.dimen.banner48), banner.getLayoutParams().height);
		assertTrue(a.findViewById(R.id.obvarel_adview) instanceof AdView);
	}

	@Test
	public void bannerSendsAnyKnownPlaceAndShowsAClickedLink() throws Exception {
		AdView ad = start().findViewById(R.id.obvarel_adview);
		ad.loadAd("app", "dev", -33.5, -70.25, null);
		// The coordinates are written with six decimals, so -33.5 and -70.25 must appear as
		// -33.500000 and -70.250000 between ampersands.
		assertTrue(shadowOf(ad).getLastLoadedUrl().contains("&geocode=-33.500000,-70.250000&"));
		// Simulates a tap in the ad by handing a link to its WebViewClient; the popup's content
		// must be a WebView that has loaded that same link.
		shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, "http://v.ads.example/click");
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		WebView link = (WebView) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://v.ads.example/click", shadowOf(link).getLastLoadedUrl());
	}

	@Test
	public void eachButtonReachesItsPageAndBackReturns() throws Exception {
		Android a = start();
		int[][] pages = { { R.id.make_btn, APP.PAGE_SELECT }, { R.id.mgr_btn, APP.PAGE_MANAGER }, { R.id.help_btn, APP.PAGE_HELP } };
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		for (int[] p : pages) {
			a.findViewById(p[0]).performClick();
			// The page change from the click lands only after the main looper runs its posted
			// work.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(p[1], page(a));
			a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			assertEquals(APP.PAGE_FIRST, page(a));
		}
		// A Back press on the start page itself finishes the activity instead of flipping.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(a.isFinishing());
	}
}
