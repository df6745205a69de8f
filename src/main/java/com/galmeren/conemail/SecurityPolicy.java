package com.galmeren.conemail;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;

import com.galmeren.conemail.provider.EmailContent;
import com.galmeren.eas.mobcon.ui.activity.DeviceLock;

/**
 * Security state of the mail client's accounts: an account whose security settings the user
 * declined is held (flag {@link EmailContent.Account#FLAGS_SECURITY_HOLD}) until the app is
 * device administrator.
 */
public final class SecurityPolicy {

	private static SecurityPolicy instance;
	private final Context context;

	private SecurityPolicy(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized SecurityPolicy getInstance(Context context) {
		if (instance == null)
			instance = new SecurityPolicy(context);
		return instance;
	}

	/** Holds the account. */
	public void setAccountHoldFlag(long accountId) {
		EmailContent.Account account = EmailContent.Account.findById(context, accountId);
		if (account != null)
			setFlags(account, account.flags | EmailContent.Account.FLAGS_SECURITY_HOLD);
	}

	/** Releases the held accounts once the app is device administrator (DeviceLock). */
	public void updatePolicies() {
		DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		if (dpm == null || !dpm.isAdminActive(new ComponentName(context, DeviceLock.class)))
			return;
		for (EmailContent.Account account : EmailContent.Account.findAll(context))
			if ((account.flags & EmailContent.Account.FLAGS_SECURITY_HOLD) != 0)
				setFlags(account, account.flags & ~EmailContent.Account.FLAGS_SECURITY_HOLD);
	}

	private void setFlags(EmailContent.Account account, int flags) {
		ContentValues cv = new ContentValues();
		cv.put("flags", flags);
		account.update(context, cv);
	}
}
