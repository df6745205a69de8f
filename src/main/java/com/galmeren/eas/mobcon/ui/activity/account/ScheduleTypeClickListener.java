/*
 * Click handler that lets the AutoSyncSettings screen go on only when at least one of three
 * schedule-type radio buttons is checked; otherwise it shows the select-schedule-type alert.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.View;
import android.widget.RadioButton;

import com.galmeren.eas.mobcon.ui.activity.R;

final class ScheduleTypeClickListener implements View.OnClickListener {
    final AutoSyncSettings settingsScreen;
    /**
     * The constructor argument order sets the roles: first everyDayButton, then weekDaysButton,
     * then customButton.
     */
    private final RadioButton everyDayButton;
    private final RadioButton weekDaysButton;
    private final RadioButton customButton;

    ScheduleTypeClickListener(AutoSyncSettings settings, RadioButton button, RadioButton button1, RadioButton button2) {
        this.settingsScreen = settings;
        this.everyDayButton = button;
        this.weekDaysButton = button1;
        this.customButton = button2;
    }

    public final void onClick(View view) {
        // One checked button is enough. This handler does not pass on which one is checked.
        if (this.everyDayButton.isChecked() || this.weekDaysButton.isChecked() || this.customButton.isChecked()) {
            this.settingsScreen.continueWithScheduleType();
        } else {
            // The alert text comes from the screen's own string resources, so the screen must
            // still be alive to be resolved.
            this.settingsScreen.showAlert(this.settingsScreen.getString(R.string.select_scheduletype));
        }

    }
}
