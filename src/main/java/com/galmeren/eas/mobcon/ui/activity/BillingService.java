package com.galmeren.eas.mobcon.ui.activity;

import android.content.Context;

import java.util.ArrayList;

import billing.AppStore;

/**
 * The screens' link to the app store: whether billing is supported, purchase requests and the
 * restore of earlier orders. Answers go to the observer set in BillingManager; an order counts only
 * as far as PurchaseVerifier verifies it, and is then kept by BillingRequest.
 */
public class BillingService {
	private Context context;

	public void setContext(final Context context) {
		this.context = context;
	}

	/** Same as setContext. */
	public void bind(final Context context) {
		setContext(context);
	}

	public void unbind() {
		context = null;
	}

	/**
	 * Asks the store whether items of the type ("inapp" or "subs") can be bought. The observer gets
	 * the answer as well.
	 */
	public boolean checkBillingSupported(final String itemType) {
		final boolean supported = context != null && AppStore.isBillingSupported(itemType);
		BillingManager.onCheckBillingSupported(supported, itemType);
		return supported;
	}

	/** Same as checkBillingSupported. */
	public boolean isSupported(final String itemType) {
		return checkBillingSupported(itemType);
	}

	/**
	 * Sends a purchase request; false when the store cannot take it. The store's answer goes to the
	 * observer, and after a completed purchase the orders are read again.
	 */
	public boolean requestPurchase(final String productId, final String itemType) {
		if (context == null || !AppStore.isBillingSupported(itemType))
			return false;
		final boolean bought = AppStore.purchase(productId, itemType);
		BillingManager.onPurchaseResponse(bought ? BillingResult.RESULT_OK : BillingResult.RESULT_USER_CANCELED);
		if (bought)
			readOrders();
		return true;
	}

	/** Same as requestPurchase. */
	public boolean launchPurchase(final String productId, final String itemType) {
		return requestPurchase(productId, itemType);
	}

	/** Same as requestPurchase: true when the request was sent, not when the item is owned. */
	public boolean isPurchased(final String productId, final String itemType) {
		return requestPurchase(productId, itemType);
	}

	/** Reads the user's earlier orders from the store into the purchase store. */
	public void restoreTransactions() {
		if (context == null)
			return;
		readOrders();
		BillingManager.onRestoreResponse(BillingResult.RESULT_OK);
	}

	/** Same as restoreTransactions. */
	public void initializeDatabase() {
		restoreTransactions();
	}

	/** Each order the verifier accepts goes to the purchase store and then to the observer. */
	private void readOrders() {
		final String[] info = AppStore.getPurchaseInformation(PurchaseVerifier.generateNonce());
		final ArrayList orders = PurchaseVerifier.verifyPurchases(info[0], info[1]);
		if (orders == null)
			return;
		for (final Object item : orders) {
			final PurchaseRecord order = (PurchaseRecord) item;
			BillingManager.verifyPurchaseAsync(context, order.purchaseState, order.productId, order.orderId,
					order.purchaseTime, order.developerPayload);
		}
	}
}
