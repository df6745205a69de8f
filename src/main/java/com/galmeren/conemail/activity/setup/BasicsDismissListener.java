/*
 * Dialog button listener for AccountSetupBasics that first dismisses managed dialog 2 and then
 * continues setup, so the next step starts with that dialog closed.
 */
package com.galmeren.conemail.activity.setup;

import android.content.DialogInterface;

final class BasicsDismissListener implements DialogInterface.OnClickListener {

	final AccountSetupBasics basics;

	BasicsDismissListener(AccountSetupBasics basics) {
		this.basics = basics;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		basics.dismissDialog(2);
		AccountSetupBasics.continueSetup(basics);
	}

}
