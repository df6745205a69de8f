/*
 * Deletes the checked contacts and the contact at the listener's position, then restarts the
 * contact list. A contact with a blank name loses its row in the account's reference table. A
 * named contact instead gets status 2 and is saved, so it stays in the database. All work runs
 * between AppState.beginOperation and endOperation, and the database is closed in finally.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.galmeren.eas.db.ContactDatabase;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;

final class ContactListDeleteListener implements DialogInterface.OnClickListener
{
  private final int position;

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
	  ContactDatabase contactDatabase = new ContactDatabase(list.appContext);
	  try{
		  AppState.beginOperation();
    // Each index of checkedItems refers to the same index in ContactList.contacts, so the two
    // arrays must stay in step.
    int j = list.checkedItems.length;
    for (int i = 0; i < j; i++)
    {
      if (!list.checkedItems[i])
        continue;
      
      ContactList localAndroidContacts1 = list;
      
      // Contacts without a name are only local references and are removed outright
      if(ContactList.contacts[i].getName().trim().length() == 0)
    	  contactDatabase.deleteByColumnValue("DB_EAS_CONTACT_REFERENCE"+HashUtil.hashOf(list.account.getId()) , "_id",ContactList.contacts[i].getId());
      else
      {
    	  ContactList.contacts[i].setStatus(2);
    	  contactDatabase.saveContact(ContactList.contacts[i], true,list.account.getId());
      }
    }
    
    // This inner try also covers unregistering the screen receiver, so a failure here silently
    // skips that step but the list is still rebuilt below.
    try {
    	if(ContactList.contacts[position].getName().trim().length() == 0)
      	  contactDatabase.deleteByColumnValue("DB_EAS_CONTACT_REFERENCE"+HashUtil.hashOf(list.account.getId()) , "_id",ContactList.contacts[position].getId());
        else
        {
      	  ContactList.contacts[position].setStatus(2);
      	  contactDatabase.saveContact(ContactList.contacts[position], true,list.account.getId());
        }
		list.unregisterReceiver(list.screenReceiver);
	  } 
	    catch (Exception localException) 
	    {
	    	
	    }
    
    // Clears the static contacts array shared across ContactList instances before a new instance
    // is started.
    ContactList.contacts = null;
    list.finish();
    
    ContactList.searchMode = false;
    // Relaunches ContactList with SEARCH false and an empty QUERY under request code 9.
    Intent localIntent = new Intent(list.appContext, ContactList.class);
    
    Bundle bundle = new Bundle();
	bundle.putBoolean("SEARCH", false);
	bundle.putString("QUERY", "");
    localIntent.putExtras(bundle);
    list.startActivityForResult(localIntent, 9);
	  }
	  catch(Exception e)
	  {
		  // Any failure is printed, and finally still closes the database and ends the operation.
		  e.printStackTrace();
	  }
	  finally
	  {
		  contactDatabase.close();
		  AppState.endOperation();
	  }
  }

ContactListDeleteListener(ContactList contactList, int c)
{
  list = contactList;
  position = c;
}
final ContactList list;
}
