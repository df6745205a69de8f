package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.util.SparseBooleanArray;
import android.widget.Button;

import com.galmeren.eas.mobcon.ui.activity.ProviderList;
import com.galmeren.eas.mobcon.ui.activity.R;

/**
 * 
 * Builds the list of collections to sync from the checked items.
 * If nothing was checked, a warning is shown and the dialog is reopened.
 */
final class SyncTypeDialogListener implements OnClickListener {
	
	final Advanced advanced;
	
	/**
	 * Called to construct the listener.
	 * @param advancedActivity The activity for which this object is the listener.
	 */
	SyncTypeDialogListener(Advanced advancedActivity) {
		advanced = advancedActivity;
	}

	/**
     * Called when a button of the dialog is clicked. 
     * Stores the checked collections and shows them on the button.
     * @param di          The dialog that received the click.
     * @param which       The button that was clicked (e.g. BUTTON1) or the position of the item clicked. 
     */
	@Override
	public final void onClick(DialogInterface di, int which) {
		
    	// Reset first so an earlier click cannot count as a selection. It is set again only when
    	// an entry is found checked.
    	advanced.selectionMade = false;

    	SparseBooleanArray selCollection = ((AlertDialog) di).getListView().getCheckedItemPositions();
		// Cleared on every click. If nothing is checked it stays "".
		Advanced.syncTypes = "";
		String selectionText = "";
    	// When entry 0 ("all") is checked, entries 1 to 4 are not read.
    	if (selCollection.get(0)) {
    		Advanced.syncTypes = "EMAIL,CONTACT,CALENDAR,TASKS";
    		// Provider types 14, 15 and 16 get a fixed label, while syncTypes holds the same four
    		// entries for every provider.
    		if (ProviderList.accountType == 14 || ProviderList.accountType == 16 || ProviderList.accountType == 15) selectionText = "Email,Contact,Calendar";
    		else selectionText = advanced.getString(R.string.fullsync_all_modified);
    		advanced.selectionMade = true;
    	}
    	else {
    		if (selCollection.get(1)) {
    			Advanced.syncTypes = "EMAIL";
    			selectionText = advanced.getString(R.string.email_title);
    			advanced.selectionMade = true;
    		}

    		if (selCollection.get(2)) {
    			// A comma goes before every name except the first. For example, with contacts and
    			// tasks checked the result is "CONTACT,TASKS".
    			if (Advanced.syncTypes.trim().length() == 0)
    				Advanced.syncTypes += "CONTACT";
    			else Advanced.syncTypes += ",CONTACT";
    			if (selectionText.length() != 0) selectionText += ",";
    			selectionText += advanced.getString(R.string.contact_title);
    			advanced.selectionMade = true;
    		}

    		if (selCollection.get(3)) {
    			if (Advanced.syncTypes.trim().length() == 0)
    				Advanced.syncTypes += "CALENDAR";
    			else Advanced.syncTypes += ",CALENDAR";
    			if (selectionText.length() != 0) selectionText += ",";
    			selectionText += advanced.getString(R.string.menu_calendar_label);
    			advanced.selectionMade = true;
    		}

    		if (selCollection.get(4)) {
    			if (Advanced.syncTypes.trim().length() == 0)
    				Advanced.syncTypes += "TASKS";
    			else Advanced.syncTypes += ",TASKS";
    			if (selectionText.length() != 0) selectionText += ",";
    			selectionText += advanced.getString(R.string.menu_tasks_label);
    			advanced.selectionMade = true;
    		}


    	}
    	// With nothing checked, a warning is shown and its OK button reopens the what to sync
    	// dialog through RetrySyncTypeDialogListener.
    	if (advanced.selectionMade == false) {
    		new AlertDialog.Builder(advanced).setTitle(
					R.string.title_account_setup).setMessage(
					advanced.getString(R.string.select_one_collection)).setIcon(android.R.drawable.ic_dialog_alert)
					.setNeutralButton(
							android.R.string.ok,
							new RetrySyncTypeDialogListener(this)).create().show();
    	}
    	else {
    		Button acctBtn = (Button)advanced.findViewById(R.id.btnAdvWhatToSync);

    		// The button text starts with a space before the joined labels.
    		acctBtn.setText(" " + selectionText);
    	}

	}

}
