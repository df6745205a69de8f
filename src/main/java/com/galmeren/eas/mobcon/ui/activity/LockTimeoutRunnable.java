/*
 * Caps the device's lock timeout at 5 * 60 * 1000 = 300000 ms for the controller's admin
 * component, then cancels the controller's lock timer if one is set.
 */
package com.galmeren.eas.mobcon.ui.activity;

final class LockTimeoutRunnable implements Runnable {
    final LockTimerTask task;

    LockTimeoutRunnable(LockTimerTask task) {
        super();
        this.task = task;
    }

    @Override
    public final void run() {
        task.controller.devicePolicyManager.setMaximumTimeToLock(task.controller.adminComponent, 5 * 60 * 1000L);
        if (task.controller.lockTimer != null) {
            task.controller.lockTimer.cancel();
        }
    }
}
