/*
 * Click listener for the search icon with the same logic as the suggestion-click listener. It
 * trims the field text into ContactList.searchQuery, shows an error for blank input and otherwise
 * starts the search.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.view.View;
import android.widget.AutoCompleteTextView;

import com.galmeren.eas.mobcon.ui.activity.R;

final class LoadContactsSearchClickListener implements View.OnClickListener {
	@Override
	public final void onClick(View paramView) {
		// searchMode is cleared before the check, so it stays false even when no search starts.
		ContactList.searchMode = false;
		AutoCompleteTextView searchTxt = (AutoCompleteTextView) parent.list.findViewById(R.id.txtContact);
		ContactList.searchQuery = searchTxt.getText().toString().trim();
		if (ContactList.searchQuery.length() == 0) {
				parent.list.showErrorDialog("Enter the search string");
		} else {
			parent.list.startSearch();
		}
	}

	LoadContactsSearchClickListener(LoadContactsThread paramLoadContactsThread) {
		this.parent = paramLoadContactsThread;
	}

	final LoadContactsThread parent;
}
