// Stand-in for the AdColony video-ad SDK, which is not served: just what AdColonyVideoAd calls.
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;

public class AdColony {
	static boolean ads_disabled;
	static boolean vc_post_popup;
	static Handler on_vc_success_handler;
	static Activity current_activity;
	static AdManager ad_manager = new AdManager();

	/** The activity that shows the videos. */
	public static void configure(Activity activity) {
		current_activity = activity;
	}

	static Activity activity() {
		return current_activity;
	}

	public static AdManager adManager() {
		return ad_manager;
	}
}
