/*
 * When run, shows dialog 2 on the owning activity of the given task, unless that activity is
 * paused.
 */
package com.galmeren.conemail.activity.setup;

final class ShowErrorDialogRunnable implements Runnable {
    final CheckAccountSettingsTask task;

    ShowErrorDialogRunnable(final CheckAccountSettingsTask task2) {
        task = task2;
    }

    @Override
    public final void run() {
        if (!task.git.paused) {
            task.git.showDialog(2);
        }
    }
}
