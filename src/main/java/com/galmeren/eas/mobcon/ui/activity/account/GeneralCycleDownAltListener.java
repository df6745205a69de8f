/*
 * Steps a value view backwards through General.options, keeping the current index as a string tag.
 * Index 0 wraps to 6, so options needs seven entries; for example, tag "3" becomes "2" and shows
 * options[2].
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.View;
import android.widget.TextView;

class GeneralCycleDownAltListener implements View.OnClickListener {

	private final General general;
	private final TextView valueView;
	
	GeneralCycleDownAltListener(General parent, TextView view)	{
		this.general = parent;
		this.valueView = view;
	}
	
	@Override
	public void onClick(View v) {
		int tag = Integer.parseInt((String)valueView.getTag());
		if (tag == 0)	{
			valueView.setText(general.options[6]);
			valueView.setTag("6");
		}	else	{
			valueView.setText(general.options[tag - 1]);
			tag = tag - 1;
			valueView.setTag(tag + "");
		}
	}

}
