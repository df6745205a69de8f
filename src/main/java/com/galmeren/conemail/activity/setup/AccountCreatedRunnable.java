/*
 * Runnable posted to a handler that calls onAccountCreated on the owning AccountSetupOptions
 * screen when run.
 */
package com.galmeren.conemail.activity.setup;

final class AccountCreatedRunnable implements Runnable {

	final AccountCreationCallback callback;

	AccountCreatedRunnable(AccountCreationCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void run() {
		callback.options.onAccountCreated();
	}
}
