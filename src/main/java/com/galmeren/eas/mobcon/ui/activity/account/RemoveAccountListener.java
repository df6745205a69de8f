package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.DialogInterface;

/**
 * OK on "remove account": the account and its data are removed on a background thread
 * (ReloadAccountThread), which then closes the settings.
 */
final class RemoveAccountListener implements DialogInterface.OnClickListener {

	final SettingsExpList list;

	RemoveAccountListener(final SettingsExpList list) {
		this.list = list;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		new ReloadAccountThread(list).start();
	}
}
