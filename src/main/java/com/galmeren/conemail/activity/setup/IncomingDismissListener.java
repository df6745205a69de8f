/*
 * Dialog button listener that dismisses managed dialog 1 on the AccountSetupIncoming screen,
 * whichever button was pressed.
 */
package com.galmeren.conemail.activity.setup;

import android.content.DialogInterface;

final class IncomingDismissListener implements DialogInterface.OnClickListener {

	final AccountSetupIncoming incoming;

	IncomingDismissListener(AccountSetupIncoming incoming) {
		this.incoming = incoming;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		incoming.dismissDialog(1);
	}

}
