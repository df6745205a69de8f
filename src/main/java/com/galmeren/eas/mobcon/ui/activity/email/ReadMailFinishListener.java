/*
 * Confirms removal of the open mail, updates storage according to the current folder, and closes
 * ReadMail in both branches.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.DialogInterface;

import com.galmeren.eas.mobcon.service.PingService;
import com.galmeren.eas.mobcon.ui.activity.EASSync;

final class ReadMailFinishListener implements
	DialogInterface.OnClickListener {

    /**
     * @param mail
     */
    ReadMailFinishListener(final ReadMail mail) {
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
    public final void onClick(DialogInterface arg0, int arg1) {
	// In tab_inbox the mail is moved to deleted, and PingService's inbox list and unread count are
	// reloaded from MailOps to match. A failed move is only printed; the reload and finish still
	// run.
	if (EmailExpList.currentFolder.equalsIgnoreCase("tab_inbox")) {
	    try {
		MailOps.moveEmailToDeleted(mail, mail.mail);
	    } catch (Exception e) {
		try {
		    e.printStackTrace();
		} catch (Exception e1) {
		    e1.printStackTrace();
		}
	    }
	    PingService.inboxMails = MailOps.loadEmails(
		    mail.context, EASSync.dateField, "tab_inbox",
		    mail.account.getId());
	    PingService.unreadCount = MailOps.countUnread(mail.context,
		    mail.account.getId());
	    mail.finish();
	} else {
	    // Outside the inbox, the stored folder of this mail id is set to the current folder name
	    // for this account, with no refresh of PingService's cached lists.
	    ReadMail.debug(EmailExpList.currentFolder);
	    MailOps.updateEmailFolder(mail.context, mail.mail.getId(),
		    EmailExpList.currentFolder, mail.account.getId());
	    mail.finish();
	}
    }
}
