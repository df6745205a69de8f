/*
 * Handles the outcome of a directory search for the contact compose screen. Every message first
 * closes the activity started with request 33. A what of 0 is an error carrying "errMsg"; a what
 * of 1 means the results are in GALContactList.results. Two specific errors start a new search
 * instead of showing a dialog, and a provisioning error also clears the account's policy key
 * first. Results open GALContactList for the current action, except that a single all-blank result
 * shows a no-result alert.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.mobcon.ui.activity.contact.GALContactList;

final class GalResultHandler extends Handler { 

    GalResultHandler(ContactCompose contactcompose) { 
        super(); 
        contactCompose = contactcompose;
    }

    @Override
    public final void handleMessage(Message message) { 
        contactCompose.finishActivity(33);
        switch(message.what) { 
        case 0: // '\0'
            // errMsg must be non-null. These two errors search again instead of an error
            // dialog.
            if(message.getData().getString("errMsg").equals("Device Provisioning required") || message.getData().getString("errMsg").equals("Synchronization not enabled")) { 
                if(!PolicyManager.deviceWiped) { 
                    contactCompose.needsResync = true;
                }
                if(message.getData().getString("errMsg").equals("Device Provisioning required")) { 
                    contactCompose.account.setPolicyKey("");
                }
                contactCompose.searchContacts();
                break;
            }
            contactCompose.showError(message.getData().getString("errMsg"));
            break;

        case 1: // '\001'
            // A null result array counts as zero results, and zero results still open the list
            // screen.
            int i = 0;
            if(GALContactList.results != null) { 
                i = GALContactList.results.length;
            }

            if(i == 1) { 
                // A single result counts as empty only when its three email fields and three name
                // parts, joined and trimmed, are blank. A null field appends the text "null", so
                // such a result is never counted as blank.
                if((new StringBuilder(String.valueOf(GALContactList.results[0].getEmailAddress()))).append(GALContactList.results[0].getEmailAddress2()).append(GALContactList.results[0].getEmailAddress3()).append(GALContactList.results[0].getFirstName()).append(GALContactList.results[0].getMiddleName()).append(GALContactList.results[0].getLastName()).toString().trim().length() == 0) { 
                    (new AlertDialog.Builder(contactCompose)).setTitle(R.string.search_label).setMessage(R.string.no_result_found).setPositiveButton(0x1040000, null).create().show();
                    break;
                }
            }
            // Reached for zero results, for two or more, and for a single result that has some
            // content.
            Intent intent = new Intent(contactCompose, GALContactList.class);
            intent.putExtra("ACTION", contactCompose.action);
            contactCompose.startActivityForResult(intent, 0);
            break;

        default:
            super.handleMessage(message);
            break;
        }
    }
	final ContactCompose contactCompose;
}
