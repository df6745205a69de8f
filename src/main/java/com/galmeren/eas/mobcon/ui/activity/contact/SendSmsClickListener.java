/*
 * Joins the checked, non-empty phone numbers on the DisplayContact screen into the static
 * DisplayContact.phoneList and opens SendSMS with it. If none qualifies, it shows a prompt
 * instead.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.galmeren.eas.mobcon.ui.activity.R;

final class SendSmsClickListener implements View.OnClickListener
{
	private final int count;
	private final Context context;
	final DisplayContact display;

	SendSmsClickListener(DisplayContact d, int c, Context c2)
	{
		super();
		this.display = d;
		this.count = c;
		this.context = c2;
	}

	@Override
	public final void onClick(final View v)
	{
		// phoneList is static, so it is reset here or picks from an earlier click would carry
		// over.
		DisplayContact.phoneList = "";
		int index = 0;
		for (int i = 0; i < this.count; ++i)
		{
			// phone number check boxes carry ids starting at 10000
			final CheckBox checkBox = (CheckBox) this.display.findViewById(i + 5000 * 2);
			final String phone = checkBox.getText().toString().trim();
			if (checkBox.isChecked() && phone.length() > 0)
			{
				// This keeps the text after the first colon, so "Mobile: 555" gives " 555". With
				// no colon, indexOf gives -1 and the whole text is kept.
				final String number = phone.substring(phone.indexOf(":") + 1, phone.length());
				final String normalized = DisplayContact.normalize(number);
				// index counts the kept numbers, so only the first has no leading comma. Two
				// numbers A and B give "A,B", with no space, unlike the e-mail list.
				if (++index == 1)
				{
					DisplayContact.phoneList = String.valueOf(DisplayContact.phoneList) + normalized;
				}
				else
				{
					DisplayContact.phoneList = String.valueOf(DisplayContact.phoneList) + "," + normalized;
				}
			}
		}
		if (DisplayContact.phoneList.trim().length() > 0)
		{
			final Intent sms = new Intent(this.context, SendSMS.class);
			final Bundle b = new Bundle();
			b.putString("PHONE", DisplayContact.phoneList);
			sms.putExtras(b);
			this.display.startActivityForResult(sms, 0);
		}
		else
		{
			this.display.showMessage(R.string.select_one_phonenumber);
		}
	}
}
