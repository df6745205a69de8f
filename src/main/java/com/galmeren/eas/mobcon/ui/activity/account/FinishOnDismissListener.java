package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.galmeren.eas.account.PolicyManager;

/**
 * Finishes the activity if the device wiped flag is set
 */
final class FinishOnDismissListener implements OnClickListener {
	final AutoSyncSettings settings;

	/**
	 * Called to construct the listener.
	 * @param autoSettings The activity for which this object is the listener.
	 */
	FinishOnDismissListener(AutoSyncSettings autoSettings) {
		settings = autoSettings;
	}

	/**
     * If the device wiped flag is set, finish the activity
     * @param dialog      The dialog that received the click.
     * @param which       The button that was clicked (e.g. BUTTON1) or the position of the item clicked. 
     */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// DeleteAccountThread sets this flag when no default account is left. Otherwise only the
		// dialog closes.
		if (PolicyManager.deviceWiped) settings.finish();
	}

}
