package com.galmeren.conemail.activity.setup;

import com.galmeren.conemail.SecurityPolicy;

/**
 * Thread that sets the security hold flag on the account corresponding to
 * the passed in id.
 */
final class SecurityHoldThread extends Thread {

	private final long accountId;
	final AccountSecurity security;

	SecurityHoldThread(AccountSecurity security, long accountId) {
		this.security = security;
		this.accountId = accountId;
	}

	@Override
	public final void run() {
		// Runs only when the thread is started, so the hold flag is set off the caller's thread.
		SecurityPolicy.getInstance(security).setAccountHoldFlag(accountId);
	}

}
