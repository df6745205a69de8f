/*
 * When a dialog button is pressed and PolicyManager reports the device wiped, unregisters the
 * screen receiver and closes the universal contacts screen; otherwise nothing happens.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyManager;

final class ExitDialogListener implements android.content.DialogInterface.OnClickListener {
    final UniversalContacts contacts;

    ExitDialogListener(UniversalContacts universalcontacts) {
        super();
        contacts = universalcontacts;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        if (PolicyManager.deviceWiped) {
            // Unregistering throws if the receiver is not registered, and that exception is
            // ignored.
            try {
                contacts.unregisterReceiver(contacts.screenReceiver);
            } catch (Exception exception) {
            }
            contacts.finish();
        }
    }
}
