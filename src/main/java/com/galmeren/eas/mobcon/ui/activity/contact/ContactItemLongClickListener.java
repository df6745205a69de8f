/*
 * Records which row was long-pressed in the owner's selectedPosition, then returns false so the
 * press is not consumed and the context menu registered on the list can still open.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.view.View;
import android.widget.AdapterView;

final class ContactItemLongClickListener implements android.widget.AdapterView.OnItemLongClickListener {
    final InitContactsThread owner;

    ContactItemLongClickListener(InitContactsThread eventthread) {
        super();
        owner = eventthread;
    }

    @Override
    public final boolean onItemLongClick(AdapterView adapterview, View view, int i, long l) {
        // Uses the row id. UniversalContactsAdapter returns the position as the id.
        owner.contacts.selectedPosition = (int)l;
        String s = "........setOnItemLongClickListener......list pos...." + owner.contacts.selectedPosition;
        UniversalContacts.traceLog();
        return false;
    }
}
