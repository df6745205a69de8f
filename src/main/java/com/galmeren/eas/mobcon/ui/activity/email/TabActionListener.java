/*
 * Confirmation handler for one mail in a tab: an inbox mail is moved to deleted, while archive,
 * outbox and drafts mails have their folder record updated, archive by server id and the others by
 * local id. Afterwards it lowers the unread count, reloads the inbox cache and redraws the list.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.galmeren.eas.mobcon.service.PingService;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.sync.MailItem;

final class TabActionListener implements OnClickListener {

	private final String tabName;
	private final MailItem mail;
	final EmailExpList list;

	TabActionListener(EmailExpList list, String tabName, MailItem mails) {
		this.list = list;
		this.tabName = tabName;
		this.mail = mails;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {

		if (tabName.equalsIgnoreCase("tab_inbox")) {
			try {
				MailOps.moveEmailToDeleted(list.context, mail);
			} catch (Exception e) {
				e.printStackTrace();
				// A failed move returns at once, leaving the count, cache and dialog untouched.
				return;
			}
		} else if (tabName.equalsIgnoreCase("tab_personal_archive")) {
			MailOps.updateEmailFolder(list.context, mail.getServerId(),
					"tab_personal_archive", EmailExpList.account.getAccountId());
		} else if (tabName.equalsIgnoreCase("tab_personal_outbox")) {
			MailOps.updateEmailFolder(list.context, mail.getLocalId(),
					"tab_personal_outbox", EmailExpList.account.getAccountId());
		} else if (tabName.equalsIgnoreCase("tab_personal_drafts")) {
			MailOps.updateEmailFolder(list.context, mail.getLocalId(),
					"tab_personal_drafts", EmailExpList.account.getAccountId());
		}

		// A read flag of "0" after trimming marks an unread mail; other values leave the count
		// alone.
		if (mail.getReadFlag().trim().equals("0")) {
			PingService.unreadCount--;
		}
		PingService.inboxMails = null;
		PingService.inboxMails = MailOps.loadEmails(list, EASSync.dateField, "tab_inbox",
				EmailExpList.account.getAccountId());
		list.reloadGroup();
		dialog.dismiss();
	}
}
