// Stand-in for the AdColony video-ad SDK, which is not served: just what AdColonyVideoAd calls.
package com.jirbo.adcolony;

class AdColonyVideo {
	static AdColonyVideoAd video_ad;
	static boolean video_finished;
	static int video_seek_to_ms;
	static int video_width;
	static int video_height;
	static boolean is_replay;
}
