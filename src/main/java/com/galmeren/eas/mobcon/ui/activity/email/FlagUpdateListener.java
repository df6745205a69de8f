/*
 * Redraws the flag icon from the mail's current flag state and then saves the mail through
 * MailOps.updateReadFlag with the account id.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.DialogInterface;
import android.view.View;

import com.galmeren.eas.mobcon.ui.activity.R;

final class FlagUpdateListener implements
	DialogInterface.OnClickListener {

    /**
     * @param mail
     */
    FlagUpdateListener(final ReadMail mail) {
	this.mail = mail;
    }

    final ReadMail mail;

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.content.DialogInterface.OnClickListener#onClick(android.content
     * .DialogInterface, int)
     */
    @Override
    public final void onClick(final DialogInterface dialog,
	    final int clickID) {
	// State 2 shows the flag drawable, state 1 the flag_complete drawable, and any other value
	// hides the icon entirely.
	if (mail.mail.getFlagState() == 2) {
	    mail.flagView
		    .setImageResource(R.drawable.flag);
	    mail.flagView.setVisibility(View.VISIBLE);
	} else if (mail.mail
		.getFlagState() == 1) {
	    mail.flagView
		    .setImageResource(R.drawable.flag_complete);
	    mail.flagView.setVisibility(View.VISIBLE);
	} else {
	    mail.flagView.setVisibility(View.GONE);
	}
	// The save runs for every state, including the hidden case, after the icon has been updated.
	MailOps.updateReadFlag(mail.context, mail.mail,
		mail.account.getId());

    }
}
