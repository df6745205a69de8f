package com.galmeren.eas.mobcon.ui.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The purchase store on the device: every order the app store reported (table history, order id
 * as _id) and, per product, how many of its orders are purchased (table purchased, product id as
 * _id). Products without a purchased order are not listed.
 */
public final class BillingRequest {
	private final SQLiteDatabase db;

	public BillingRequest(final Context context) {
		db = context.openOrCreateDatabase("purchase.db", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS history (_id TEXT PRIMARY KEY, state INTEGER, productId TEXT,"
				+ " purchaseTime INTEGER, developerPayload TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS purchased (_id TEXT PRIMARY KEY, quantity INTEGER)");
	}

	/**
	 * Stores one order and returns how many purchased orders its product now has.
	 */
	public synchronized int send(final String orderId, final String productId, final PurchaseState state,
			final long purchaseTime, final String developerPayload) {
		final ContentValues values = new ContentValues();
		values.put("_id", orderId);
		values.put("state", state.ordinal());
		values.put("productId", productId);
		values.put("purchaseTime", purchaseTime);
		values.put("developerPayload", developerPayload);
		db.replace("history", null, values);
		final Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM history WHERE productId=? AND state=?",
				new String[] { productId, String.valueOf(PurchaseState.PURCHASED.ordinal()) });
		cursor.moveToFirst();
		final int quantity = cursor.getInt(0);
		cursor.close();
		if (quantity == 0) {
			db.delete("purchased", "_id=?", new String[] { productId });
		} else {
			values.clear();
			values.put("_id", productId);
			values.put("quantity", quantity);
			db.replace("purchased", null, values);
		}
		return quantity;
	}

	/** The owned products: column _id is the product id, quantity the number of orders. */
	public Cursor queryPurchases() {
		return db.query("purchased", new String[] { "_id", "quantity" }, null, null, null, null, null);
	}

	/** Same as queryPurchases. */
	public Cursor queryOwnedItems() {
		return queryPurchases();
	}

	/** Same as queryPurchases. */
	public Cursor queryPurchasedItems() {
		return queryPurchases();
	}

	public void close() {
		db.close();
	}

	/** Same as close. */
	public void cancel() {
		close();
	}
}
