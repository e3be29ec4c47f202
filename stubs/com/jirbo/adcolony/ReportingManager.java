// Stand-in for the AdColony video-ad SDK, which is not served: just what AdColonyVideoAd calls.
package com.jirbo.adcolony;

class ReportingManager {
	static void logVideoRequest(AdColonyVideoAd ad) {
	}

	static void logVideoStart(AdColonyVideoAd ad) {
	}

	static void submitTrackingURL(String url) {
	}
}
