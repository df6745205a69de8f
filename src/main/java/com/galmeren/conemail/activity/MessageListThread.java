package com.galmeren.conemail.activity;

import com.galmeren.conemail.mail.Store;

/**
 * Reads the inbox headers of the list's account, then hands them to the list.
 */
final class MessageListThread extends Thread {

	private final MessageList list;

	MessageListThread(MessageList list) {
		this.list = list;
	}

	@Override
	public final void run() {
		try {
			list.headers = Store.getInstance(list.account.getStoreUri(list), list, null).getInboxHeaders();
		} catch (Exception e) {
			list.error = e.getMessage();
		}
		list.runOnUiThread(list);
	}
}
