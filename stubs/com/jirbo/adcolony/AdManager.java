// Stand-in for the AdColony video-ad SDK, which is not served: just what AdColonyVideoAd calls.
package com.jirbo.adcolony;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds only the zones that callers add to the public list; startRefresh does nothing, chooseVideo
 * gives a zone's first video, and updateCurInterval always gives true.
 */
public class AdManager {
	/** The zones that the ad server offered; none until one is added. */
	public final ArrayList<VideoZoneInfo> zones = new ArrayList<VideoZoneInfo>();

	VideoZoneInfo findVideoZoneInfo() {
		return zones.isEmpty() ? null : zones.get(0);
	}

	VideoZoneInfo findVideoZoneInfo(String zone_id) {
		for (VideoZoneInfo zone : zones) {
			if (zone.zone_id.equals(zone_id)) return zone;
		}
		return null;
	}

	boolean isVideoAvailable() {
		for (VideoZoneInfo zone : zones) {
			if (zone.chooseVideo() != null && zone.chooseVideo().isReady()) return true;
		}
		return false;
	}

	void startRefresh() {
	}

	public static class VideoZoneInfo {
		final String zone_id;
		final ArrayList<VideoInfo> videos = new ArrayList<VideoInfo>();
		int plays;
		String vc_name = "";
		int vc_amount;
		int vc_plays;
		int vc_playcap;

		public VideoZoneInfo(String zone_id, VideoInfo... videos) {
			this.zone_id = zone_id;
			for (VideoInfo video : videos) this.videos.add(video);
		}

		String zone() { return zone_id; }
		String vcRewardName() { return vc_name; }
		int vcRewardAmount() { return vc_amount; }
		boolean V4VCAvailable() { return vc_amount > 0 && vc_plays < vc_playcap; }
		int getCurVCPlays() { return vc_plays; }
		int vcPlaycap() { return vc_playcap; }
		VideoInfo chooseVideo() { return videos.isEmpty() ? null : videos.get(0); }
		boolean updateCurInterval() { return true; }
		int getCurPlays() { return plays; }
		void setCurPlays(int plays) { this.plays = plays; }
		void awardVirtualCurrency() { vc_plays++; }
	}

	public static class VideoInfo {
		final boolean ready;
		HashMap<String, JSON.JSObject> properties = new HashMap<String, JSON.JSObject>();

		public VideoInfo(boolean ready) {
			this.ready = ready;
		}

		boolean isReady() { return ready; }
	}
}
