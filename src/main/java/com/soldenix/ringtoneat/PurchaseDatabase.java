package com.soldenix.ringtoneat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// The bought items, one row per product id (_id).
public class PurchaseDatabase {
	private static final String TABLE = "purchased";
	private final SQLiteOpenHelper mHelper;

	public PurchaseDatabase(Context context) {
		mHelper = new SQLiteOpenHelper(context, "purchase.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (_id TEXT PRIMARY KEY)");
			}
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public Cursor queryAllPurchasedItems() {
		return mHelper.getReadableDatabase().query(TABLE, null, null, null, null, null, null);
	}

	/**
	 * Keeps the item if it is PURCHASED, drops it otherwise; returns how many of it are owned.
	 */
	int updatePurchase(String productId, Consts.PurchaseState state) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		if (state != Consts.PurchaseState.PURCHASED) {
			db.delete(TABLE, "_id=?", new String[] { productId });
			return 0;
		}
		ContentValues values = new ContentValues();
		values.put("_id", productId);
		db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
		return 1;
	}

	public void close() {
		mHelper.close();
	}
}
