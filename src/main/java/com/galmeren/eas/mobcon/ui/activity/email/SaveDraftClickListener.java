package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.Context;
import android.view.View;

/**
 * Builds the mail bean, then marks a discard so that AddressLoadTask, started with the active
 * context, saves the draft before it loads anything.
 */
final class SaveDraftClickListener implements View.OnClickListener {
    final ComposeEmail activity;

    SaveDraftClickListener(ComposeEmail context) {
        activity = context;
    }

    @Override
    public final void onClick(View view) {
        // Any exception ends the handler after logging, including from unregistering an
        // unregistered receiver.
        try {
            activity.buildMailBean();
            ComposeEmail.markDiscardRequested(activity);
            new AddressLoadTask(activity).execute(new Context[]{ComposeEmail.activeContext});
            if (!(activity.originalFrom == null || activity.mailBean == null)) {
                activity.mailBean.update(activity.originalFrom);
            }
            activity.unregisterReceiver(activity.screenReceiver);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
