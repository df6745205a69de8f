/*
 * Relays each message's code to ProgressView.progressHandler, but drops every message once
 * EASSync.suppressAlerts has been raised, as happens on cancel.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.os.Handler;
import android.os.Message;

final class ForwardingHandler extends Handler
{
	final MenuGrid grid;

	ForwardingHandler(MenuGrid me)
	{
		this.grid = me;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		if (!EASSync.suppressAlerts)
			ProgressView.progressHandler.sendEmptyMessage(msg.what);
	}
}
