package com.galmeren.eas.mobcon.ui.activity.email;

import android.view.View;

/**
 * Any click asks for discard confirmation; the view is ignored.
 */
final class ActionClickListener implements View.OnClickListener {
    final ComposeEmail activity;

    ActionClickListener(ComposeEmail context) {
        activity = context;
    }

    @Override
    public final void onClick(View view) {
        activity.confirmDiscard();
    }
}
