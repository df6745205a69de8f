/*
 * Forwards a tap on a top-level settings row to the activity, passing the view id, which
 * getGroupView sets to the group's array index rather than its row.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.View;

final class GroupClickListener implements View.OnClickListener {

    final SettingsExpAdapter adapter;

    GroupClickListener(SettingsExpAdapter expAdapter) {
        super();
        adapter = expAdapter;
    }

	@Override
	public final void onClick(View v) {
		String logText = "ONCLICK GROUP:" + v.getTag() + "::" + v.getId();
		adapter.activity.onGroupClick( v.getId() );
	}

}
