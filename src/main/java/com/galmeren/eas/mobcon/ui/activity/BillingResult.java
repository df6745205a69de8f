package com.galmeren.eas.mobcon.ui.activity;

/**
 * Answer of the app store to a purchase or restore request.
 */
public enum BillingResult {
	RESULT_OK,
	RESULT_USER_CANCELED
}
