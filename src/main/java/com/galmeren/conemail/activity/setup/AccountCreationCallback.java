/*
 * Handles the result of an AccountManager request made for an AccountSetupOptions screen. On
 * success it posts an AccountCreatedRunnable to the screen's handler, so onAccountCreated runs on
 * that handler's thread. On a cancel, I/O or authenticator failure it logs the cause and shows an
 * error dialog.
 */
package com.galmeren.conemail.activity.setup;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.os.Bundle;
import android.util.Log;

import com.galmeren.eas.mobcon.ui.activity.R;

import java.io.IOException;

final class AccountCreationCallback implements AccountManagerCallback<Bundle> {

	final AccountSetupOptions options;

	AccountCreationCallback(AccountSetupOptions options) {
		this.options = options;
	}

	@Override
	public final void run(AccountManagerFuture<Bundle> future) {
		try {
			Bundle bundle = future.getResult();
			bundle.keySet();
			options.handler.post(new AccountCreatedRunnable(this));
			// Returning here limits the error dialog below to the three caught failure paths.
			return;
		} catch (OperationCanceledException e) {
			Log.d("Email", "addAccount was canceled");
		} catch (IOException e) {
			Log.d("Email", "addAccount failed: " + e);
		} catch (AuthenticatorException e) {
			Log.d("Email", "addAccount failed: " + e);
		}
		AccountSetupOptions.showErrorDialog(options, new Object[]{R.string.system_account_create_failed});
	}
}
