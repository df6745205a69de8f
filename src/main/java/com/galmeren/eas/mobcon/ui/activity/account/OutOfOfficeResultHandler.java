/*
 * Handles the outcome of an out-of-office update for OutOfOffice: what 1 is success, and what 0
 * carries an error text under the errMsg key; other codes are ignored.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.mobcon.ui.activity.EASSync;

final class OutOfOfficeResultHandler extends Handler {
    final OutOfOffice outOfOffice;

    OutOfOfficeResultHandler(OutOfOffice outOfOffice) {
        this.outOfOffice = outOfOffice;
    }

    @Override
	public final void handleMessage(final Message msg) {
		switch (msg.what) {
		case 1:
			// While alerts are suppressed the saved flag is not set either, so
			// OutOfOfficeCloseListener will not close the screen.
			if (!EASSync.suppressAlerts) {
                outOfOffice.saved = true;
                outOfOffice.showMessage("Updated out of office settings successfully", "Out Of Office");
			}
			break;
		case 0:
			// A message with what 0 must carry errMsg, since equals is called on it directly.
			String errMsg = msg.getData().getString("errMsg");
			// These two texts end the screen through finishWithError instead of showing the text,
			// and flag a retry unless the device is wiped.
			if (!errMsg.equals("Device Provisioning required") && !errMsg.equals("Synchronization not enabled")) {
                outOfOffice.showMessage(errMsg, "ERROR");
			} else {
				if (!PolicyManager.deviceWiped) {
                    outOfOffice.retryPending = true;
				}
				if (msg.getData().getString("errMsg").equals("Device Provisioning required")) {
                    outOfOffice.account.setPolicy("");
				}
                OutOfOffice.finishWithError(outOfOffice);
			}
			break;
		}
	}
}
