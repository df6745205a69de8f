package com.galmeren.conemail.mail;

import com.galmeren.conemail.service.MailService;

/**
 * Reads the answers of an IMAP IDLE session: a grown message count brings the new-mail
 * notification. The session ends when the server closes it or stays silent for 29 minutes
 * (the next mail check starts a new one).
 */
final class IdleThread extends Thread {

	private final Store store;
	private final MailConnection connection;
	private final long accountId;
	private int count;

	IdleThread(Store store, MailConnection connection, long accountId, int count) {
		this.store = store;
		this.connection = connection;
		this.accountId = accountId;
		this.count = count;
		setDaemon(true);
	}

	@Override
	public final void run() {
		try {
			connection.setTimeout(29 * 60 * 1000);
			while (true) {
				String line = connection.readLine();
				if (line.startsWith("* ") && line.endsWith(" EXISTS")) {
					int exists = Integer.parseInt(line.substring(2, line.length() - 7));
					if (exists > count)
						MailService.notifyNewMail(store.context, accountId);
					count = exists;
				} else if (line.startsWith("* ") && line.endsWith(" EXPUNGE")) {
					count--;
				}
			}
		} catch (Exception e) {
			// closed, silent too long or not understood: the session ends
		} finally {
			store.endIdle(connection);
		}
	}
}
