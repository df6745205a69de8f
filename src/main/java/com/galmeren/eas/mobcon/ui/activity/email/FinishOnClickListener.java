/*
 * Dialog button handler that finishes the contact compose screen only when a device wipe has been
 * flagged; otherwise the click does nothing here.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.galmeren.eas.account.PolicyManager;

final class FinishOnClickListener implements OnClickListener{ 

	final ContactCompose compose;

	FinishOnClickListener(ContactCompose compose) {
		this.compose = compose;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (PolicyManager.deviceWiped) {
			compose.finish();
		}
	}
}
