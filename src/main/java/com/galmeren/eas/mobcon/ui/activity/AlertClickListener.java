/*
 * Dialog button handler: it calls setResult(0) on its AlertStatus and resets the direct-push
 * toggle, which ends up checked only when directPushState equals 1.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.content.DialogInterface;

final class AlertClickListener implements DialogInterface.OnClickListener
{
	final AlertStatus status;

	AlertClickListener(AlertStatus me)
	{
		this.status = me;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton)
	{
		this.status.setResult(0);
		if (this.status.directPushState == 1)
			this.status.directPushToggle.setChecked(true);
		else
			this.status.directPushToggle.setChecked(false);
	}
}
