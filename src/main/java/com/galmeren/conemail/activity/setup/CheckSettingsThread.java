/*
 * Runs the server login checks on its own thread, the incoming server first. A failure there
 * throws before the outgoing server is tried. Each run that ends through the code path or a caught
 * exception reports to screen.onChecked exactly once: 0 and null on success, or else a string
 * resource with the exception message.
 */
package com.galmeren.conemail.activity.setup;

import com.galmeren.conemail.mail.AuthenticationException;
import com.galmeren.conemail.mail.MessagingException;
import com.galmeren.conemail.mail.SecurityCheckException;
import com.galmeren.conemail.mail.Sender;
import com.galmeren.conemail.mail.Store;
import com.galmeren.conemail.provider.EmailContent;
import com.galmeren.eas.mobcon.ui.activity.R;

/**
 * Logs in to the incoming server (Store.checkSettings) and/or the outgoing one (Sender.open),
 * then hands the outcome to the check screen.
 */
final class CheckSettingsThread extends Thread {

	private final AccountSetupCheckSettings screen;
	private final EmailContent.Account account;
	private final boolean checkIncoming;
	private final boolean checkOutgoing;

	CheckSettingsThread(AccountSetupCheckSettings screen, EmailContent.Account account, boolean checkIncoming,
			boolean checkOutgoing) {
		this.screen = screen;
		this.account = account;
		this.checkIncoming = checkIncoming;
		this.checkOutgoing = checkOutgoing;
	}

	@Override
	public final void run() {
		try {
			if (checkIncoming)
				Store.getInstance(account.getStoreUri(screen), screen, null).checkSettings();
			if (checkOutgoing) {
				// The session is opened only to prove that the connection and login work, and then
				// closed right away.
				Sender sender = Sender.getInstance(screen, account.getSenderUri(screen));
				sender.open();
				sender.close();
			}
			screen.onChecked(0, null);
		} catch (AuthenticationException e) {
			screen.onChecked(R.string.account_setup_failed_dlg_auth_message_fmt, e.getMessage());
		} catch (MessagingException e) {
			screen.onChecked(R.string.account_setup_failed_dlg_server_message_fmt, e.getMessage());
		} catch (SecurityCheckException e) {
			e.logError();
			screen.onChecked(R.string.unsupported_ssl, e.getMessage());
		}
	}
}
