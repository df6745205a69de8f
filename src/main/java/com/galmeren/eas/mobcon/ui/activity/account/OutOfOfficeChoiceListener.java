/*
 * Maps the checked row of the out-of-office list dialog to SettingsExpList.outOfOffice (0, 1 or
 * 2). Choosing row 2 also opens OutOfOfficeDatePicker for a result with request code 5.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.SparseBooleanArray;

final class OutOfOfficeChoiceListener implements DialogInterface.OnClickListener {
    final SettingsExpList list;

    OutOfOfficeChoiceListener(SettingsExpList list) {
        this.list = list;
    }

    public final void onClick(DialogInterface dialog, int which) {
        SparseBooleanArray checked = ((android.app.AlertDialog)dialog).getListView().getCheckedItemPositions();
        // Rows are tested in order, so the lowest checked row wins; with none checked, the field
        // is left alone.
        if(checked.get(0)) {
            this.list.outOfOffice = 0;
        } else if(checked.get(1)) {
            this.list.outOfOffice = 1;
        } else if(checked.get(2)) {
            this.list.outOfOffice = 2;
            Intent intent = new Intent(this.list.context, OutOfOfficeDatePicker.class);
            this.list.startActivityForResult(intent, 5);
        }

    }
}
