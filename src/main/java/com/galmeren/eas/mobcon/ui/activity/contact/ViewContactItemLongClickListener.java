/*
 * Leaves long presses in ViewContact's list unconsumed by returning false, so the list's default
 * long-press handling still runs.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.view.View;
import android.widget.AdapterView;

final class ViewContactItemLongClickListener implements android.widget.AdapterView.OnItemLongClickListener {
    final ViewContact contact;

    ViewContactItemLongClickListener(ViewContact viewcontact) {
        super();
        contact = viewcontact;
    }

    @Override
    public final boolean onItemLongClick(AdapterView adapterview, View view, int i, long l) {
        return false;
    }
}
