package com.galmeren.eas.mobcon.ui.activity.tasks;

/**
 * Runnable that closes the reminder, ignoring failures.
 */
final class ReminderFinishRunnable implements Runnable {
    private final TaskReminderView owner;

    /**
     * Constructor for this runnable.
     */
    ReminderFinishRunnable(final TaskReminderView owner) {
        this.owner = owner;
    }

    /**
     * Closes the reminder.
     */
    public final void run() {
        try {
            this.owner.closeReminder();
        } catch (Exception e) {

        }
    }
}
