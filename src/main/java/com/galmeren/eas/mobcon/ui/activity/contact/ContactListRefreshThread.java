/*
 * Background thread that reloads the contact cache for HashUtil.defaultKey and sends progress code
 * 33. It then refreshes the list with the given flag, closes the request-code-9 activity and posts
 * what=4 to mainHandler.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import com.galmeren.eas.cache.ContactCache;
import com.galmeren.eas.sorting.HashUtil;

final class ContactListRefreshThread extends Thread {
	@Override
	public final void run() {
		ContactCache.loadContacts(list.appContext, 
				HashUtil.defaultKey);
		list.progressHandler.sendEmptyMessage(33);
		list.refreshContacts(refresh);
		list.finishActivity(9);
		list.mainHandler.sendEmptyMessage(4);
	}

	ContactListRefreshThread(ContactList contactList, boolean sync) {
		super();
		this.list = contactList;
		this.refresh = sync;
	}

	final ContactList list;
	private final boolean refresh;
}
