/*
 * Save button of OutOfOfficeSettings: copies the two message fields onto the activity, then
 * returns them with the sender options as extras and result code -1 (RESULT_OK) before closing.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

final class OutOfOfficeSettingsSaveListener implements View.OnClickListener {
    private final EditText externalMsgField;
    private final CheckBox knownSenderBox;
    private final EditText internalMsgField;
    final OutOfOfficeSettings settings;
    private final CheckBox unknownSenderBox;

    /**
     * Argument order matters: first EditText is the internal message, second the external one,
     * then the known and unknown sender checkboxes.
     */
    OutOfOfficeSettingsSaveListener(OutOfOfficeSettings outOfOfficeSettings, EditText editText, EditText editText2, CheckBox checkBox, CheckBox checkBox2) {
        this.settings = outOfOfficeSettings;
        this.internalMsgField = editText;
        this.externalMsgField = editText2;
        this.knownSenderBox = checkBox;
        this.unknownSenderBox = checkBox2;
    }

    public final void onClick(final View v) {
        try {
            this.settings.unregisterReceiver(this.settings.receiver);
        } catch (Exception e) {
        }
        // The texts are stored on the settings activity as well as in the result intent.
        this.settings.internalMsg = this.internalMsgField.getText().toString();
        this.settings.externalMsg = this.externalMsgField.getText().toString();
        Intent intent = new Intent();
        intent.putExtra("INTERNAL_MSG", this.settings.internalMsg);
        intent.putExtra("EXTERNAL_MSG", this.settings.externalMsg);
        // SENDER_INSIDE is always sent as true, whatever value the screen was opened with.
        intent.putExtra("SENDER_INSIDE", true);
        // The sender flags are read straight from the checkboxes, not from the knownSenderChecked
        // and unknownSenderChecked fields kept by the checkbox listeners.
        intent.putExtra("EXTERNAL_KNOWN_SENDER", this.knownSenderBox.isChecked());
        intent.putExtra("EXTERNAL_UNKNOWN_SENDER", this.unknownSenderBox.isChecked());
        this.settings.setResult(-1, intent);
        this.settings.finish();
    }
}
