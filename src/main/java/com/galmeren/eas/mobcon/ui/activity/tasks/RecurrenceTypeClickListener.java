/*
 * Applies the recurrence type chosen in a list dialog to TaskAddEdit by showing
 * recurrenceTypes[which] in the label and refreshing the recurrence. Any choice past index 0 also
 * opens TaskRecurrenceTypes for details under request code 9. It passes the type, recurrenceDate
 * as both start and end date, and the earlier details when their first entry is set. The dialog is
 * cancelled in every case.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.content.DialogInterface;
import android.content.Intent;

final class RecurrenceTypeClickListener implements DialogInterface.OnClickListener {
  final TaskAddEdit eventaddedit;

  RecurrenceTypeClickListener(TaskAddEdit eventaddedit) {
    this.eventaddedit = eventaddedit;
  }

  public final void onClick(DialogInterface dialog, int which) {

    eventaddedit.recurrenceLabel.setText(eventaddedit.recurrenceTypes[which]);
    eventaddedit.refreshRecurrence();
    if (which > 0) {
      Intent intent = new Intent(eventaddedit.context, TaskRecurrenceTypes.class);
      intent.putExtra("REC_TYPE", eventaddedit.recurrenceTypes[which]);
      intent.putExtra("REC_SDATE", eventaddedit.recurrenceDate);
      intent.putExtra("REC_EDATE", eventaddedit.recurrenceDate);
      // Earlier details are sent only when their first slot is filled; recurrenceDetails itself
      // must not be null or this check throws.
      if (eventaddedit.recurrenceDetails[0] != null) intent.putExtra("REC_DETAILS", eventaddedit.recurrenceDetails);
      eventaddedit.startActivityForResult(intent, 9);
    }

    dialog.cancel();
  }
}
