/*
 * Lists a contact's phone entries for ViewContact, taking the title, subtitle and icon for
 * position i from the parallel phones, labels and typeIds lists. The row count comes from phones
 * alone, so the other two lists must be at least as long.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

final class ViewContactAdapter extends BaseAdapter {
    final ViewContact contact;

    public ViewContactAdapter(ViewContact viewcontact) {
        super();
        contact = viewcontact;
    }

    @Override
    public final int getCount() {
        return contact.phones.size();
    }

    @Override
    public final Object getItem(int i) {
        // Returns the boxed position itself rather than an entry.
        return i;
    }

    @Override
    public final long getItemId(int i) {
        return (long)i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup) {
        ContactItemView itemView;
        if (view == null) {
            itemView = new ContactItemView(this, contact.context, (String)contact.phones.get(i),
                            (String)contact.labels.get(i), (Integer)contact.typeIds.get(i), i);
        } else {
            itemView = (ContactItemView)view;
            itemView.setTitle((String)contact.phones.get(i));
            itemView.setSubtitle((String)contact.labels.get(i));
            itemView.setIcon(((Integer)contact.typeIds.get(i)).intValue());
        }
        return itemView;
    }
}
