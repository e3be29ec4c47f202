package com.soldenix.ringtoneat;

import android.app.Activity;
import android.os.Handler;

// Receives the market's answers; ResponseHandler runs each callback on the observer's handler.
public abstract class PurchaseObserver {
	private final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler) {
		mHandler = handler;
	}
	public abstract void onBillingSupported(boolean supported);
	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload);
	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode);
	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode);

	void post(Runnable r) {
		mHandler.post(r);
	}
}
