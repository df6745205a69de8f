/*
 * Runs a message loop on its own thread and, once running, stores a PingHandler built on that loop
 * into the owning manager's handler field.
 */
package com.galmeren.eas.storage;

import android.os.Looper;

final class PingLooperThread extends Thread {

    final PingManager owner;

    PingLooperThread(PingManager manager) {
        owner = manager;
    }

    @Override
    public final void run() {
        Looper.prepare();
        owner.handler = new PingHandler(this);
        Looper.loop();
    }
}
