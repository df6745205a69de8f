/*
 * Dialog button handler for the search screen. It closes SearchMail only when PolicyManager
 * reports the device wiped; otherwise the click has no effect.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyManager;

	final class SearchExitListener implements DialogInterface.OnClickListener {
		final SearchMail searchMail;

		SearchExitListener(final SearchMail searchMail) {
			this.searchMail = searchMail;
		}

		@Override
		public final void onClick(final DialogInterface dialog,
				final int whichButton) {
			if (PolicyManager.deviceWiped)
				searchMail.finish();
		}
	}
