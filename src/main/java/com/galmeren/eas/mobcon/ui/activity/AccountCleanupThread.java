package com.galmeren.eas.mobcon.ui.activity;

import com.galmeren.eas.account.AccountManager;

/**
 * Deletes the account being set up, then finishes the activity started
 * with request code 33.
 */

final class AccountCleanupThread extends Thread {
	final AccountSettingsHandler handler;

	AccountCleanupThread(final AccountSettingsHandler handler) {
		this.handler = handler;
	}

	/**
	 * Executed when the Thread starts
	 */
	@Override
	public final void run() {
		// Any failure to delete is ignored, so request 33 is always finished afterwards.
		try {

			AccountManager.getInstance().deleteAccount(UserSelection.appContext,
					handler.activity.account2.getEmail());

		} catch (final Exception ignore) {

		}
		handler.activity.finishActivity(33);
	}
}
