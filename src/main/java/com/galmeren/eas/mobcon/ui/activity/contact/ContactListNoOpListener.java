/*
 * Dialog button listener bound to a ContactList; its click handler is empty and the stored list
 * reference is never read here.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.content.DialogInterface;

final class ContactListNoOpListener implements DialogInterface.OnClickListener
{
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
  }
ContactListNoOpListener(ContactList list)
{
	this.list = list ;
}
final ContactList list;
}
