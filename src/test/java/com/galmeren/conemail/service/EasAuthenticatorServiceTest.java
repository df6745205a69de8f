/*
 * Binds EasAuthenticatorService with the authenticator action, calls addAccount through the binder
 * interface that onBind returns and checks that the answer carries an intent for the UserSelection
 * screen.
 */
package com.galmeren.conemail.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.content.Intent;
import android.os.Bundle;

import com.galmeren.eas.mobcon.ui.activity.UserSelection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EasAuthenticatorServiceTest {

	/** The system binds the authenticator and asks it to add an account: it answers with the setup screen. */
	@Test
	public void addAccountAnswersWithTheSetupScreen() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
		final Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT);
		final IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
				Robolectric.buildService(EasAuthenticatorService.class, bind).create().get().onBind(bind));
		final Bundle[] answer = new Bundle[1];
		// The stub keeps only the result and ignores errors and continuations, so the read below
		// assumes onResult ran before addAccount returned; otherwise the array slot stays null.
		authenticator.addAccount(new IAccountAuthenticatorResponse.Stub() {
			public void onResult(final Bundle result) {
				answer[0] = result;
			}

			public void onRequestContinued() {
			}

			public void onError(final int code, final String message) {
			}
		}, "com.galmeren.eas", null, null, new Bundle());
		// KEY_INTENT holds the activity that the system starts so the user can finish adding the
		// account.
		final Intent setup = answer[0].getParcelable(AccountManager.KEY_INTENT);
		assertEquals(UserSelection.class.getName(), setup.getComponent().getClassName());
	}
}
