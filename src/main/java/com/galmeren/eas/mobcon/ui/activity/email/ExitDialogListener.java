/*
 * On a dialog click, finishes the ReadMail screen in two cases: when a device wipe was flagged,
 * clearing that flag first so it acts once, or when ReadMail.resultCode is above zero. Otherwise
 * the screen stays open.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyManager;

final class ExitDialogListener implements
	DialogInterface.OnClickListener {

    /**
     * @param mail
     */
    ExitDialogListener(final ReadMail mail) {
	this.mail = mail;
    }

    final ReadMail mail;

    public final void onClick(DialogInterface dialog, int arg1) {

	if (PolicyManager.deviceWiped) {
	    PolicyManager.deviceWiped = false;
	    mail.finish();
	} else {
	    if (ReadMail.resultCode > 0) {
		mail.finish();
	    }
	}
    }
}
