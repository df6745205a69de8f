/*
 * Dialog button listener for a ContactList whose click handler is empty, so choosing this button
 * performs no action of its own.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.content.DialogInterface;

final class ContactListDuplicateNoListener
  implements DialogInterface.OnClickListener
{
	  ContactListDuplicateNoListener(ContactList list)
	  {
	    this.list = list;
	  }
	  @Override
	  public final void onClick(DialogInterface dialogInterface, int paramInt)
	  {
		  
	  }
	  final ContactList list;
	}
