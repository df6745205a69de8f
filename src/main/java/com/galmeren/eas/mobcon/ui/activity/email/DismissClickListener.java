/*
 * Dialog button listener holding a ReadMail whose click does nothing, leaving only the dialog's
 * own dismissal on that button.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.DialogInterface;

final class DismissClickListener implements
	DialogInterface.OnClickListener {

    /**
     * @param mail
     */
    DismissClickListener(final ReadMail mail) {
	this.mail = mail;
    }

    final ReadMail mail;

    @Override
    public final void onClick(final DialogInterface dialog,
	    final int which) {
    }
}
