/*
 * Passes a tapped child row's tag, which is its label text, to SettingsExpList.onChildClick after
 * storing the row's view id in the adapter.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.View;

final class ChildClickListener implements View.OnClickListener {

    final SettingsExpAdapter adapter;

    ChildClickListener(SettingsExpAdapter expAdapter) {
        super();
        adapter = expAdapter;
    }

    @Override
    public final void onClick(View v) {
        String logText = "CHILD CLICK ID:" + v.getTag() + ":::" + v.getId();
    	// This id is 10000 plus the child position, as set in getChildView.
    	adapter.selectedId = v.getId();
        adapter.activity.onChildClick((String)v.getTag());
    }

}
