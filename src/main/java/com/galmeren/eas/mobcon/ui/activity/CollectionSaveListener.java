/*
 * Button handler for the multi-choice dialog in which the user picks the collections to sync. It
 * reads the checked positions and builds a comma-separated list in MenuGrid.selectedCollection,
 * plus a matching localized summary. When nothing was chosen it shows a prompt; otherwise it
 * writes the list into the settings table for the current key and tells the grid that sync
 * settings changed. The settings database is opened on each click and closed in finally.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.widget.ListView;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.sorting.HashUtil;

final class CollectionSaveListener implements DialogInterface.OnClickListener {
	final MenuGrid grid;

	CollectionSaveListener(final MenuGrid paramMenuGrid) {
		this.grid=paramMenuGrid;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		final AccountDatabase settingsDDB=new AccountDatabase(this.grid.context);
		try {
			// syncAllCollections works here as a "something was selected" flag: it is cleared
			// first, set by each checked branch, and tested after all branches.
			this.grid.syncAllCollections=false;
			final AlertDialog alert=(AlertDialog)dialog;
			final ListView list=alert.getListView();
			SparseBooleanArray itemCheckState=null;
			itemCheckState=list.getCheckedItemPositions();
			String temp="";
			this.grid.selectedCollection="";
			// Position 0 is the all-collections entry. When it is checked it writes the full list,
			// and positions 1 to 4 are not read.
			if (true==itemCheckState.get(0)) {
				this.grid.selectedCollection="EMAIL,CONTACT,CALENDAR,TASKS";
				temp=this.grid.getString(R.string.fullsync_all);
				this.grid.syncAllCollections=true;
			} else {
				if (true==itemCheckState.get(1)) {
					this.grid.selectedCollection="EMAIL";
					temp=this.grid.getString(R.string.email_title);
					this.grid.syncAllCollections=true;
				}
				if (true==itemCheckState.get(2)) {
					// A comma is added only when the list already holds an entry. For example,
					// EMAIL and CONTACT checked gives "EMAIL,CONTACT", while CONTACT alone gives
					// "CONTACT".
					if (this.grid.selectedCollection.trim().length()>0) {
						final MenuGrid menuGrid=this.grid;
						menuGrid.selectedCollection=(menuGrid.selectedCollection+",CONTACT");
					} else {
						final MenuGrid menuGrid=this.grid;
						menuGrid.selectedCollection=(menuGrid.selectedCollection+"CONTACT");
					}

					if (temp.length()!=0)
						temp=temp+",";
					temp=temp+this.grid.getString(R.string.contact_title);
					this.grid.syncAllCollections=true;
				}
				if (true==itemCheckState.get(3)) {
					if (this.grid.selectedCollection.trim().length()>0) {
						final MenuGrid menuGrid=this.grid;
						menuGrid.selectedCollection=(menuGrid.selectedCollection+",CALENDAR");
					} else {
						final MenuGrid menuGrid=this.grid;
						menuGrid.selectedCollection=(menuGrid.selectedCollection+"CALENDAR");
					}

					if (temp.length()!=0)
						temp=temp+",";
					temp=temp+this.grid.getString(R.string.menu_calendar_label);
					this.grid.syncAllCollections=true;
				}
				if (true==itemCheckState.get(4)) {
					// This test is the reverse of the two above, checking for an empty list first,
					// but it gives the same result: the comma comes only after an existing entry.
					if (this.grid.selectedCollection.trim().length()==0) {
						final MenuGrid menuGrid=this.grid;
						menuGrid.selectedCollection=(menuGrid.selectedCollection+"TASKS");
					} else {
						final MenuGrid menuGrid=this.grid;
						menuGrid.selectedCollection=(menuGrid.selectedCollection+",TASKS");
					}

					if (temp.length()!=0)
						temp=temp+",";
					temp=temp+this.grid.getString(R.string.menu_tasks_label);
					this.grid.syncAllCollections=true;
				}
			}
			// When nothing is checked, a dialog asks for a selection, and its button reopens the
			// grid's dialog with id 2 through ShowErrorDialogListener.
			if (!this.grid.syncAllCollections)
				new AlertDialog.Builder(this.grid.context).setTitle(R.string.what_sync).setMessage(R.string.select_one_collection).setIcon(17301543).setNeutralButton(17039370, new ShowErrorDialogListener(this)).create().show();
			else {
				final String[] UPDATED_FIELDS={"COLLECTION", "EMAIL"};
				// The stored row pairs the selection list with HashUtil.defaultKey under the EMAIL
				// column.
				final String[] FIELD_VALUES={this.grid.selectedCollection, HashUtil.defaultKey};
				// insert the settings row if the table is empty, otherwise update it
				if (settingsDDB.countRows("DB_EAS_SETTINGS"+HashUtil.currentKeyHash())==0)
					settingsDDB.insertValues("DB_EAS_SETTINGS"+HashUtil.currentKeyHash(), UPDATED_FIELDS, FIELD_VALUES);
				else
					settingsDDB.updateRows("DB_EAS_SETTINGS"+HashUtil.currentKeyHash(), UPDATED_FIELDS, FIELD_VALUES);

				// Only after the settings row is written is the paused flag cleared and the grid
				// notified through notifySyncChanged.
				EASSync.paused=false;
				final String tag=".. sync.................mSyncCollection........."+this.grid.selectedCollection;
				MenuGrid.logSyncEvent();
				MenuGrid.notifySyncChanged(this.grid);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			// Closed in finally, so the helper is released on the prompt path, on the save path,
			// and after a printed exception.
			settingsDDB.close();
		}
	}
}
