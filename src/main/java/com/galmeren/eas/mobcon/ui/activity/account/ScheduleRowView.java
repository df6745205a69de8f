/*
 * Builds one row of the schedule list: a bold, single-line, marquee-scrolled title with a radio
 * icon placed against it. bind sets the text and picks the icon by comparing
 * ScheduledList.selectedValue with defaultValue, so rows 0 and 1 act as a pair of radio buttons.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeren.eas.mobcon.ui.activity.R;

final class ScheduleRowView extends RelativeLayout {
	final ScheduledList list;
    private ImageView icon;
    private TextView title;

    public ScheduleRowView(ScheduledList list, Context context,String text, int id) {
        super(context);
        this.list          = list;
        this.title         = new TextView(context);
        this.title.setTextSize(18.0F);
        this.title.setText(text);
        this.title.setHorizontallyScrolling(true);
        this.title.setTypeface(this.title.getTypeface(), Typeface.BOLD);
        this.title.setTextColor(-1);
        this.title.setMinHeight(150);
        this.title.setGravity(19);
        this.title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        this.title.setMarqueeRepeatLimit(-1);
        this.title.setSingleLine();
        // The icon's layout rule below refers to the title by this id 25, so the two numbers must
        // match.
        this.title.setId(25);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(-1, 75);
        this.addView(this.title, titleParams);
        this.icon          = new ImageView(context);
        this.icon.setImageResource(R.drawable.btn_radio_on);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(-2, 75);
        iconParams.addRule(12);
        iconParams.addRule(11);
        iconParams.addRule(0, 25);
        iconParams.rightMargin = 5;
        this.addView(this.icon, iconParams);
        // The view id is the position the row was created for; bind does not change it when the
        // row is recycled.
        this.setId(id);
    }

    // Row 0 is checked for a custom schedule, row 1 for the default one
    public final void bind(String text, int position) {
        this.title.setText(text);
        if(position == 0) {
            // The comparison trims selectedValue and ignores case, so row 0 is checked only when
            // it differs from defaultValue, and row 1 only when it matches.
            if(!this.list.selectedValue.trim().equalsIgnoreCase(this.list.defaultValue)) {
                this.icon.setImageResource(R.drawable.btn_radio_on);
                return;
            }
        } else {
            // Positions past 1 return early and keep whatever icon the row already shows.
            if(position != 1) {
                return;
            }
            if(this.list.selectedValue.trim().equalsIgnoreCase(this.list.defaultValue)) {
                this.icon.setImageResource(R.drawable.btn_radio_on);
                return;
            }
        }

        this.icon.setImageResource(R.drawable.btn_radio_off);
    }
}
