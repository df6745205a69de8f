/*
 * Handler that reacts to a PIN check result for PausePinEntry: what 0 opens PinPrompt with IS_PIN
 * set under request code 25, what 1 shows a wrong-password alert, and any other code does nothing.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class PausePinEntryHandler extends Handler {
    final PausePinEntry entry;

    PausePinEntryHandler(PausePinEntry pausePinEntry) {
        this.entry = pausePinEntry;
    }

    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                Intent intent = new Intent(this.entry.context, PinPrompt.class);
                intent.putExtra("IS_PIN", true);
                this.entry.startActivityForResult(intent, 25);
                return;
            case 1:
                this.entry.showSecurityAlert("Wrong password");
                return;
            default:
                return;
        }
    }
}
