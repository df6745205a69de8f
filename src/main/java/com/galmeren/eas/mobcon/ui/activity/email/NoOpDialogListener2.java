package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.DialogInterface;

/**
 * Empty handler: a click changes no compose state.
 */
final class NoOpDialogListener2 implements DialogInterface.OnClickListener {
    final ComposeEmail activity;

    NoOpDialogListener2(ComposeEmail context) {
        activity = context;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
