/*
 * Dialog button handler: it sets the grid intent's PROCESS_ERROR extra to false, so later reads
 * see no pending error, then dismisses the dialog.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.content.DialogInterface;

final class DismissErrorListener implements DialogInterface.OnClickListener
{
	final MenuGrid grid;

	DismissErrorListener(MenuGrid me)
	{
		this.grid = me;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		this.grid.getIntent().putExtra("PROCESS_ERROR", false);
		dialog.dismiss();
	}
}
