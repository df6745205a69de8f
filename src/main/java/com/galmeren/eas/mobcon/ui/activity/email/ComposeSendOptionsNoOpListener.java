/*
 * Dialog click listener whose onClick is empty, so a click changes nothing; it only stores the
 * ComposeEmail handed to its constructor.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.DialogInterface;

/**
 * Empty handler: a click changes no compose state.
 */
final class ComposeSendOptionsNoOpListener implements DialogInterface.OnClickListener {
    final ComposeEmail activity;

    ComposeSendOptionsNoOpListener(ComposeEmail context) {
        activity = context;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
