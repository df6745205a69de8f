package com.galmeren.eas.mobcon.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.sorting.HashUtil;

/**
 * On a change of date, time or time zone PingService resets the current account's calendar
 * (cached events, sync key, zone settings) and restarts its ping.
 */
public class TimeChangeReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		// Without a current account (fresh process) no calendar is cached yet.
		if (HashUtil.defaultKey == null || HashUtil.defaultKey.length() == 0)
			return;
		final Intent reset = new Intent(context, PingService.class);
		reset.setAction("ACTION_RESET_CALENDAR_TIMEZONE");
		reset.putExtra("EMAIL", HashUtil.defaultKey);
		reset.putExtra("DATE_CHANGED", true);
		context.startService(reset);
	}
}
