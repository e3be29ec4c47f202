package com.soldenix.ringtoneat;

// SKELETON: filled by the in-app purchase work.
public class Consts {
	public enum PurchaseState { PURCHASED, CANCELED, REFUNDED }
	public enum ResponseCode { RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE, RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR }
}
