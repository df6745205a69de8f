/*
 * Dialog list handler for the recurrence type. It writes the chosen label into the repeat field
 * and shows the date, time, reminder and repeat rows only for "Once". For any entry after the
 * first, it opens CalendarRecurrenceTypes for a result with request code 12.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

final class RecurrenceTypeDialogListener implements DialogInterface.OnClickListener {
    final CalendarEventAddEdit eventEdit;

    RecurrenceTypeDialogListener(CalendarEventAddEdit edit) {
        eventEdit = edit;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which indexes recurrenceTypes directly, so that array must list the labels in the same
        // order as the dialog's items.
        eventEdit.repeatField
                .setText(eventEdit.recurrenceTypes[which]);
        // Visibility is decided by the label text, not the index, so only an entry reading exactly
        // "Once" shows the rows.
        if (eventEdit.repeatField.getText().toString().equals("Once")) {
            eventEdit.startDateField.setVisibility(View.VISIBLE);
            eventEdit.startTimeField.setVisibility(View.VISIBLE);
            eventEdit.endDateField.setVisibility(View.VISIBLE);
            eventEdit.endTimeField.setVisibility(View.VISIBLE);
            eventEdit.reminderRow.setVisibility(View.VISIBLE);
            eventEdit.repeatRow.setVisibility(View.VISIBLE);
        } else {
            eventEdit.startDateField.setVisibility(View.GONE);
            eventEdit.startTimeField.setVisibility(View.GONE);
            eventEdit.endDateField.setVisibility(View.GONE);
            eventEdit.endTimeField.setVisibility(View.GONE);
            eventEdit.reminderRow.setVisibility(View.GONE);
            eventEdit.repeatRow.setVisibility(View.GONE);
        }
        // Index 0 opens nothing more. Each higher index passes the type label and the current
        // start and end date strings to the recurrence screen.
        if (which > 0) {
            Intent intent = new Intent(
                    eventEdit.context,
                    CalendarRecurrenceTypes.class);
            intent.putExtra("REC_TYPE",
                    eventEdit.recurrenceTypes[which]);
            intent.putExtra("REC_SDATE",
                    eventEdit.startDate);
            intent.putExtra("REC_EDATE",
                    eventEdit.endDate);
            // REC_DETAILS is added only when the first element is set, so recurrenceDetails must
            // be non-null and have at least one element, or this line throws.
            if (eventEdit.recurrenceDetails[0] != null) {
                intent.putExtra("REC_DETAILS",
                        eventEdit.recurrenceDetails);
            }
            eventEdit.startActivityForResult(intent, 12);
        }
        dialog.cancel();
    }
}
