/*
 * Dialog button handler that finishes the EASSync activity only when PolicyManager.deviceWiped is
 * set. Otherwise the click changes nothing.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.content.DialogInterface;
import com.galmeren.eas.account.PolicyManager;

final class ExitOnClickListener implements DialogInterface.OnClickListener {
	final EASSync sync;

	ExitOnClickListener(final EASSync paramSync) {
		this.sync=paramSync;
	}

	public final void onClick(final DialogInterface dialog, final int i) {
		if (PolicyManager.deviceWiped)
			this.sync.finish();
	}
}
