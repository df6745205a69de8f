/*
 * Keeps the checked rows of the sync collection list and the matching selection flags on FullSync
 * in step. Row 0 acts as select-all for rows 1 to 3, plus row 4 when zlAccount is false. Rows 1 to
 * 4 each set their own flag from their checked state, check row 0 once every other collection row
 * is checked, and clear it when unchecked. FullSyncStartListener reads these flags to decide
 * whether a sync may start.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.View;
import android.widget.AdapterView;

class FullSyncItemClickListener implements AdapterView.OnItemClickListener {

	private final FullSync fullSync;
	
	FullSyncItemClickListener(FullSync parent)	{
		this.fullSync = parent;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (position == 0 )	{
			// The list toggles the row before this callback runs, so isItemChecked already reports
			// the new state.
			if (fullSync.syncOptionList.isItemChecked(0))	{
				// pendingFlag is set only by select-all; checking the last collection row by hand
				// checks row 0 but leaves pendingFlag unchanged.
				fullSync.pendingFlag = true;
				fullSync.emailSelected = true;
				fullSync.contactsSelected = true;
				fullSync.calendarSelected = true;
				// For zlAccount accounts, row 4 and tasksSelected are never touched.
				if (!fullSync.zlAccount)
					fullSync.tasksSelected = true;
				fullSync.syncOptionList.setItemChecked(1, true);
				fullSync.syncOptionList.setItemChecked(2, true);
				fullSync.syncOptionList.setItemChecked(3, true);					
				if (!fullSync.zlAccount)
					fullSync.syncOptionList.setItemChecked(4, true);
			}	else if (!fullSync.syncOptionList.isItemChecked(0))	{
				// Unchecking select-all clears every collection but leaves pendingFlag as it was.
				fullSync.emailSelected = false;
				fullSync.contactsSelected = false;
				fullSync.calendarSelected = false;
				if (!fullSync.zlAccount)
					fullSync.tasksSelected = false;
				fullSync.syncOptionList.setItemChecked(1, false);
				fullSync.syncOptionList.setItemChecked(2, false);
				fullSync.syncOptionList.setItemChecked(3, false);
				if (!fullSync.zlAccount)
					fullSync.syncOptionList.setItemChecked(4, false);
			}						
		}
		if (position == 1)	{
			// The flag is set first and cleared again below if the row is now unchecked, so it
			// ends up matching the row.
			fullSync.emailSelected = true;
			if (fullSync.syncOptionList.isItemChecked(1))	{
				if (fullSync.zlAccount)	{
					// Example: for a zlAccount with rows 2 and 3 checked, checking row 1 checks
					// row 0; otherwise row 4 must also be checked.
					if (fullSync.syncOptionList.isItemChecked(2) && fullSync.syncOptionList.isItemChecked(3))
						fullSync.syncOptionList.setItemChecked(0, true);
				} else	{
						if (fullSync.syncOptionList.isItemChecked(2) && fullSync.syncOptionList.isItemChecked(3) && 
								fullSync.syncOptionList.isItemChecked(4))
							fullSync.syncOptionList.setItemChecked(0, true);
				}					
			}  else if (!fullSync.syncOptionList.isItemChecked(1))	{
				fullSync.emailSelected = false;
				fullSync.pendingFlag = false;
				// Any unchecked collection unchecks select-all.
				fullSync.syncOptionList.setItemChecked(0, false);
				
			}					
		}
		if( position == 2 )	{
			fullSync.contactsSelected = true;
			if (fullSync.syncOptionList.isItemChecked(2))	{
				if (fullSync.zlAccount)	{
					if(fullSync.syncOptionList.isItemChecked(1) && fullSync.syncOptionList.isItemChecked(3))
						fullSync.syncOptionList.setItemChecked(0, true);
				} else	{
						if (fullSync.syncOptionList.isItemChecked(1) && fullSync.syncOptionList.isItemChecked(3) && 
								fullSync.syncOptionList.isItemChecked(4))
							fullSync.syncOptionList.setItemChecked(0, true);
				}					
			} else if (!fullSync.syncOptionList.isItemChecked(2))	{
				fullSync.contactsSelected = false;
				fullSync.pendingFlag = false;
				fullSync.syncOptionList.setItemChecked(0, false);
			}
		}
		if(position == 3)	{
			fullSync.calendarSelected = true;
			if(fullSync.syncOptionList.isItemChecked(3))	{
				if (fullSync.zlAccount)	{
					if(fullSync.syncOptionList.isItemChecked(1) && fullSync.syncOptionList.isItemChecked(2))
						fullSync.syncOptionList.setItemChecked(0, true);
				} else	{
						if (fullSync.syncOptionList.isItemChecked(1) && fullSync.syncOptionList.isItemChecked(2) && 
								fullSync.syncOptionList.isItemChecked(4))
							fullSync.syncOptionList.setItemChecked(0, true);
				}						
			} else if (!fullSync.syncOptionList.isItemChecked(3))	{
				fullSync.calendarSelected = false;
				fullSync.pendingFlag = false;
				fullSync.syncOptionList.setItemChecked(0, false);
			}
		}
		// For zlAccount accounts a click on row 4 changes nothing.
		if (!fullSync.zlAccount && position == 4)	{
			fullSync.tasksSelected = true;
			if (fullSync.syncOptionList.isItemChecked(4))	{
				if (fullSync.syncOptionList.isItemChecked(1) && fullSync.syncOptionList.isItemChecked(2) &&
						fullSync.syncOptionList.isItemChecked(3))
					fullSync.syncOptionList.setItemChecked(0, true);
			} else if (!fullSync.syncOptionList.isItemChecked(4))	{
				fullSync.tasksSelected = false;
				fullSync.pendingFlag = false;
				fullSync.syncOptionList.setItemChecked(0, false);
			}
		}
		
	}

}
