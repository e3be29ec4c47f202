// Stand-in for the AdColony video-ad SDK, which is not served: just what AdColonyVideoAd calls.
package com.jirbo.adcolony;

import android.app.Activity;

/** The full-screen activity that would play the video. */
public class AdColonyOverlay extends Activity {
}
