/*
 * Closes SyncDuration with result code 0, Activity.RESULT_CANCELED, and leaves its start and end
 * time fields unchanged.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.View;

final class SyncDurationCancelListener implements android.view.View.OnClickListener
{

	SyncDurationCancelListener(SyncDuration syncduration)
	{
		super();
		syncDuration = syncduration;
	}

	@Override
    public final void onClick(View view)
    {
        syncDuration.setResult(0, null);
        syncDuration.finish();
    }

    final SyncDuration syncDuration;
}
