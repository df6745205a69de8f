/*
 * Row click handler that returns the clicked quick message's text to the screen that started
 * QuickMessagesView and then closes it.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class QuickMessagesPickListener implements AdapterView.OnItemClickListener
{

	QuickMessagesPickListener (final QuickMessagesView activity)
	{

		this.activity = activity;

	}

	@Override
	public final void onItemClick (final AdapterView <?> av, final View view, final int id, final long position)
	{

		// Finds the row by the adapter's item id, in the same way as QuickMessagesItemListener.
		final LinearLayout itemLinearLayout = (LinearLayout) this.activity.findViewById ((int) position);

		itemLinearLayout.getChildAt (0).getTag ();

		final String KEY_SUBJECT = ((TextView) itemLinearLayout.getChildAt (0)).getText ().toString ();

		// An ACTION_FOCUS of 0, or a missing extra, returns the text as ADD_QUICKMSG_SUB; any
		// other value returns it as ADD_QUICKMSG_BODY.
		final int actionFocus = this.activity.getIntent ().getIntExtra ("ACTION_FOCUS", 0);

		final Intent intent = new Intent ();
		final Bundle bundle = new Bundle ();

		if (actionFocus == 0)
		{
			bundle.putString ("ADD_QUICKMSG_SUB", KEY_SUBJECT);
		}
		else
		{
			bundle.putString ("ADD_QUICKMSG_BODY", KEY_SUBJECT);
		}

		intent.putExtras (bundle);

		// RESULT_OK and the bundle go back to the activity that started this screen for a result.
		this.activity.setResult (Activity.RESULT_OK, intent);
		this.activity.finish ();

	}

	private final QuickMessagesView activity;

}
