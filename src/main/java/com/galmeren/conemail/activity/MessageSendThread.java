/*
 * Sends on its own thread, off the UI thread, leaves the outcome in the screen's error field and
 * then posts the screen's run() to the UI thread, which reads that field.
 */
package com.galmeren.conemail.activity;

import com.galmeren.conemail.mail.Sender;

/**
 * Sends the mail of the compose screen through its account's SMTP server, then reports.
 */
final class MessageSendThread extends Thread {

	private final MessageCompose compose;
	private final String to;
	private final String subject;
	private final String text;

	MessageSendThread(MessageCompose compose, String to, String subject, String text) {
		this.compose = compose;
		this.to = to;
		this.subject = subject;
		this.text = text;
	}

	@Override
	public final void run() {
		try {
			Sender sender = Sender.getInstance(compose, compose.account.getSenderUri(compose));
			try {
				sender.open();
				sender.sendMessage(compose.account.getEmailAddress(), to, subject, text);
			} finally {
				// Closes even when sending fails, so the connection opened above is released
				// either way.
				sender.close();
			}
			compose.error = null;
		} catch (Exception e) {
			compose.error = e.getMessage();
		}
		compose.runOnUiThread(compose);
	}
}
