/*
 * Background thread that reruns the contact load for a search. It loads the account if needed,
 * clears the static contacts array and loads contacts in non-search mode. It then posts codes 7
 * and 2 so the search text and suggestions are refreshed.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.os.Bundle;
import android.os.Message;
import android.widget.ListView;

import com.galmeren.eas.mobcon.ui.activity.R;

final class SearchThread extends Thread {
	@Override
	public final void run() {
		if (list.account == null)
			list.loadAccount();
		 ContactList.contacts = null;
		try {
			list.loadContacts(false);
			
			ContactList.lastStatus = ContactList.searchQuery;
			list.mainHandler.sendEmptyMessage(7);
			list.mainHandler.sendEmptyMessage(2);
			list.searchField.setOnItemClickListener(new ContactListSearchItemClickListener(
					this));
			list.contactListView = (ListView) list.findViewById(R.id.listcontacts);
			list.contactListView.setCacheColorHint(0);
			list.finishActivity(9);
		} catch (Exception e) {
			// Failures are reported as a what=0 errMsg message, and the request-code-9 activity is
			// not closed on this path.
			e.printStackTrace();
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("errMsg", e.getMessage());
			message.setData(bundle);
			message.what = 0;
			list.mainHandler.sendMessage(message);
		}
	}

	SearchThread(ContactList contactList) {
		super();
		this.list = contactList;
	}

	final ContactList list;
}
