/*
 * Checks that a video ad plays only when its zone's video is ready: an unready zone makes show
 * return false, calls the listener once and starts no activity, while a ready zone returns true
 * and starts the overlay activity. The zones are cleared first so only the ones this test adds are
 * found.
 */
package com.jirbo.adcolony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdColonyVideoAdTest {
	@Test
	public void showPlaysOnlyAReadyVideo() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdColony.configure(activity);
		AdColony.adManager().zones.clear();
		// A one-element array, so the lambda can count how often the listener runs.
		int[] finished = { 0 };
		AdColonyVideoListener listener = () -> finished[0]++;

		AdColony.adManager().zones.add(new AdManager.VideoZoneInfo("z1", new AdManager.VideoInfo(false)));
		assertFalse(new AdColonyVideoAd("z1").show(listener));
		assertEquals(1, finished[0]);
		assertNull(shadowOf(activity).getNextStartedActivity());

		AdColony.adManager().zones.add(new AdManager.VideoZoneInfo("z2", new AdManager.VideoInfo(true)));
		assertTrue(new AdColonyVideoAd("z2").show(listener));
		assertEquals(AdColonyOverlay.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// video_playing is static, so it is set back to false here rather than left for later
		// tests.
		AdColonyVideoAd.video_playing = false;
	}
}
