/*
 * Copies the row picked in the contact-filter list dialog into SettingsExpList.contactFilters,
 * without writing anything to the database.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

final class ContactFiltersChoiceListener implements DialogInterface.OnClickListener {
    final SettingsExpList list;

    ContactFiltersChoiceListener(SettingsExpList list) {
        this.list = list;
    }

    public final void onClick(DialogInterface dialog, int which) {
        ListView listView = ((android.app.AlertDialog)dialog).getListView();
        listView.getCheckedItemPositions();
        // Row 0 is tested first, so it wins over row 1; if neither row is checked, contactFilters
        // keeps its previous value.
        if(listView.getCheckedItemPositions().get(0)) {
            this.list.contactFilters = 0;
        } else if(listView.getCheckedItemPositions().get(1)) {
            this.list.contactFilters = 1;
        }

    }
}
