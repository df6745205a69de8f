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

	// Falls back to cachedMail so the status and body reads below have a mail object.
	if (mail.currentMail == null)
	    mail.currentMail = mail.cachedMail;
	
	// sizeStatus is reread only when viewCount is above 1; otherwise the earlier value is used.
	if (ReadMail.viewCount > 1) {
	    mail.sizeStatus = mail.currentMail.getStatus();
	}

	// Only status "1" acts. Bodies longer than maxSize are refused for protocol 2.5 and 12.x;
	// other versions always send.
	if (mail.sizeStatus.equals("1")) {
	    if (mail.account.getProtocolVersion().equals("2.5")
		    && mail.currentMail.getBody().length() > mail.maxSize) {
		mail.showAlert("Mail size exceeds the max downloadable size of 70kb.",
			mail.getString(R.string.size_limit));
	    } else if (mail.account.getProtocolVersion().trim()
		    .startsWith("12")
		    && mail.currentMail.getBody().length() > mail.maxSize) {
		mail.showAlert("Mail size exceeds the max downloadable size of 70kb.",
			mail.getString(R.string.size_limit));
	    } else {
		mail.sendMail();

	    }
	}
    }
}
