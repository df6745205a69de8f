/*
 * Button handler for the out-of-office dialog whose empty body keeps SettingsExpList.outOfOffice
 * as it was.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.DialogInterface;

final class OutOfOfficeCancelListener2 implements DialogInterface.OnClickListener {
    final SettingsExpList list;

    OutOfOfficeCancelListener2(SettingsExpList list) {
        this.list = list;
    }

    public final void onClick(DialogInterface dialog, int which) {
    }
}
