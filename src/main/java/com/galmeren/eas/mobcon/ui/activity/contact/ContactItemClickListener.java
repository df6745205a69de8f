/*
 * Handles a tap on a row of the contacts list set up by InitContactsThread. It looks up the tapped
 * contact, stores it in ContactList.selectedContact, and opens ViewContact for it with request
 * code 2.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

final class ContactItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    final InitContactsThread owner;

    ContactItemClickListener(InitContactsThread eventthread) {
        super();
        owner = eventthread;
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
        owner.contacts.skipSelection = false;
        UniversalContacts.traceLog();

        if (owner.contacts.contactCount != 0) {
            ContactList.selectedContact = null;
            // Looks up the contact by the tapped row's client id, parsed as an int, and its email;
            // a client id that is not a number throws NumberFormatException here.
            ContactList.selectedContact = owner.contacts.findContact(Integer.parseInt(owner.contacts.contacts[i].getClientId()), owner.contacts.contacts[i].getEmail());
            String s = "...........onItemClick...........ClientId...." + ContactList.selectedContact.getClientId();
            UniversalContacts.traceLog();
            s = "...........onItemClick...........getFirstName...." + ContactList.selectedContact.getFirstName();
            UniversalContacts.traceLog();
            Intent intent = new Intent(owner.contacts.appContext, ViewContact.class);
            // The extras tell ViewContact it was not opened from a search and came from the
            // universal list, and they carry the tapped position and its email.
            Bundle bundle = new Bundle();
            bundle.putBoolean("SEARCH", false);
            bundle.putBoolean("UNIVERSAL", true);
            bundle.putInt("ID", i);
            bundle.putString("EMAIL", owner.contacts.contacts[i].getEmail());
            intent.putExtras(bundle);
            owner.contacts.startActivityForResult(intent, 2);
        }
    }
}
