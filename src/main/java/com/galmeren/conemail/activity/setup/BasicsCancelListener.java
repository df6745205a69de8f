/*
 * Dialog button listener that cancels setup on the owning AccountSetupBasics screen, whichever
 * button was pressed.
 */
package com.galmeren.conemail.activity.setup;

import android.content.DialogInterface;

final class BasicsCancelListener implements DialogInterface.OnClickListener {

	final AccountSetupBasics basics;

	BasicsCancelListener(AccountSetupBasics basics) {
		this.basics = basics;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		basics.cancelSetup();
	}

}
