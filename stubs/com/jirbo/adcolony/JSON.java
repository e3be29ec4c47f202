// Stand-in for the AdColony video-ad SDK, which is not served: just what AdColonyVideoAd calls.
package com.jirbo.adcolony;

import java.util.ArrayList;

class JSON {
	static class JSObject {
		final ArrayList<Object> items = new ArrayList<Object>();

		int count() { return items.size(); }
		Object get(int i) { return items.get(i); }
	}
}
