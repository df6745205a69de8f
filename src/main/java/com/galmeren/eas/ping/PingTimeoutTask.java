/*
 * Fires when a request outlives its timer: it stops the shared timer, raises PingSender.timedOut,
 * then calls the owning sender's handleTimeout.
 */
package com.galmeren.eas.ping;

import java.util.TimerTask;

final class PingTimeoutTask extends TimerTask {

    final PingSender owner;

    PingTimeoutTask(PingSender sender) {
        owner = sender;
    }

    @Override
    public final void run() {
        PingSender.cancelTimer();
        PingSender.timedOut = true;
        owner.handleTimeout();
    }
}
