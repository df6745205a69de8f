/*
 * Dialog click listener whose onClick does nothing; it keeps the ComposeEmail passed to its
 * constructor in a field that onClick never reads.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.DialogInterface;

/**
 * Empty handler: a click changes no compose state.
 */
final class ComposeGalSearchNoOpListener implements DialogInterface.OnClickListener {
    final ComposeEmail activity;

    ComposeGalSearchNoOpListener(ComposeEmail context) {
        activity = context;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
