/*
 * Requests GPS updates for a LocationUpdater on creation, with no minimum distance, and removes
 * that listener on destruction.
 */
package com.galmeren.eas.mobcon.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.IBinder;

/**
 * While running, logs the device's GPS fixes into GpsData (LocationUpdater).
 */
public class LocationLoggerService extends Service
{
	private LocationUpdater updater;

	@Override
	public void onCreate()
	{
		super.onCreate();
		updater = new LocationUpdater(this);
		try
		{
			// one fix a minute at most
			((LocationManager) getSystemService(Context.LOCATION_SERVICE)).requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 60000L, 0f, updater);
		}
		catch (SecurityException e)
		{
			// Without permission the service keeps running but gets no fixes.
			PingService.log("no location permission: " + e.getMessage());
		}
	}

	@Override
	public void onDestroy()
	{
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(updater);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(final Intent intent)
	{
		// A null binder means clients can only start it, not bind.
		return null;
	}
}
