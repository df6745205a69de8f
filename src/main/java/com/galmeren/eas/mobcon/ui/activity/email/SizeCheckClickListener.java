/*
 * Checks the mail before sending. When sizeStatus is "1" and the body is longer than mail.maxSize
 * on protocol 2.5, or on any protocol whose trimmed version starts with 12, it shows the size
 * alert; otherwise it calls sendMail.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.view.View;

import com.galmeren.eas.mobcon.ui.activity.R;

final class SizeCheckClickListener implements
	View.OnClickListener {

    /**
     * @param mail
     */
    SizeCheckClickListener(final ReadMail mail) {
	this.mail = mail;
    }

    final ReadMail mail;

    public final void onClick(final View v) {

	// Falls back to originalMail so the status and body reads below have a mail object.
	if (mail.mail == null)
	    mail.mail = mail.originalMail;
	
	// sizeStatus is refreshed from the mail only after the first view; on the first view the value
	// already held is used.
	if (ReadMail.viewCount > 1) {
	    mail.sizeStatus = mail.mail.getStatus();
	}

	// Any status other than "1" does nothing at all, not even a send.
	if (mail.sizeStatus.equals("1")) {
	    if (mail.account.getProtocolVersion().equals("2.5")
		    && mail.mail.getBody().length() > mail.maxSize) {
		mail.showAlert("Mail size exceeds the max downloadable size of 70kb.",
			mail.getString(R.string.size_limit));
	    } else if (mail.account.getProtocolVersion().trim()
		    .startsWith("12")
		    && mail.mail.getBody().length() > mail.maxSize) {
		mail.showAlert("Mail size exceeds the max downloadable size of 70kb.",
			mail.getString(R.string.size_limit));
	    } else {
		mail.sendMail();

	    }
	}
    }
}
