/*
 * Handles the confirm button of the delete dialog on the search results screen. Under the AppState
 * lock it removes each checked contact, and then the one at the given position, from the local
 * contact database. Contacts with a blank server id are deleted outright, while the rest are
 * marked with status 2 and saved back. It then shows a progress screen under request code 9 and
 * starts ContactDeleteThread to reload the cache.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.content.DialogInterface;
import android.content.Intent;

import com.galmeren.eas.db.ContactDatabase;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;

final class ContactDeleteConfirmListener implements DialogInterface.OnClickListener
{
	private final int position;
	final ContactSearchResults results;

	ContactDeleteConfirmListener(ContactSearchResults c, int e)
	{
		super();
		this.results = c;
		this.position = e;
	}

	@Override
	public final void onClick(final DialogInterface d, final int which)
	{
		final ContactDatabase cd = new ContactDatabase(results.context);
		try
		{
			AppState.lock();
			int len = results.checkedItems.length;
			final String message = "** mSelectedItemId " + results.selectedItemId;
			ContactSearchResults.logDebug();
			int i = 0;
			while (i < len)
			{
				// checkedItems is indexed in step with ContactList.searchResults, so the two
				// arrays must line up.
				if (results.checkedItems[i])
				{
					// A blank server id means the contact exists only on the device. Its row is
					// deleted by client id from the table named for the current key hash.
					if (ContactList.searchResults[i].getServerId().trim().length() == 0)
					{
						cd.deleteByColumnEquals(
								(new StringBuilder("DB_EAS_CONTACT_REFERENCE")).append(HashUtil.currentKeyHash())
										.toString(), "_id", ContactList.searchResults[i].getClientId());
					}
					else
					{
						ContactList.searchResults[i].setStatus(2);
						cd.saveContact(ContactList.searchResults[i], true, HashUtil.defaultKey);
					}
				}
				++i;
			}
			try
			{
				// Any failure here, such as a position outside searchResults, is swallowed so that
				// the progress screen and the reload still start.
				if (ContactList.searchResults[this.position].getServerId().trim().length() == 0)
				{
					cd.deleteByColumnEquals(
							(new StringBuilder("DB_EAS_CONTACT_REFERENCE"))
									.append(HashUtil.currentKeyHash()).toString(), "_id",
							ContactList.searchResults[this.position].getClientId());
				}
				else
				{
					ContactList.searchResults[this.position].setStatus(2);
					cd.saveContact(ContactList.searchResults[this.position], true, HashUtil.defaultKey);
				}
			}
			catch (Exception e2)
			{
			}
			final Intent i2 = new Intent(this.results.context, ProgressView.class);
			i2.putExtra("PROGRESSBAR_LABEL", this.results.getString(R.string.status_loading_contacts));
			this.results.startActivityForResult(i2, 9);
			new ContactDeleteThread(this).start();
		}
		catch (Exception e3)
		{
			e3.printStackTrace();
		}
		finally
		{
			// This runs even when a step throws, so the database is always closed and the lock
			// released.
			cd.close();
			AppState.unlock();
		}
	}
}
