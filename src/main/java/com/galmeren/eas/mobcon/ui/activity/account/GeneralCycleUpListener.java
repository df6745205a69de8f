/*
 * Steps a value view forwards through General.options, keeping the current index as a string tag.
 * Index 6 wraps to 0, so options needs seven entries; for example, tag "3" becomes "4" and shows
 * options[4].
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.View;
import android.widget.TextView;

class GeneralCycleUpListener implements View.OnClickListener {

	private final General general;
	private final TextView valueView;
	
	GeneralCycleUpListener(General parent, TextView view)	{
		this.general = parent;
		this.valueView = view;
	}
	
	@Override
	public void onClick(View v) {
		int tag = Integer.parseInt((String)valueView.getTag());
		if (tag == 6)	{
			valueView.setText(general.options[0]);
			valueView.setTag("0");
		}	else	{
			valueView.setText(general.options[tag + 1]);
			tag = tag + 1;
			valueView.setTag(tag + "");
		}
	}

}
