/*
 * Background thread that sets ping to false for the current account in the shared PingManager map
 * and then starts the mail sync; any Exception ends the thread without a report.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.storage.PingManager;

final class ExpListLoadThread extends Thread {
	final EmailExpList list;

	ExpListLoadThread(EmailExpList list) {
		super();
		this.list = list;
	}

	@Override
	public final void run() {
		try {
			PingManager.accountPingEnabled.put(EmailExpList.account.getAccountId(), Boolean.FALSE);
			if (EASSync.accountSetupNeeded) {
			}
			list.startEmailSync();
		} catch (Exception e) {
			// Do nothing
		}
	}
}
