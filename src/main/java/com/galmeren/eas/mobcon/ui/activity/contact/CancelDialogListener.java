/*
 * Dialog click handler that, on any button press, asks the owning UniversalContacts screen to
 * refresh its contacts, passing false.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.content.DialogInterface;

final class CancelDialogListener implements android.content.DialogInterface.OnClickListener {
    final UniversalContacts contacts;

    CancelDialogListener(UniversalContacts universalcontacts) {
        super();
        contacts = universalcontacts;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        contacts.refreshContacts(false);
    }
}
