package com.soldenix.ringtoneat;

// SKELETON: filled by the in-app purchase work.
public class ResponseHandler {
	public static synchronized void register(PurchaseObserver observer) {
	}
	public static synchronized void unregister(PurchaseObserver observer) {
	}
}
