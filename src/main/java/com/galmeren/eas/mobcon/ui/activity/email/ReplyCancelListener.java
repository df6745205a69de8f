/*
 * No button of the meeting dialog raised by ReplyClickListener; it cancels the dialog kept in the
 * ReadMail's dialog field, so the mail stays open and no reply result is set.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.DialogInterface;

final class ReplyCancelListener implements
	DialogInterface.OnClickListener {

    ReplyCancelListener(final ReplyClickListener replyClickListener) {
	this.parent = replyClickListener;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.content.DialogInterface.OnClickListener#onClick(android.content
     * .DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
	parent.mail.dialog.cancel();
    }

    final ReplyClickListener parent;
}
