package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Absorbs all key events of the dialog.
 */
final class ReminderKeyBlockListener implements DialogInterface.OnKeyListener {
    private final TaskReminderView owner;

    /**
     * Constructor for this key block listener.
     */
    ReminderKeyBlockListener(final TaskReminderView owner) {
        this.owner = owner;
    }

    /**
     * Consumes the key so keys such as back cannot close the dialog.
     */
    public final boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
        return true;
    }
}
