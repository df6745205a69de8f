/*
 * Opens OutOfOfficeSettings for a result, passing the message texts and sender choices held by
 * OutOfOffice together with the current state of its enabled checkbox.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

final class OutOfOfficeSettingsOpenListener implements View.OnClickListener {
    private final Button button;
    final OutOfOffice outOfOffice;

    OutOfOfficeSettingsOpenListener(OutOfOffice outOfOffice, Button button) {
        this.outOfOffice = outOfOffice;
        this.button = button;
    }

    public final void onClick(final View v) {
        Intent intent = new Intent(this.outOfOffice, OutOfOfficeSettings.class);
        intent.putExtra("ALREADY_SET", this.outOfOffice.alreadySet);
        // The message and sender extras go out only when alreadySet is true; otherwise just
        // ALREADY_SET false and OOF_ENABLED are sent.
        if (this.outOfOffice.alreadySet) {
            intent.putExtra("INTERNAL_MSG", this.outOfOffice.internalMsg);
            intent.putExtra("EXTERNAL_MSG", this.outOfOffice.externalMsg);
            intent.putExtra("SENDER_INSIDE", this.outOfOffice.senderInside);
            intent.putExtra("EXTERNAL_KNOWN_SENDER", this.outOfOffice.externalKnown);
            intent.putExtra("EXTERNAL_UNKNOWN_SENDER", this.outOfOffice.externalUnknown);
        }
        // OOF_ENABLED is always sent and reflects the checkbox at the moment of the click.
        intent.putExtra("OOF_ENABLED", this.outOfOffice.enabledBox.isChecked());
        // Request code 0 keeps this result apart from the date picker, which is started with 1;
        // the returned keys match those OutOfOfficeSettingsSaveListener sets.
        this.outOfOffice.startActivityForResult(intent, 0);
        this.button.requestFocus();
    }
}
