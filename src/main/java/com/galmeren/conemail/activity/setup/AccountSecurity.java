/*
 * Gets device administrator rights for DeviceLock through the system's add-admin screen, then
 * either releases every held account through SecurityPolicy or hands the account id to
 * SecurityHoldThread; either way it sets a result and closes.
 */
package com.galmeren.conemail.activity.setup;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galmeren.conemail.SecurityPolicy;
import com.galmeren.conemail.service.MailService;
import com.galmeren.eas.mobcon.ui.activity.DeviceLock;

/**
 * Asks the user to make the app device administrator for a held account: accepted releases the
 * held accounts (RESULT_OK), declined keeps the account held (SecurityHoldThread).
 */
public class AccountSecurity extends Activity {

	private long accountId;

	public static Intent createIntent(Context context, long accountId) {
		return new Intent(context, AccountSecurity.class).putExtra(MailService.EXTRA_ACCOUNT, accountId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		accountId = getIntent().getLongExtra(MailService.EXTRA_ACCOUNT, -1);
		ComponentName admin = new ComponentName(this, DeviceLock.class);
		// When the app is already administrator no screen is shown; on a recreated activity (saved
		// state present) the request is not started again, since the one started before still
		// answers onActivityResult.
		if (((DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE)).isAdminActive(admin))
			done(true);
		else if (savedInstanceState == null)
			startActivityForResult(new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
					.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code is taken as the admin request, the only one this screen starts.
		done(resultCode == RESULT_OK);
	}

	private void done(boolean admin) {
		if (admin)
			SecurityPolicy.getInstance(this).updatePolicies();
		else
			new SecurityHoldThread(this, accountId).start();
		setResult(admin ? RESULT_OK : RESULT_CANCELED);
		finish();
	}
}
