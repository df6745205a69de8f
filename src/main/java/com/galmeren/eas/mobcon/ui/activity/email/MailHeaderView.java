package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.sync.MailItem;

import java.text.DateFormat;
import java.util.Date;

/**
 * One mail row: sender, subject and date, bold while unread, with the flag and attachment icons.
 * Its view id is the row index, which the lists read back. In the mail list the row starts with a
 * check box that marks the row for the bulk actions.
 */
public final class MailHeaderView extends LinearLayout {

	/**
	 * @param context the screen showing the row
	 * @param mail the mail shown
	 * @param position the row index, kept as the view id
	 * @param policy the account's policy key (not shown)
	 */
	public MailHeaderView(final Context context, final MailItem mail, final int position, final String policy) {
		super(context);
		setId(position);
		setOrientation(HORIZONTAL);
		setPadding(6, 6, 6, 6);
		if (context instanceof EmailExpList) {
			CheckBox check = new CheckBox(context);
			check.setFocusable(false);
			check.setChecked(EmailExpList.checkedPositions != null
					&& EmailExpList.checkedPositions.contains(String.valueOf(position)));
			check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					EmailExpList.toggleChecked(position);
				}
			});
			addView(check);
		}
		LinearLayout text = new LinearLayout(context);
		text.setOrientation(VERTICAL);
		boolean unread = "0".equals(String.valueOf(mail.getReadFlag()).trim());
		text.addView(line(context, mail.getFrom(), unread));
		text.addView(line(context, mail.getSubject(), unread));
		text.addView(line(context, DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
				.format(new Date(mail.getDate())), false));
		addView(text, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		if (mail.getFlag() == 2 || mail.getFlag() == 1) {
			ImageView flag = new ImageView(context);
			flag.setImageResource(mail.getFlag() == 2 ? R.drawable.flag : R.drawable.flag_complete);
			addView(flag);
		}
		if (mail.getAttachmentDetails() != null && mail.getAttachmentDetails().trim().length() > 0) {
			ImageView attachment = new ImageView(context);
			attachment.setImageResource(R.drawable.attach);
			addView(attachment);
		}
	}

	private static TextView line(final Context context, final String text, final boolean bold) {
		TextView view = new TextView(context);
		view.setText(text == null ? "" : text);
		view.setSingleLine(true);
		if (bold) {
			view.setTypeface(Typeface.DEFAULT_BOLD);
		}
		return view;
	}
}
