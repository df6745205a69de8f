/*
 * Builds one contact row in code. An icon sits inside a horizontal LinearLayout pinned to the
 * row's bottom-left corner. A large white marquee title is placed to its right, and a smaller
 * subtitle sits under the title. The three setters replace the icon image, title or subtitle after
 * construction.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class ContactItemView extends RelativeLayout {
	public ImageView icon = null;
	public TextView titleView;
	public TextView subtitleView;
	final ViewContactAdapter owner;

	/**
	 * paramString1 is the title, paramString2 the subtitle, paramInt1 the icon drawable resource
	 * and paramInt2 the id given to the whole row.
	 */
	public ContactItemView(ViewContactAdapter paramViewContactAdapter,
			Context paramContext, String paramString1, String paramString2,
			int paramInt1, int paramInt2) {
		super(paramContext);
		this.owner = paramViewContactAdapter;
		this.icon = new ImageView(paramContext.getApplicationContext());
		this.icon.setImageResource(paramInt1);
		this.icon.setVisibility(View.VISIBLE);
		this.icon.setMaxHeight(100);
		LinearLayout localLinearLayout = new LinearLayout(paramContext);
		// Orientation 0 is LinearLayout.HORIZONTAL, and -2 is WRAP_CONTENT in both directions.
		localLinearLayout.setOrientation(0);
		RelativeLayout.LayoutParams localObject1 = new RelativeLayout.LayoutParams(
				-2, -2);
		localLinearLayout.setLayoutParams(localObject1);
		localLinearLayout.addView(this.icon);
		// Id 100 is the anchor that the title and subtitle RIGHT_OF rules point to, so changing it
		// means changing both rules.
		localLinearLayout.setId(100);
		RelativeLayout.LayoutParams  localObject1a = new RelativeLayout.LayoutParams(
				-2, -2);
		// Rules 12 and 9 are ALIGN_PARENT_BOTTOM and ALIGN_PARENT_LEFT, so the icon sits at the
		// row's bottom-left corner.
		localObject1a.addRule(12);
		localObject1a.addRule(9);
		localObject1a.topMargin = 4;
		localObject1a.leftMargin = 10;
		// Width -1 is MATCH_PARENT, and rule 1 is RIGHT_OF the icon container.
		RelativeLayout.LayoutParams localObject1b = new RelativeLayout.LayoutParams(
				-1, -2);
		localObject1b.addRule(1, 100);
		localObject1b.leftMargin = 20;

		addView(localLinearLayout, localObject1a);
		this.titleView = new TextView(paramContext);
		this.titleView.setTextSize(18.0F);
		this.titleView.setText(paramString1);
		// Horizontal scrolling with MARQUEE ellipsizing and a repeat limit of -1 lets a long title
		// scroll endlessly instead of wrapping. Marquee only runs while the view is selected.
		this.titleView.setHorizontallyScrolling(true);
		this.titleView.setTextColor(-1);
		this.titleView.setMinHeight(30);
		this.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		this.titleView.setMarqueeRepeatLimit(-1);
		// Id 25 is the anchor for the subtitle's BELOW rule.
		this.titleView.setId(25);
		addView(this.titleView, localObject1b);

		RelativeLayout.LayoutParams localObject1c = new RelativeLayout.LayoutParams(
				-1, -2);
		localObject1c.addRule(1, 100);
		// Rule 3 is BELOW, placing the subtitle under the title and beside the icon.
		localObject1c.addRule(3, 25);
		localObject1c.leftMargin = 20;

		subtitleView = new TextView(paramContext);
		subtitleView.setText(paramString2);
		subtitleView.setTextSize(14.0F);
		subtitleView.setMinHeight(30);
		// Style 0 is Typeface.NORMAL, keeping the current font family.
		subtitleView.setTypeface(this.subtitleView.getTypeface(), 0);
		addView(subtitleView, localObject1c);
		setId(paramInt2);
	}

	public final void setIcon(int paramInt) {
		this.icon.setImageResource(paramInt);
	}

	public final void setSubtitle(String paramString) {
		this.subtitleView.setText(paramString);
	}

	public final void setTitle(String paramString) {
		this.titleView.setText(paramString);
	}
}
