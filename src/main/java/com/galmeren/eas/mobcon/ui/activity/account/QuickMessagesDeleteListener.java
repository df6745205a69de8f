/*
 * Confirm handler that updates the quick message row with the ID given at construction through
 * EmailDatabase, then reopens QuickMessagesView with the same ACTION under request code 2.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.DialogInterface;
import android.content.Intent;

import com.galmeren.eas.db.EmailDatabase;

final class QuickMessagesDeleteListener implements DialogInterface.OnClickListener
{

	QuickMessagesDeleteListener (final QuickMessagesView activity, final String entry)
	{

		this.activity = activity;
		this.messageId = entry;

	}

	@Override
	public final void onClick (final DialogInterface dialog, final int which)
	{

		final EmailDatabase mMailDB = new EmailDatabase (this.activity);

		try
		{

			// Arguments are the table, the key column and the message ID.
			mMailDB.updateRows ("DB_EAS_QUICK_MESSAGES", "ID", this.messageId);

			final Intent intntQuickMessagesView = new Intent (this.activity.context, QuickMessagesView.class);
			intntQuickMessagesView.putExtra ("ACTION", this.activity.action);
			this.activity.startActivityForResult (intntQuickMessagesView, 2);

		}
		catch (Exception e)
		{

			e.printStackTrace ();
			// On failure the stack trace is printed and no new list screen is opened. The finally
			// block still closes the database.
			return;

		}
		finally
		{

			mMailDB.close ();

		}

	}

	private final QuickMessagesView activity;
	private final String messageId;

}
