/*
 * Dialog button listener bound to an AddEditContact activity whose click handler is empty, so this
 * button adds no action of its own.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.content.DialogInterface;

final class AddEditContactCancelListener implements DialogInterface.OnClickListener
{
  final AddEditContact activity;

  AddEditContactCancelListener(AddEditContact contact)
  {
    this.activity = contact;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int paramInt)
  {
  }
}
