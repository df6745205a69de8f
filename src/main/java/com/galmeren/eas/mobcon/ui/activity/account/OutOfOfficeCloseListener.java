/*
 * Dialog button handler that closes the OutOfOffice screen, but only after its settings were saved
 * or once the device is flagged as wiped.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyManager;

final class OutOfOfficeCloseListener implements DialogInterface.OnClickListener {
	final OutOfOffice outOfOffice;

	OutOfOfficeCloseListener( final OutOfOffice outOfOffice) {
		this.outOfOffice = outOfOffice;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
        if (PolicyManager.deviceWiped || outOfOffice.saved) {
            // unregisterReceiver throws if the receiver is not registered; the exception is
            // ignored so finish still runs.
            try {
                outOfOffice.unregisterReceiver(outOfOffice.receiver);
            } catch (Exception e) {}
            outOfOffice.finish();
        }
	} // onClick
}
