package com.galmeren.eas.mobcon.ui.activity;

import android.content.Context;

import com.galmeren.conemail.service.MailService;

/**
 * Keeps the mail service of the POP/IMAP accounts in step with the accounts present.
 */
public final class Email {

	private Email() {
	}

	/** After a POP/IMAP account was added: the mail checks are planned again. */
	public static void refreshServices(final Context context) {
		MailService.reschedule(context);
	}

	/** After accounts were removed: the mail checks are planned again for those left. */
	public static void refreshMailboxes(final Context context) {
		MailService.reschedule(context);
	}
}
