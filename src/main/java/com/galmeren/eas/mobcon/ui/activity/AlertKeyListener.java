/*
 * Back-key handler for AlertStatus dialogs. It unregisters the screen receiver, then sets the
 * toggle chosen by which from the state held in AlertStatus.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class AlertKeyListener implements DialogInterface.OnKeyListener {

  AlertKeyListener(AlertStatus status, int which) {
    this.status = status;
    this.which = which;
  }

  @Override
  public final boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      try {
         // unregisterReceiver throws if the receiver is not registered, and the empty catch lets a
         // repeated back press continue to the toggle reset.
         status.unregisterReceiver(status.screenReceiver);
       } catch (Exception e) {
      }
      switch(which) {
      case 1:
        // Cases 1 and 2 check the toggle only when the stored state is 1, so the switch shows the
        // saved state again.
        status.directPushToggle.setChecked(status.directPushState == 1);
        break;
      case 2:
        status.periodicSyncToggle.setChecked(status.periodicSyncState == 1);
        break;
      case 3:
        if(status.remindersToggle.isChecked()) {
          status.remindersToggle.setChecked(true);
        } else {
          status.remindersToggle.setChecked(false);
        }
        break;
      }
    }
    // Returning false leaves the key unconsumed, so the dialog's default back handling still runs.
    return false;
  }

  private final int which;
  final AlertStatus status;
  
}
