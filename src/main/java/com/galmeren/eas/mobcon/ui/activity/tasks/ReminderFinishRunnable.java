package com.galmeren.eas.mobcon.ui.activity.tasks;

/**
 * Runnable that runs the reminder's trial check, ignoring failures.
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
     * Runs the trial check.
     */
    public final void run() {
        try {
            this.owner.checkTrialPeriod();
        } catch (Exception e) {

        }
    }
}
