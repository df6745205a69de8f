/*
 * Handles the forward button of ReadMail. It unregisters the mail's receiver, ignoring any error
 * such as the receiver not being registered, sets ReadMail.resultCode to 3 and finishes through
 * finishWithResult.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.app.AlertDialog;
import android.view.View;

final class ForwardClickListener implements
	View.OnClickListener {

    ForwardClickListener(final ReadMail mail) {
	this.mail = mail;
    }

    final ReadMail mail;

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public final void onClick(final View addressLabel) {
	// For a meeting invite, forwarding happens at once only when now is past deadline. Otherwise a
	// Yes/No dialog is shown and kept in mail.dialog so ForwardCancelListener can cancel it, while
	// ForwardConfirmListener runs the same finish on Yes.
	if (mail.meetingInvite) {
	    if (mail.now > mail.deadline) {
		try {
		    mail.unregisterReceiver(mail.receiver);
		} catch (Exception e) {
		}
		ReadMail.resultCode = 3;
		ReadMail.finishWithResult(mail);

	    } else {
		mail.dialog = new AlertDialog.Builder(mail).setTitle(
			"Meeting Invitation !")
			.setMessage(
				"The Meeting Invitation time has elapsed. Do you still "
					+ "wish to continue with your response?")
			.setPositiveButton("Yes",
				new ForwardConfirmListener(ForwardClickListener.this))
			.setNegativeButton("No",
				new ForwardCancelListener(ForwardClickListener.this)).show();
	    }
	} else {
	    try {
		mail.unregisterReceiver(mail.receiver);
	    } catch (Exception e) {
	    }
	    ReadMail.resultCode = 3;
	    ReadMail.finishWithResult(mail);
	}
    }
}
