package com.galmeren.eas.mobcon.ui.activity.email;

/**
 * Reads the owned products from the purchase store into the list's purchase flags.
 */
final class PurchaseRestoreTask implements Runnable {
	final EmailExpList list;

	PurchaseRestoreTask(EmailExpList list) {
		this.list = list;
	}

	@Override
	public final void run() {
		EmailExpList.loadPurchases(list);
	}
}
