/*
 * Dialog button handler for PasswordEntry: after a PIN mismatch message, it clears the flag and
 * empties the PIN field so the next attempt starts blank.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.DialogInterface;
import android.widget.EditText;

import com.galmeren.eas.mobcon.ui.activity.R;

final class PasswordEntryDialogListener implements DialogInterface.OnClickListener {
    final PasswordEntry entry;

    PasswordEntryDialogListener(PasswordEntry passwordEntry) {
        this.entry = passwordEntry;
    }

    public final void onClick(final DialogInterface dialog, final int which) {
        // With no mismatch shown, the field keeps what was typed.
        if (this.entry.mismatchShown) {
            this.entry.mismatchShown = false;
            ((EditText) this.entry.findViewById(R.id.editTxtPin)).setText("");
        }
    }
}
