/*
 * Dialog handler that deletes the chosen folder's local mails for the current account, reloads the
 * PingService inbox cache with the current sort field, redraws the list and dismisses the dialog.
 * Unlike ExpListRefreshListener, it does not call onListUpdated.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.galmeren.eas.mobcon.service.PingService;
import com.galmeren.eas.mobcon.ui.activity.EASSync;

final class RefreshDialogListener implements OnClickListener {

	private final String folder;
	final EmailExpList list;

	RefreshDialogListener(EmailExpList list, String refFolder) {
		this.list = list;
		this.folder = refFolder;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		MailOps.removeLocalEmailsInFolder(list.context, folder, EmailExpList.account.getAccountId());
		PingService.inboxMails = MailOps.loadEmails(list, EASSync.dateField, "tab_inbox",
				EmailExpList.account.getAccountId());
		list.reloadGroup();
		dialog.dismiss();
	}
}
