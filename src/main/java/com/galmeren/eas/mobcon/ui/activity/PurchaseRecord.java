/*
 * Holds one order's six values in public final fields that are set once by the constructor.
 * Nothing can change them afterwards, so every reader sees what the constructor was given.
 */
package com.galmeren.eas.mobcon.ui.activity;

/**
 * One order read from the store's purchase data by PurchaseVerifier.
 */
public final class PurchaseRecord {
	/**
	 * The store's state is already mapped to the enum, so readers compare constants rather than
	 * raw codes.
	 */
	public final PurchaseState purchaseState;
	public final String notificationId;
	public final String productId;
	public final String orderId;
	public final long purchaseTime;
	public final String developerPayload;

	public PurchaseRecord(final PurchaseState purchaseState, final String notificationId, final String productId,
			final String orderId, final long purchaseTime, final String developerPayload) {
		this.purchaseState = purchaseState;
		this.notificationId = notificationId;
		this.productId = productId;
		this.orderId = orderId;
		this.purchaseTime = purchaseTime;
		this.developerPayload = developerPayload;
	}
}
