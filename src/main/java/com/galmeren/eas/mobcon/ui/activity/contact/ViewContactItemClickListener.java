/*
 * On a tap in ViewContact's list, stores the tapped position as selectedIndex, then passes that
 * same position to loadContact.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.view.View;
import android.widget.AdapterView;

final class ViewContactItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    final ViewContact contact;

    ViewContactItemClickListener(ViewContact viewcontact) {
        super();
        contact = viewcontact;
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
        ViewContact.traceLog();
        contact.selectedIndex = i;
        contact.loadContact(i);
    }
}
