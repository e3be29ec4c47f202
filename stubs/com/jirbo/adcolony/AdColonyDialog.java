// Stand-in for the AdColony video-ad SDK, which is not served: just what AdColonyVideoAd calls.
package com.jirbo.adcolony;

public class AdColonyDialog {
	static final int pre_popup = 0;
	static final int maxed_out = 1;

	AdColonyDialog(String text, int type, AdColonyVideoAd ad) {
	}
}
