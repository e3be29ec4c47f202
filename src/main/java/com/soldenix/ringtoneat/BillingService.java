package com.soldenix.ringtoneat;

import android.content.Context;

// SKELETON: filled by the in-app purchase work.
public class BillingService {
	public class RequestPurchase {
	}
	public class RestoreTransactions {
	}
	public void setContext(Context context) {
	}
	public boolean checkBillingSupported() {
		return false;
	}
	public boolean requestPurchase(String productId, String developerPayload) {
		return false;
	}
	public boolean restoreTransactions() {
		return false;
	}
	public void unbind() {
	}
}
