package com.soldenix.ringtoneat;

import android.app.Activity;
import android.os.Handler;

// SKELETON: filled by the in-app purchase work.
public abstract class PurchaseObserver {
	public PurchaseObserver(Activity activity, Handler handler) {
	}
	public abstract void onBillingSupported(boolean supported);
	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload);
	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode);
	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode);
}
