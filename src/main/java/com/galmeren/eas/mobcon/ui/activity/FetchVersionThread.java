package com.galmeren.eas.mobcon.ui.activity;

import android.os.Bundle;
import android.os.Message;

import com.galmeren.eas.account.AccountManager;

/**
 * Asks the server which protocol versions it supports, then sends the policy command. A failure
 * reaches the setup handler as message 0 with its text.
 */
final class FetchVersionThread extends Thread {
	final UserSelection selection;

	FetchVersionThread(final UserSelection selection) {
		this.selection = selection;
	}

	@Override
	public final void run() {
		try {
			AccountManager.checkProtocolVersion(UserSelection.appContext, selection.account2);
		} catch (Exception e) {
			final Message message = new Message();
			final Bundle bundle = new Bundle();
			bundle.putString("errMsg", e.getMessage());
			message.setData(bundle);
			message.what = 0;
			selection.syncHandler.sendMessage(message);
			return;
		}
		UserSelection.sendPolicyCommand(selection);
	}
}
