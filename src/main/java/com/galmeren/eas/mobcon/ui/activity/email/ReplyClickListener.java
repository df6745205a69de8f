/*
 * Reply counterpart of the forward button handler, using resultCode 2. It unregisters the mail's
 * receiver with any error ignored and finishes ReadMail through finishWithResult.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.app.AlertDialog;
import android.view.View;

final class ReplyClickListener implements View.OnClickListener {

    ReplyClickListener(final ReadMail mail) {
	this.mail = mail;
    }

    final ReadMail mail;

    @Override
    public final void onClick(final View addressLabel) {
	// A meeting invite replies at once only when now exceeds deadline. Otherwise a Yes/No dialog
	// goes into mail.dialog, with ReplyConfirmListener finishing on Yes and ReplyCancelListener
	// cancelling on No.
	if (mail.meetingInvite) {
	    if (mail.now > mail.deadline) {
		try {
		    mail.unregisterReceiver(mail.receiver);
		} catch (Exception e) {
		}
		ReadMail.resultCode = 2;
		ReadMail.finishWithResult(mail);

	    } else {
		mail.dialog = new AlertDialog.Builder(mail).setTitle(
			"Meeting Invitation !")
			.setMessage(
				"The Meeting Invitation time has elapsed. Do you still "
					+ "wish to continue with your response?")
			.setPositiveButton("Yes",
				new ReplyConfirmListener(ReplyClickListener.this))
			.setNegativeButton("No",
				new ReplyCancelListener(ReplyClickListener.this)).show();
	    }
	} else {
	    try {
		mail.unregisterReceiver(mail.receiver);
	    } catch (Exception e) {
	    }
	    ReadMail.resultCode = 2;
	    ReadMail.finishWithResult(mail);
	}
    }
}
