/*
 * Button handler for the contact-filter dialog whose empty body leaves every field and stored
 * setting unchanged.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.DialogInterface;

final class ContactFiltersDismissListener implements DialogInterface.OnClickListener {
    final SettingsExpList list;

    ContactFiltersDismissListener(SettingsExpList list) {
        this.list = list;
    }

    public final void onClick(DialogInterface dialog, int which) {
    }
}
