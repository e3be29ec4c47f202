package com.soldenix.ringtoneat;

import android.content.Context;
import android.database.Cursor;

// SKELETON: filled by the in-app purchase work.
public class PurchaseDatabase {
	public PurchaseDatabase(Context context) {
	}
	public Cursor queryAllPurchasedItems() {
		return null;
	}
	public void close() {
	}
}
