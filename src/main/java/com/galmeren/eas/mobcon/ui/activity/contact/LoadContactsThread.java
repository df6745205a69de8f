/*
 * Background thread that prepares the contact list screen once no contact sync is running. It
 * loads the account if needed and loads contacts in search or normal mode, chosen by the intent's
 * SEARCH extra. It then builds the name suggestion adapter and attaches the click listeners.
 * Adapter and text changes go through mainHandler codes 7, 2 and 3. Any failure closes the
 * request-code-9 activity and posts a what=0 error message.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.os.Bundle;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.storage.PingManager;

final class LoadContactsThread extends Thread {
	@Override
	public final void run() {
		// Busy-wait until the running contact sync has finished
		while(PingManager.contactSyncing)
		{
		}
		try {
			if (list.account == null)
				list.loadAccount();
			String tag = "account" + list.account;
			boolean flag = list.getIntent().getBooleanExtra("SEARCH", false);
			list.getIntent().getStringExtra("QUERY");
			list.loadContacts(flag);
			ContactList.lastStatus = ContactList.searchQuery;
			list.mainHandler.sendEmptyMessage(7);
			// The adapter is built from ContactList.contactNames after loadContacts, and code 2
			// then attaches it to the search field.
			list.listAdapter = new ArrayAdapter<>(list.appContext,
					android.R.layout.simple_dropdown_item_1line,
					ContactList.contactNames.toArray());
			list.mainHandler.sendEmptyMessage(2);
			list.searchField.setOnItemClickListener(new LoadContactsItemClickListener(
					this));
			imageView
					.setOnClickListener(new LoadContactsSearchClickListener(this));
			list.contactListView = (ListView) list.findViewById(R.id.listcontacts);
			list.contactListView.setCacheColorHint(0);
			list.contactListView
					.setOnItemClickListener(new ContactListItemClickListener(
							this));	
			
			list.contactListView
					.setOnItemLongClickListener(new ContactListItemLongClickListener(
							this));
			// With exactly one contact in search mode, only the request-code-9 activity is closed.
			// An empty contact adapter returns before the list is posted and the context menu
			// registered, leaving that activity open.
			if (ContactList.contactCount == 1
					&& list.getIntent().getBooleanExtra("SEARCH", false)) {
				list.finishActivity(9);
			} else {
				if (list.contactAdapter.getCount() == 0)
					return;
				list.mainHandler.sendEmptyMessage(3);
				list.registerForContextMenu(list.contactListView);
				list.finishActivity(9);
			}
		} catch (Exception ex) {
			list.finishActivity(9);
			ex.printStackTrace();
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("errMsg", ex.getMessage());
			message.setData(bundle);
			message.what = 0;
			list.mainHandler.sendMessage(message);
		}
	}

	LoadContactsThread(ContactList contactList, ImageView imageView) {
		super();
		this.list = contactList;
		this.imageView = imageView;
	}

	final ContactList list;
	private final ImageView imageView;
}
