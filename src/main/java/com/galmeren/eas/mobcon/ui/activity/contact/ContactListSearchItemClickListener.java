/*
 * Handles a tap on a suggestion in the contact list's search field. It leaves search mode, stores
 * the trimmed text in the shared static ContactList.searchQuery, and then either shows an error or
 * starts the search. It reaches the list through the SearchThread that created it.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.galmeren.eas.mobcon.ui.activity.R;

/**
 * Choosing a suggestion searches for the trimmed field text. An empty or whitespace-only field
 * shows an error instead.
 */
final class ContactListSearchItemClickListener implements AdapterView.OnItemClickListener {
	@Override
	public final void onItemClick(AdapterView<?> paramAdapterView,
			View paramView, int paramInt, long paramLong) {
		// Search mode is turned off on every tap, so an empty query also leaves it off.
		ContactList.searchMode = false;
		AutoCompleteTextView searchTxt = (AutoCompleteTextView) parent.list.findViewById(R.id.txtContact);
		ContactList.searchQuery = searchTxt.getText().toString().trim();
		if (ContactList.searchQuery.length() == 0) {
				parent.list.showErrorDialog("Enter the search string");
		} else {
			parent.list.startSearch();
		}
	}

	ContactListSearchItemClickListener(SearchThread paramSearchThread) {
		this.parent = paramSearchThread;
	}

	/**
	 * The thread is held only to reach its ContactList through parent.list.
	 */
	final SearchThread parent;
}
