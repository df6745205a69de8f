/*
 * Dialog button listener holding a ContactList reference; its click handler is empty, so the
 * button triggers no extra work.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.content.DialogInterface;

final class ContactListCancelListener implements DialogInterface.OnClickListener
{
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
  }

  ContactListCancelListener(ContactList list)
  {
  	this.list = list ;
  }
  final ContactList list;
}
