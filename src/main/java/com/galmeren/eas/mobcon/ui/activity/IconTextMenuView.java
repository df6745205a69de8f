package com.galmeren.eas.mobcon.ui.activity;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One cell of the main menu grid: the entry's icon above its title. The view id is the entry's
 * position in the grid.
 */
public class IconTextMenuView extends LinearLayout {
	private final ImageView icon;
	private final TextView title;

	public IconTextMenuView(final Context context, final String title, final int position, final int iconId) {
		super(context);
		setId(position);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setPadding(4, 8, 4, 8);
		this.icon = new ImageView(context);
		this.title = new TextView(context);
		this.title.setGravity(Gravity.CENTER_HORIZONTAL);
		addView(this.icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(this.title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setIcon(iconId);
		setTitle(title);
	}

	public void setIcon(final int iconId) {
		icon.setImageResource(iconId);
	}

	public void setTitle(final String text) {
		title.setText(text);
	}
}
