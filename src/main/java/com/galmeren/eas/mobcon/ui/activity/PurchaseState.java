package com.galmeren.eas.mobcon.ui.activity;

/**
 * State of one order as the store reports it; the order of the constants is the store's code.
 */
public enum PurchaseState {
	PURCHASED,
	CANCELED,
	REFUNDED;

	/** Unknown codes count as CANCELED. */
	public static PurchaseState fromCode(final int code) {
		final PurchaseState[] states = values();
		return code < 0 || code >= states.length ? CANCELED : states[code];
	}
}
