package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.os.Handler;
import android.os.Message;

/**
 * Handler class that opens dialog prompts for the
 * reminder while it is not finishing.
 */
final class ReminderMessageHandler extends Handler {
    private final TaskReminderView owner;

    /**
     * Constructor for this handler class.
     */
    ReminderMessageHandler(final TaskReminderView owner) {
        super();
        this.owner = owner;
    }
    
    /**
     * Shows dialog 5 for message 13 and dialog 6 for message 14.
     */
    public final void handleMessage(final Message msg) {
        try {
            if (!this.owner.isFinishing()) {
                switch (msg.what) {
                    case 13:
                        this.owner.showDialog(5);
                        break;
                    case 14:
                        this.owner.showDialog(6);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
