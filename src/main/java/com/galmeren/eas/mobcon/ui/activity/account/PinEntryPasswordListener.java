/*
 * Dialog button handler for PinEntry: whichever button is pressed, it starts PasswordEntry for a
 * result with request code 1 so the user can leave PIN entry.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.DialogInterface;
import android.content.Intent;

final class PinEntryPasswordListener implements DialogInterface.OnClickListener {

    PinEntryPasswordListener(final PinEntry activity2) {

        this.activity = activity2;

    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {

        final Intent pwd = new Intent(this.activity.context, PasswordEntry.class);
        this.activity.startActivityForResult(pwd, 1);

    }

    private final PinEntry activity;

}
