/*
 * No button of the elapsed-meeting dialog raised by ForwardClickListener; it cancels the dialog
 * stored in the ReadMail's dialog field, leaving the mail open with no forward result set.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.DialogInterface;

final class ForwardCancelListener implements
	DialogInterface.OnClickListener {

    /**
     * @param forwardClickListener
     */
    ForwardCancelListener(final ForwardClickListener forwardClickListener) {
	this.parent = forwardClickListener;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.content.DialogInterface.OnClickListener#onClick(android.content
     * .DialogInterface, int)
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
	parent.mail.dialog.cancel();
    }

    final ForwardClickListener parent;
}
