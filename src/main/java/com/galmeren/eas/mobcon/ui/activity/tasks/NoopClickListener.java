/*
 * Dialog click listener that ignores every click; the TaskAddEdit it keeps is not read here.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.content.DialogInterface;

final class NoopClickListener implements DialogInterface.OnClickListener {
  final TaskAddEdit eventaddedit;

  NoopClickListener(TaskAddEdit eventaddedit) {
    this.eventaddedit = eventaddedit;
  }

  public final void onClick(DialogInterface dialog, int which) {}
}
