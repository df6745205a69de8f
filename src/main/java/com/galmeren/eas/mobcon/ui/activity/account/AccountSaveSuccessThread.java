/*
 * Runs an AccountSaveSuccess's two save steps off the calling thread, always calling prepareSave
 * before completeSave.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

final class AccountSaveSuccessThread extends Thread {
	final AccountSaveSuccess success;

	AccountSaveSuccessThread(AccountSaveSuccess success) {
        this.success = success;
    }

	@Override
	public final void run() {
        success.prepareSave();
        success.completeSave();
    }
	
}
