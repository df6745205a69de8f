package com.galmeren.eas.mobcon.ui.activity;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.sorting.HashUtil;

import java.util.Timer;

/**
 * Device administrator of the app (res/xml/device_admin.xml): it enforces the server's security
 * policy on the device lock.
 */
public class DeviceLock extends DeviceAdminReceiver {

	/**
	 * Asks the user to make the app a device administrator, then applies the current account's
	 * password rules and lets LockTimerTask set the lock time. The result goes back unchanged.
	 */
	public static class Controller extends Activity {
		DevicePolicyManager devicePolicyManager;
		ComponentName adminComponent;
		Timer lockTimer;

		@Override
		protected void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
			adminComponent = new ComponentName(this, DeviceLock.class);
			if (devicePolicyManager.isAdminActive(adminComponent)) {
				applyPolicy(RESULT_OK);
			} else {
				final Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
				intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
				intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.device_admin_explanation));
				startActivityForResult(intent, 1);
			}
		}

		@Override
		protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (devicePolicyManager.isAdminActive(adminComponent)) {
				applyPolicy(resultCode);
			} else {
				setResult(resultCode);
				finish();
			}
		}

		/**
		 * Complexity 0 asks for letters and digits, 1 for digits; the minimum length is the
		 * policy's. Without a stored policy the device rules stay as they are.
		 */
		private void applyPolicy(final int resultCode) {
			final AccountDatabase db = new AccountDatabase(this);
			try {
				final Cursor cursor = db.getAccounts("DB_EAS_ACCOUNT" + HashUtil.currentKeyHash());
				if (cursor.moveToFirst()) {
					final int complexity = cursor.getInt(cursor.getColumnIndexOrThrow("PASS_COMPLEXCITY"));
					devicePolicyManager.setPasswordQuality(adminComponent,
							complexity == 0 ? DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC
									: complexity == 1 ? DevicePolicyManager.PASSWORD_QUALITY_NUMERIC
											: DevicePolicyManager.PASSWORD_QUALITY_SOMETHING);
					devicePolicyManager.setPasswordMinimumLength(adminComponent,
							cursor.getInt(cursor.getColumnIndexOrThrow("MIN_PASS_LENGTH")));
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
			}
			lockTimer = new Timer();
			lockTimer.schedule(new LockTimerTask(this), 0);
			setResult(resultCode);
			finish();
		}
	}
}
