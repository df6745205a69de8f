/*
 * Background thread that refreshes the contact list with the given flag, closes the request-code-9
 * activity and posts what=4 to mainHandler.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

final class ContactReloadThread extends Thread {
	@Override
	public final void run() {
		list.refreshContacts(refresh);
		list.finishActivity(9);
		list.mainHandler.sendEmptyMessage(4);
	}

	ContactReloadThread(ContactList contactList, boolean sync) {
		super();
		this.list = contactList;
		this.refresh = sync;
	}

	final ContactList list;
	private final boolean refresh;
}
