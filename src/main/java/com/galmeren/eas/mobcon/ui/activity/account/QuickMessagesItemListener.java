/*
 * Row click handler for editing quick messages. It finds the clicked row by its view id, reads the
 * message id from the first child's tag and the message text from that same child, and opens
 * AddEditQuickMessages with ACTION 1 and both values under request code 1.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class QuickMessagesItemListener implements AdapterView.OnItemClickListener
{

	QuickMessagesItemListener (final QuickMessagesView activity)
	{

		this.activity = activity;

	}

	@Override
	public final void onItemClick (final AdapterView <?> av, final View view, final int id, final long position)
	{

		// The long argument is the adapter's item id, which QuickMessagesAdapter sets to the row
		// layout's view id, so findViewById returns that layout.
		final LinearLayout itemLinearLayout = (LinearLayout) this.activity.findViewById ((int) position);

		// The first child must be a TextView whose tag holds a String; otherwise the casts throw.
		final String KEY_IDENTIFIER = (String) itemLinearLayout.getChildAt (0).getTag ();

		final String KEY_SUBJECT = ((TextView) itemLinearLayout.getChildAt (0)).getText ().toString ();

		final String strDebug = "ITEM CLICK::" + KEY_IDENTIFIER + "::" + KEY_SUBJECT;
		QuickMessagesView.logDebug ();

		final Intent intntQuickMessagesEdit = new Intent (this.activity.context, AddEditQuickMessages.class);
		intntQuickMessagesEdit.putExtra ("ACTION", 1);
		intntQuickMessagesEdit.putExtra ("SELECTED_ID", KEY_IDENTIFIER);
		intntQuickMessagesEdit.putExtra ("SELECTED_MSG", KEY_SUBJECT);
		this.activity.startActivityForResult (intntQuickMessagesEdit, 1);

	}

	private final QuickMessagesView activity;

}
