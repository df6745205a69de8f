/*
 * Dialog handler that deletes the chosen folder's local mails for the current account, reloads the
 * PingService inbox cache with the current sort field, signals that the list changed, redraws the
 * list and dismisses the dialog.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.galmeren.eas.mobcon.service.PingService;
import com.galmeren.eas.mobcon.ui.activity.EASSync;

final class ExpListRefreshListener implements OnClickListener {

	private final String folder;
	final EmailExpList list;

	ExpListRefreshListener(EmailExpList list, String refFolder) {
		this.list = list;
		this.folder = refFolder;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		MailOps.removeLocalEmailsInFolder(list.context, folder, EmailExpList.account.getAccountId());
		
		// The inbox is reloaded whatever folder was cleared.
		PingService.inboxMails = MailOps.loadEmails(list, EASSync.dateField, "tab_inbox",
				EmailExpList.account.getAccountId());
		
		EmailExpList.onListUpdated();
		list.reloadGroup();
		dialog.dismiss();
	}
}
