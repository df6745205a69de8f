/*
 * Yes button of the meeting dialog from ReplyClickListener. It unregisters the mail's receiver,
 * ignoring failure, sets ReadMail.resultCode to 2 and finishes via finishWithResult, the same path
 * as a direct reply.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.DialogInterface;

final class ReplyConfirmListener implements
	DialogInterface.OnClickListener {

    ReplyConfirmListener(ReplyClickListener replyClickListener) {
	this.parent = replyClickListener;
    }

    final ReplyClickListener parent;

    @Override
    public final void onClick(final DialogInterface dialog, int which) {
	try {
	    parent.mail.unregisterReceiver(parent.mail.receiver);
	} catch (Exception e1) {

	}
	ReadMail.resultCode = 2;
	ReadMail.finishWithResult(parent.mail);
    }
}
