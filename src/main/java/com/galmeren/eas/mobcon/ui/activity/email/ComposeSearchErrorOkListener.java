/*
 * Dialog OK handler for the compose screen. It closes ComposeEmail only when PolicyManager reports
 * the device wiped; otherwise the click leaves the compose screen open.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyManager;

	final class ComposeSearchErrorOkListener implements DialogInterface.OnClickListener {
		final ComposeEmail composeEmail;

		ComposeSearchErrorOkListener(final ComposeEmail composeEmail) {
			this.composeEmail = composeEmail;
		}

		@Override
		public final void onClick(final DialogInterface dialog,
				final int whichButton) {
			if (PolicyManager.deviceWiped)
				composeEmail.finish();

		}
	}
