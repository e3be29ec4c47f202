package com.soldenix.ringtoneat;

public class Consts {
	// The market's order of codes and states: a message's arg1 is the ordinal.
	public enum PurchaseState { PURCHASED, CANCELED, REFUNDED }
	public enum ResponseCode { RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE, RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR }

	// The market's billing service: its package, its action and its messages (Message.what), both ways.
	public static final String MARKET_PACKAGE = "com.android.vending";
	public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	public static final int CHECK_BILLING_SUPPORTED = 1, REQUEST_PURCHASE = 2, RESTORE_TRANSACTIONS = 3, PURCHASE_STATE_CHANGED = 4;
}
