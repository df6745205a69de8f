/*
 * Yes button of the meeting dialog from ForwardClickListener. It repeats that listener's direct
 * path: unregister the receiver with errors ignored, set resultCode to 3 and finish via
 * finishWithResult.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.DialogInterface;

final class ForwardConfirmListener implements
	DialogInterface.OnClickListener {

    ForwardConfirmListener(final ForwardClickListener forwardClickListener) {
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
	try {
	    parent.mail.unregisterReceiver(parent.mail.receiver);
	} catch (Exception e1) {

	}
	ReadMail.resultCode = 3;
	ReadMail.finishWithResult(parent.mail);
    }

    final ForwardClickListener parent;
}
