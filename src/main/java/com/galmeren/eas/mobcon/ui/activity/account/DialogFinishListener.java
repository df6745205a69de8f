/*
 * Dialog button handler for the day-choice screen that finishes the activity only when
 * PolicyManager reports the device as wiped; otherwise the click does nothing here.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyManager;

final class DialogFinishListener implements DialogInterface.OnClickListener {

	final SyncChooseDays owner;

    DialogFinishListener(SyncChooseDays daysActivity) {
        super();
        owner = daysActivity;
    }

	@Override
	public final void onClick(DialogInterface dialog, int which) {
        if (PolicyManager.deviceWiped) {
            owner.finish();
        }
	}

}
