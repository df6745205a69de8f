/*
 * Dialog click listener that ends the TaskAddEdit screen for any button: it reports RESULT_OK to
 * the caller first, then finishes.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.app.Activity;
import android.content.DialogInterface;

final class OkClickListener implements DialogInterface.OnClickListener {
  final TaskAddEdit eventaddedit;

  OkClickListener(TaskAddEdit eventaddedit) {
    this.eventaddedit = eventaddedit;
  }

  public final void onClick(DialogInterface dialog, int which) {
    eventaddedit.setResult(Activity.RESULT_OK);
    eventaddedit.finish();
  }
}
