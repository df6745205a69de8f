/*
 * Joins the text of every checked e-mail check box on the DisplayContact screen into one address
 * string and opens ComposeEmail with it. If no box is checked, it shows a prompt instead.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.mobcon.ui.activity.email.ComposeEmail;

final class ComposeEmailClickListener implements View.OnClickListener
{
	private final int count;
	final DisplayContact display;

	ComposeEmailClickListener(DisplayContact d, int c)
	{
		super();
		this.display = d;
		this.count = c;
	}

	@Override
	public final void onClick(final View v)
	{
		String selectedEmailIds = "";
		int i = 0;
		// Each index below count must have a CheckBox with id 20000 + index, or findViewById
		// returns null.
		while (i < this.count)
		{
			// e-mail check boxes carry ids starting at 20000
			final CheckBox checkBox = (CheckBox) this.display.findViewById(i + 20000);
			if (checkBox.isChecked())
			{
				// The separator goes only between entries, so checked boxes "a@x" and "b@y" give
				// "a@x, b@y".
				selectedEmailIds = String.valueOf(selectedEmailIds)
						+ ((selectedEmailIds.length() == 0) ? "" : ", ") + checkBox.getText().toString().trim();
			}
			++i;
		}
		if (selectedEmailIds.trim().length() == 0)
		{
			this.display.showMessage(R.string.select_one_email);
		}
		else
		{
			this.display.account = GALContactList.account;
			final Intent intent = new Intent(this.display, ComposeEmail.class);
			final Bundle b = new Bundle();
			b.putInt("COMPOSE_TYPE", 3);
			b.putString("GAL_ADDRESS", selectedEmailIds);
			intent.putExtras(b);
			this.display.startActivityForResult(intent, 2);
		}
	}
}
