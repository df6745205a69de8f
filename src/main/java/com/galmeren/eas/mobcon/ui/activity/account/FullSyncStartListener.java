/*
 * Start button handler for full sync: if at least one collection flag is set, it asks for
 * confirmation through showConfirmDialog, which warns that the selected collections are erased on
 * the phone first; otherwise it shows an alert asking for a selection.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.View;

class FullSyncStartListener implements View.OnClickListener {

	private final FullSync fullSync;
	
	FullSyncStartListener(FullSync parent)	{
		this.fullSync = parent;
	}
	
	@Override
	public void onClick(View v) {
		if(!fullSync.zlAccount)	{
			if(fullSync.contactsSelected || fullSync.calendarSelected || fullSync.emailSelected 
					|| fullSync.tasksSelected)	{				
				fullSync.showConfirmDialog("Full Sync may take several minutes. The information in the selected Collections "
						+ "will be erased on the Phone before starting a new Synchronization. Proceed with Full Sync? ");
			}	else	{
				fullSync.showAlert("Select at least one collection");
			}
		} else	{
			// For zlAccount accounts tasksSelected is not counted, so a task flag alone cannot
			// start a sync.
			if(fullSync.contactsSelected || fullSync.calendarSelected || fullSync.emailSelected)	{
				fullSync.showConfirmDialog("Full Sync may take several minutes. The information in the selected Collections "
						+ "will be erased on the Phone before starting a new Synchronization. Proceed with Full Sync? ");
			}	else	{
				fullSync.showAlert("Select at least one collection");
			}
		}
	}

}
