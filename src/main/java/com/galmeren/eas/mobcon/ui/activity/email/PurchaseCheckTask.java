package com.galmeren.eas.mobcon.ui.activity.email;

/**
 * Checks the trial period, then raises the licence warnings it calls for.
 */
final class PurchaseCheckTask implements Runnable {
	final EmailExpList list;

	PurchaseCheckTask(EmailExpList list) {
		this.list = list;
	}

	@Override
	public final void run() {
		EmailExpList.checkTrialPeriod(list);
		list.showLicenseWarnings();
	}
}
