/*
 * Adapter for the universal contacts list that reads rows straight from the owning screen's
 * labels, subtitles and contacts arrays. It builds a ContactRowView for a new row or updates a
 * recycled one in place.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

final class UniversalContactsAdapter extends BaseAdapter {
    private ArrayList items;

    private Context context;

    final UniversalContacts contacts;

    public UniversalContactsAdapter(UniversalContacts universalcontacts, Context context1) {
        super();

        contacts = universalcontacts;
        items = new ArrayList();
        context = context1;
    }

    @Override
    public final int getCount() {
        // The row count follows labels, which can be one longer than contacts when the placeholder
        // row is shown.
        return contacts.labels.length;
    }

    @Override
    public final Object getItem(int i) {
        return contacts.labels[i];
    }

    @Override
    public final long getItemId(int i) {
        // Ids equal positions; ContactItemLongClickListener relies on this when it stores the id
        // as the selected position.
        return (long)i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup) {
        ContactRowView rowView;
        // The no-contacts placeholder row has a label but no contact, so it gets no email.
        String email = i < contacts.contacts.length ? contacts.contacts[i].getEmail() : "";
        if (view == null) {
            rowView = new ContactRowView(contacts, context, contacts.labels[i], email, contacts.subtitles[i], i);
        } else {
            // A recycled row gets the new position's name, color and phone, but its view id, set
            // only at creation, keeps the old position.
            rowView = (ContactRowView)view;
            if (rowView == null) {
                rowView = new ContactRowView(contacts, context, contacts.labels[i], email, contacts.subtitles[i], i);
            }

            try {
                String s = "contactFetchBean" + contacts.contacts;
                UniversalContacts.traceLog();

                String s1 = "aName[position] " + contacts.labels[i];
                UniversalContacts.traceLog();

                String s2 = "aPhone[position] " + contacts.subtitles[i];
                UniversalContacts.traceLog();

                rowView.setNameAndColor(contacts.labels[i], email);
                rowView.setPhone(contacts.subtitles[i]);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        return rowView;
    }
}
