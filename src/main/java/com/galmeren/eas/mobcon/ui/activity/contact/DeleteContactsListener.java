/*
 * Confirms a delete on the universal contacts screen. Each checked contact, then the contact at
 * the stored index, is handled by server id: with an empty trimmed server id it is deleted from
 * the account's reference table by client id, otherwise it is saved with status 2. Afterwards the
 * screen closes and ContactList starts with request code 9. All database work runs between
 * AppState.beginBatch and endBatch, and the database is closed in finally.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.galmeren.eas.db.ContactDatabase;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;

final class DeleteContactsListener implements DialogInterface.OnClickListener {
    final UniversalContacts contacts;

    private final int index;

    DeleteContactsListener(UniversalContacts universalcontacts, int index) {
        super();
        contacts = universalcontacts;
        this.index = index;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        ContactDatabase contactdatabase = new ContactDatabase(contacts.appContext);

        try {
            AppState.beginBatch();
            // checkedItems is indexed in parallel with the static contacts array, so position j
            // must mean the same contact in both.
            for (int j = 0; j < contacts.checkedItems.length; j++) {
                if (contacts.checkedItems[j]) {
                    UniversalContacts.traceLog();

                    // Contacts without a server id only exist locally and are removed directly
                    if (UniversalContacts.contacts[j].getServerId().trim().length() == 0) {
                        UniversalContacts.traceLog();
                        // The table name is built from the hash of the account email, so each
                        // account has its own reference table.
                        contactdatabase.deleteByColumnEquals("DB_EAS_CONTACT_REFERENCE" + HashUtil.hashOf(contacts.accountSettings.getEmail()), "_id",
                                        UniversalContacts.contacts[j].getClientId());
                    } else {
                        UniversalContacts.traceLog();
                        UniversalContacts.contacts[j].setStatus(2);
                        contactdatabase.saveContact(UniversalContacts.contacts[j], true, contacts.accountSettings.getEmail());
                    }
                }
            }

            // Errors while handling the indexed contact or unregistering the screen receiver are
            // swallowed, so the screen still closes and ContactList still opens.
            try {
                if (UniversalContacts.contacts[index].getServerId().trim().length() == 0) {
                    UniversalContacts.traceLog();
                    contactdatabase.deleteByColumnEquals("DB_EAS_CONTACT_REFERENCE" + HashUtil.hashOf(contacts.accountSettings.getEmail()), "_id",
                                    UniversalContacts.contacts[index].getClientId());
                } else {
                    UniversalContacts.traceLog();
                    UniversalContacts.contacts[index].setStatus(2);
                    contactdatabase.saveContact(UniversalContacts.contacts[index], true, contacts.accountSettings.getEmail());
                }
                try {
                    contacts.unregisterReceiver(contacts.screenReceiver);
                } catch (Exception exception1) {
                }
            } catch (Exception exception) {
            }
            UniversalContacts.contacts = null;
            contacts.finish();
            UniversalContacts.skipSelection = false;
            Intent intent = new Intent(contacts.appContext, ContactList.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("SEARCH", false);
            bundle.putString("QUERY", "");
            intent.putExtras(bundle);
            contacts.startActivityForResult(intent, 9);
        } catch (Exception exception2) {
            exception2.printStackTrace();
        } finally {
            contactdatabase.close();
            // endBatch runs even when the delete fails, which pairs it with beginBatch above.
            AppState.endBatch();
        }
    }
}
