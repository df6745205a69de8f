/*
 * View click listener that ignores which view was clicked and always asks the owning
 * AddEditContact activity to show its discard dialog.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.view.View;

final class AddEditContactClickListener
  implements View.OnClickListener
{
  final AddEditContact activity;

  AddEditContactClickListener(AddEditContact contact)
  {
    this.activity = contact;
  }

  @Override
  public final void onClick(View paramView)
  {
    this.activity.showDiscardDialog();
  }
}
