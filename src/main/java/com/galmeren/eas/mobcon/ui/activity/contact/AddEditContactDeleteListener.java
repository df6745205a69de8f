/*
 * Dialog button listener that closes its AddEditContact activity after detaching the activity's
 * screen receiver.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.content.DialogInterface;

final class AddEditContactDeleteListener implements DialogInterface.OnClickListener
{
  final AddEditContact activity;

  AddEditContactDeleteListener(AddEditContact contact)
  {
    this.activity = contact;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    try {
		// unregisterReceiver throws when the receiver is not registered, and the empty catch lets
		// finish still run.
		this.activity.unregisterReceiver(this.activity.screenReceiver);
	  } 
	    catch (Exception localException) {  }
    this.activity.finish();
  }
}
