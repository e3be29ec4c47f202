/*
 * Tests the remove-ads purchase through the app's screen. Before each test, Phone.setUp installs
 * the stub billing service. Each test marks the item paid or refunded in MarketBillingService,
 * clicks the in-app button and checks, through assertPro, that the banner height, the button's
 * visibility and the title all agree. restart destroys the activity and starts a new one with the
 * app type reset, to check what the saved preferences bring back.
 */
package com.soldenix.ringtoneat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.soldenix.ringtoneatlib.APP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import host.Phone;
import phone.MarketBillingService;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	private static final String ITEM = "com.soldenix.ringtoneat.removead";
	private final Application mApp = RuntimeEnvironment.getApplication();
	private ActivityController<Android> mController;

	@Before
	public void setUp() throws Exception {
		Phone.setUp(mApp);
	}

	private Android start() {
		mController = Robolectric.buildActivity(Android.class).setup();
		// Runs the work posted to the main thread during setup before the test looks at the
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
		return mController.get();
	}

	// The next start runs in a new process, where APP.onCreate sets the app type again.
	private Android restart() {
		mController.pause().stop().destroy();
		APP.mAppType = mApp.getString(R.string.app_type);
		return start();
	}

	private static void clickInApp(Android a) {
		a.findViewById(R.id.inapp_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static SharedPreferences prefs(Android a) {
		return a.getPreferences(Android.MODE_PRIVATE);
	}

	private static void assertPro(Android a, boolean pro) {
		// Pro collapses the banner to height 0; free keeps it at the banner48 dimension.
		assertEquals(pro ? 0 : a.getResources().getDimensionPixelSize(R.dimen.banner48), a.findViewById(R.id.banner).getLayoutParams().height);
		assertEquals(!pro, a.findViewById(R.id.inapp_btn).isShown());
		assertEquals(pro ? "Ringtone Architect Pro" : "Ringtone Architect", ((TextView) a.findViewById(R.id.pro_title)).getText().toString());
	}

	@Test
	public void buyingPaidItemTurnsProAndStaysProAtNextStart() {
		Android a = start();
		MarketBillingService.markPaid(ITEM);
		clickInApp(a);
		assertPro(a, true);
		assertTrue(prefs(a).contains(ITEM));
		assertPro(restart(), true);
	}

	@Test
	public void unpaidBuysNothingAndRefundRestoresAds() {
		Android a = start();
		clickInApp(a);
		assertPro(a, false);
		assertFalse(prefs(a).contains(ITEM));
		MarketBillingService.markPaid(ITEM);
		clickInApp(a);
		// The idle lets whatever the refund posts to the main thread run before the checks.
		MarketBillingService.refund(ITEM);
		shadowOf(Looper.getMainLooper()).idle();
		assertPro(a, false);
		assertFalse(prefs(a).contains(ITEM));
		assertPro(restart(), false);
	}

	@Test
	public void firstStartRestoresPaidItemOnceAndWrongTokenStaysFree() throws Exception {
		MarketBillingService.markPaid(ITEM);
		Android a = start();
		assertPro(a, true);
		// The saved value is replaced with an encryption keyed by "android" over the MD5 of
		// "android_id". The item is still marked paid, yet the restarted app must show free.
		prefs(a).edit().putString(ITEM, aes.encrypt("android", MD5.md5hex("android_id"))).commit();
		assertPro(restart(), false);
	}

	@Test
	public void withoutMarketInAppToastsNotSupported() {
		// Binding to the billing action now fails, as on a phone without the market.
		shadowOf(mApp).declareActionUnbindable(MarketBillingService.BIND);
		Android a = start();
		clickInApp(a);
		assertEquals(a.getString(R.string.inapp_not_surport), ShadowToast.getTextOfLatestToast());
		assertPro(a, false);
	}
}
