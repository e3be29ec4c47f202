package com.soldenix.ringtoneat;

import android.content.Context;

// Hands the market's answers to the registered observer; records purchase states first.
public class ResponseHandler {
	private static PurchaseObserver sObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sObserver = observer;
	}
	public static synchronized void unregister(PurchaseObserver observer) {
		if (sObserver == observer) sObserver = null;
	}

	static synchronized void checkBillingSupportedResponse(boolean supported) {
		PurchaseObserver o = sObserver;
		if (o != null) o.post(() -> o.onBillingSupported(supported));
	}

	static synchronized void responseCodeReceived(BillingService.RequestPurchase request, Consts.ResponseCode code) {
		PurchaseObserver o = sObserver;
		if (o != null) o.post(() -> o.onRequestPurchaseResponse(request, code));
	}

	static synchronized void responseCodeReceived(BillingService.RestoreTransactions request, Consts.ResponseCode code) {
		PurchaseObserver o = sObserver;
		if (o != null) o.post(() -> o.onRestoreTransactionsResponse(request, code));
	}

	static synchronized void purchaseResponse(Context context, Consts.PurchaseState state, String itemId,
			long purchaseTime, String developerPayload) {
		PurchaseDatabase db = new PurchaseDatabase(context);
		int quantity = db.updatePurchase(itemId, state);
		db.close();
		PurchaseObserver o = sObserver;
		if (o != null) o.post(() -> o.onPurchaseStateChange(state, itemId, quantity, purchaseTime, developerPayload));
	}
}
