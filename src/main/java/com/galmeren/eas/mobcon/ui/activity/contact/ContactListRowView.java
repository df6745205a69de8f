/*
 * Builds one contact list row in code, with a bold white single-line name on the left and a bold
 * white detail text pinned to the right. Two setters swap both texts when the row is reused.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.content.Context;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class ContactListRowView extends RelativeLayout
{
	final ContactList contactList;
	private TextView detailView;
	private TextView nameView;

	public ContactListRowView(final ContactList l, final Context context, final String primaryText,
			final String secondaryText, final int id)
	{
		super(context);
		this.nameView = null;
		this.detailView = null;
		this.contactList = l;
		final int n = this.getWidth() / 2;
		(this.nameView = new TextView(context)).setTextSize(14.0f);
		this.nameView.setText(primaryText);
		this.nameView.setHorizontallyScrolling(true);
		final TextView nameView = this.nameView;
		final TextView nameView2 = this.nameView;
		// Style 1 is Typeface.BOLD, applied on top of the view's current typeface.
		nameView.setTypeface(nameView2.getTypeface(), 1);
		this.nameView.setTextColor(-1);
		this.nameView.setMinHeight(40);
		// Gravity 19 is LEFT | CENTER_VERTICAL.
		this.nameView.setGravity(19);
		this.nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// A name longer than the row scrolls as a marquee that repeats without limit.
		this.nameView.setMarqueeRepeatLimit(-1);
		this.nameView.setSingleLine();
		// Id 25 is the anchor used to place the detail view to its right, and ids only need to be
		// unique within this row.
		this.nameView.setId(25);
		// The width is WRAP_CONTENT and the height is 45 px, and rule 9 is ALIGN_PARENT_LEFT.
		final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-2, 45);
		lp.leftMargin = 15;
		lp.addRule(9);
		this.addView(this.nameView, lp);
		(this.detailView = new TextView(context)).setText(secondaryText);
		this.detailView.setTextSize(14.0f);
		this.detailView.setMinHeight(40);
		this.detailView.setTextColor(-1);
		// Gravity 21 is RIGHT | CENTER_VERTICAL.
		this.detailView.setGravity(21);
		final TextView detailView = this.detailView;
		final TextView detailView2 = this.detailView;
		detailView.setTypeface(detailView2.getTypeface(), 1);
		this.detailView.setId(50);
		final RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(n, 45);
		// Rule 1 with anchor 25 is RIGHT_OF the name, and rule 11 is ALIGN_PARENT_RIGHT.
		lp2.addRule(1, 25);
		lp2.addRule(11);
		lp2.rightMargin = 15;
		this.addView(this.detailView, lp2);
		// The row's own id is the list position it was first built for.
		this.setId(id);
	}

	public final void setPrimaryText(final String text)
	{
		this.nameView.setText(text);
	}

	public final void setSecondaryText(final String text)
	{
		this.detailView.setText(text);
	}
}
