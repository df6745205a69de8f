/*
 * Applies the checked row of a single-choice flag dialog to the open mail: row 0 sets flag state
 * 2, row 1 sets 1 and row 2 sets 0. Any other position, including -1 when nothing is checked,
 * leaves the state unchanged.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class FlagChoiceListener implements
	DialogInterface.OnClickListener {

    /**
     * @param mail
     */
    FlagChoiceListener(final ReadMail mail) {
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
	switch (((AlertDialog) dialog).getListView()
		.getCheckedItemPosition()) {
	case 0:
	    mail.mail.setFlagState(2);
	    break;
	case 1:
	    mail.mail.setFlagState(1);
	    break;
	case 2:
	    mail.mail.setFlagState(0);
	    break;

	}
    }
}
