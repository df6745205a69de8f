package com.galmeren.eas.mobcon.ui.activity.email;

import android.view.View;

/**
 * The GAL button: any click opens the directory search dialog; the view is ignored.
 */
final class ActionClickListener implements View.OnClickListener {
    final ComposeEmail activity;

    ActionClickListener(ComposeEmail context) {
        activity = context;
    }

    @Override
    public final void onClick(View view) {
        ComposeEmail.showGalSearchDialog(activity);
    }
}
