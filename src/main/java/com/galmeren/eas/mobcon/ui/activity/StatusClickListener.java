/*
 * Dialog button handler for AlertStatus that logs an alert event first and then asks the screen to
 * switch direct push through toggleDirectPush.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.content.DialogInterface;

final class StatusClickListener implements DialogInterface.OnClickListener {
	final AlertStatus status;

	StatusClickListener(final AlertStatus paramAlertStatus) {
		this.status=paramAlertStatus;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		final String tag="tglDP.isChecked().."+this.status.directPushToggle.isChecked();
		AlertStatus.logAlertEvent();
		this.status.toggleDirectPush();
	}
}
