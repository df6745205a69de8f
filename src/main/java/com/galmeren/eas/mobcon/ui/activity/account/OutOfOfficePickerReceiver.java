/*
 * On any broadcast it is registered for, closes OutOfOfficeDatePicker, clears
 * AppState.reminderActive and moves EASSync.menuCounter from 3 back to 1. Other counter values are
 * left unchanged, and the intent is not read.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.mobcon.ui.activity.EASSync;

final class OutOfOfficePickerReceiver extends BroadcastReceiver {
    final OutOfOfficeDatePicker picker;

    OutOfOfficePickerReceiver(OutOfOfficeDatePicker outOfOfficeDatePicker) {
        this.picker = outOfOfficeDatePicker;
    }

    public final void onReceive(Context context, Intent intent) {
        this.picker.finish();
        AppState.reminderActive = false;
        if (EASSync.menuCounter == 3) {
            EASSync.menuCounter = 1;
        }
    }
}
