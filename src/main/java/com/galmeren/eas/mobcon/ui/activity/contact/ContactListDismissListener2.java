package com.galmeren.eas.mobcon.ui.activity.contact;

import android.content.DialogInterface;

/**
 * Dialog button with no action of its own; the dialog simply closes.
 */
final class ContactListDismissListener2
  implements DialogInterface.OnClickListener
{
	  ContactListDismissListener2(ContactList list)
	  {
	    this.list = list;
	  }
	  @Override
	  public final void onClick(DialogInterface dialogInterface, int paramInt)
	  {
		  
	  }
	  final ContactList list;
	}
