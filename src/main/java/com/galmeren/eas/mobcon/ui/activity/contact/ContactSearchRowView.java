/*
 * Builds one search result row in code, with a bold white 18sp single-line name across the full
 * width and the detail text stacked beneath it. Two setters replace both texts when the row is
 * reused.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.content.Context;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class ContactSearchRowView extends RelativeLayout
{
	final ContactSearchResults results;
	private TextView detailView;
	private TextView nameView;

	public ContactSearchRowView(final ContactSearchResults c, final Context context, final String primaryText,
			final String secondaryText, final int id)
	{
		super(context);
		this.results = c;
		(this.nameView = new TextView(context)).setTextSize(18.0f);
		this.nameView.setText(primaryText);
		this.nameView.setHorizontallyScrolling(true);
		final TextView nameView = this.nameView;
		final TextView nameView2 = this.nameView;
		// Style 1 is Typeface.BOLD, applied on top of the current typeface.
		nameView.setTypeface(nameView2.getTypeface(), 1);
		this.nameView.setTextColor(-1);
		this.nameView.setMinHeight(30);
		// Gravity 19 is LEFT | CENTER_VERTICAL.
		this.nameView.setGravity(19);
		this.nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		this.nameView.setMarqueeRepeatLimit(-1);
		this.nameView.setSingleLine();
		this.nameView.setId(25);
		// The width is MATCH_PARENT and the height is WRAP_CONTENT.
		final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -2);
		this.addView(this.nameView, lp);
		(this.detailView = new TextView(context)).setText(secondaryText);
		// Unlike the name, the detail gets no text color, so it keeps the default one.
		this.detailView.setTextSize(14.0f);
		this.detailView.setMinHeight(30);
		this.detailView.setGravity(19);
		final TextView detailView = this.detailView;
		final TextView detailView2 = this.detailView;
		detailView.setTypeface(detailView2.getTypeface(), 1);
		this.detailView.setId(50);
		final RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(-1, -2);
		// Rule 3 with anchor 25 is BELOW, which places the detail under the name.
		lp2.addRule(3, 25);
		this.addView(this.detailView, lp2);
		// The row id is the position it was first built for.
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
