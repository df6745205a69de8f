/*
 * OK handler of the no-collection warning built by SyncCollectionsConfirmListener, which reopens
 * the settings activity's dialog 2 through the parent listener.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.DialogInterface;

final class SyncWarningOkListener implements DialogInterface.OnClickListener {

    final SyncCollectionsConfirmListener parent;

    SyncWarningOkListener(SyncCollectionsConfirmListener confirmListener) {
        super();
        parent = confirmListener;
    }

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		parent.settings.showDialog(2);
	}

}
