/*
 * Runs when a suggestion is picked from the search box's autocomplete list. It ignores which item
 * was picked and reads the box's text instead, then follows the same path as the search button.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.galmeren.eas.mobcon.ui.activity.R;

final class SearchItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    final InitContactsThread owner;

    SearchItemClickListener(InitContactsThread eventthread) {
        super();
        owner = eventthread;
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
        owner.contacts.skipSelection = false;
        String s = "sQuery 2 " + owner.contacts.searchQuery;
        UniversalContacts.traceLog();
        AutoCompleteTextView autocompletetextview = (AutoCompleteTextView)owner.contacts.findViewById(R.id.txtContact);
        // When this runs, the box already holds the picked suggestion, so its trimmed text becomes
        // the query and blank text shows the error.
        owner.contacts.searchQuery = autocompletetextview.getText().toString().trim();
        if (owner.contacts.searchQuery.length() == 0) {
            owner.contacts.showSearchError("Enter the search string");
        } else {
            owner.contacts.openSearchResults();
        }
    }
}
