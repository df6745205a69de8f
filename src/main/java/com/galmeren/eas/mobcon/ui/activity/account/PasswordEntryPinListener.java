/*
 * Compares the text typed in the PIN field with the expected PIN, ignoring leading and trailing
 * whitespace. A match resets the failure counters, sets the pause and pending flags on EASSync and
 * opens PinPrompt with request code 25. A mismatch counts toward EASSync.deviceWipeState and leads
 * to a warning, a final warning or a wipe.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.R;

final class PasswordEntryPinListener implements View.OnClickListener {
    final PasswordEntry entry;
    private final String expectedPin;

    PasswordEntryPinListener(PasswordEntry passwordEntry, String pin) {
        this.entry = passwordEntry;
        this.expectedPin = pin;
    }

    public final void onClick(final View v) {
        try {
            String enteredPin = ((EditText) this.entry.findViewById(R.id.editTxtPin)).getText().toString();
            if (this.expectedPin.trim().equals(enteredPin.trim())) {
                // syncStep serves as the failure counter; a correct PIN resets it to 0.
                EASSync.syncStep = 0;
                EASSync.pendingCount = 0;
                EASSync.paused = true;
                EASSync.pinResultPending = true;
                Intent intent = new Intent(this.entry.context, PinPrompt.class);
                intent.putExtra("IS_PIN", true);
                this.entry.startActivityForResult(intent, 25);
                return;
            }
            // Count the failed attempt; warn before the last one, wipe once the limit is reached
            EASSync.syncStep++;
            // With deviceWipeState 5, failures 1 to 3 show the mismatch text, the 4th shows the
            // data wipe warning and the 5th wipes.
            if (EASSync.syncStep <= EASSync.deviceWipeState - 2) {
                this.entry.mismatchShown = true;
                this.entry.showError(this.entry.getString(R.string.password_mismatch));
                return;
            } else if (EASSync.syncStep == EASSync.deviceWipeState - 1) {
                this.entry.mismatchShown = true;
                this.entry.showError(this.entry.getString(R.string.data_wipe));
                return;
            } else {
                // Counters are cleared before the wipe so any later entry starts counting from
                // zero.
                EASSync.pendingCount = 0;
                EASSync.syncStep = 0;
                PasswordEntry.performWipe(this.entry);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        EASSync.pendingCount = 0;
        EASSync.syncStep = 0;
        PasswordEntry.performWipe(this.entry);
    }
}
