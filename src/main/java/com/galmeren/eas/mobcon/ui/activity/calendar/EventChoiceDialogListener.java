/*
 * Dialog list handler that cancels the dialog and writes the picked entry into the editor's choice
 * field.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.DialogInterface;

final class EventChoiceDialogListener implements DialogInterface.OnClickListener {
    final CalendarEventAddEdit eventEdit;
    /**
     * Labels indexed by the dialog's which argument, so this array must be in the same order as
     * the items the dialog shows.
     */
    private final String[] choices;

    EventChoiceDialogListener(CalendarEventAddEdit edit, String[] choices) {
        eventEdit = edit;
        this.choices = choices;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        eventEdit.choiceField.setText(choices[which]);
    }
}
