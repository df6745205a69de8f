/*
 * Click handler for a contact-filter dialog button with an empty body, so it changes no filter
 * value or other state.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.DialogInterface;

final class ContactFiltersCancelListener implements DialogInterface.OnClickListener {
    final SettingsExpList list;

    ContactFiltersCancelListener(SettingsExpList list) {
        this.list = list;
    }

    public final void onClick(DialogInterface dialog, int which) {
    }
}
