/*
 * Deletes the contact shown in ViewContact when a dialog button is pressed. After that it reopens
 * ContactSearchResults with the same query and request code 5 if the view came from a search, and
 * otherwise closes the view. Database work runs between AppState.beginBatch and endBatch, and the
 * database is closed in finally.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.galmeren.eas.db.ContactDatabase;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;

final class SaveContactDialogListener implements android.content.DialogInterface.OnClickListener {
    final ViewContact contact;

    SaveContactDialogListener(ViewContact viewcontact) {
        super();
        contact = viewcontact;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
    	ContactDatabase dba = new ContactDatabase(contact.context);

    	try {
    		AppState.beginBatch();
    		// Contacts without a server id only exist locally and are removed directly
    		if (contact.currentContact.getServerId().trim().length() == 0) {
    			dba.deleteByColumnEquals("DB_EAS_CONTACT_REFERENCE" + HashUtil.currentKeyHash(), "_id", contact.currentContact.getClientId());
    		}  else {
    			contact.currentContact.setStatus(2);
    			dba.saveContact(contact.currentContact, true, HashUtil.defaultKey);
                ContactList.reloadRequested = true;
    		}

    		// reloadAfterSave is set on both paths, while reloadRequested is only set when the
    		// contact was marked rather than removed.
    		ContactList.reloadAfterSave = true;

    		try {
    			contact.unregisterReceiver(contact.receiver);
    		} catch (Exception exception1) {
    		}
    		if (contact.searchMode) {
    			Intent intent = new Intent(contact.context, ContactSearchResults.class);
    			Bundle bundle = new Bundle();
    			bundle.putBoolean("SEARCH", true);
    			// A null query is sent as an empty string, so the results screen always gets a
    			// QUERY extra.
    			if (contact.searchQuery != null) {
    				bundle.putString("QUERY", contact.searchQuery);
    			} else {
    				bundle.putString("QUERY", "");
    			}

    			intent.putExtras(bundle);
    			contact.startActivityForResult(intent, 5);
    		} else {
    			contact.finish();
    		}
    	} catch (Exception exception) {
    		exception.printStackTrace();
    	} finally {
    		dba.close();
    		AppState.endBatch();
    	}
     }
}
