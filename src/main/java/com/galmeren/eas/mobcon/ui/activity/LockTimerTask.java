/*
 * A TimerTask that, each time it fires, starts a new thread running LockTimeoutRunnable, so the
 * policy call runs off the timer's thread.
 */
package com.galmeren.eas.mobcon.ui.activity;

import java.util.TimerTask;

final class LockTimerTask extends TimerTask {
    final DeviceLock.Controller controller;

    LockTimerTask(DeviceLock.Controller controller) {
        super();
        this.controller = controller;
    }

    @Override
    public final void run() {
        new Thread(new LockTimeoutRunnable(this)).start();
    }
}
