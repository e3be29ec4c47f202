// Stand-in for the AdColony video-ad SDK, which is not served: just what AdColonyVideoAd calls.
package com.jirbo.adcolony;

public interface AdColonyVideoListener {
	void onAdColonyVideoFinished();
}
