/*
 * Handles the search button by reading the trimmed text of the contact search box into the
 * screen's searchQuery, then showing an error for empty input or opening the search results.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.view.View;
import android.widget.AutoCompleteTextView;

import com.galmeren.eas.mobcon.ui.activity.R;

final class SearchButtonClickListener implements android.view.View.OnClickListener {
    final InitContactsThread owner;

    SearchButtonClickListener(InitContactsThread eventthread) {
        super();
        owner = eventthread;
    }

    public final void onClick(View view) {
        owner.contacts.skipSelection = false;
        AutoCompleteTextView autocompletetextview = (AutoCompleteTextView)owner.contacts.findViewById(R.id.txtContact);
        owner.contacts.searchQuery = autocompletetextview.getText().toString().trim();
                        
        // Input made only of spaces trims to empty and counts as no input.
        if (owner.contacts.searchQuery.length() == 0) {
        	owner.contacts.showSearchError("Enter the search string");
        }  else {
            owner.contacts.openSearchResults();
        }
    }
}
