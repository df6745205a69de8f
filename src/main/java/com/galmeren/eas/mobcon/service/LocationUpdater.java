/*
 * Location listener that stores each new fix in the GpsData singleton. Latitude goes in as the
 * primary info and longitude as the secondary info, each as a Double.toString string; a latitude
 * of 48.5 is stored as "48.5". The provider and status callbacks do nothing.
 */
package com.galmeren.eas.mobcon.service;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.galmeren.eas.gps.GpsData;

final class LocationUpdater implements LocationListener
{
	LocationUpdater(final LocationLoggerService service)
	{
        this.service = service;
	}
	
	@Override
	public final void onLocationChanged(final Location location)
	{
		GpsData.getInstance().setPrimaryInfo(Double.toString(location.getLatitude()));
		GpsData.getInstance().setSecondaryInfo(Double.toString(location.getLongitude()));
	}

	@Override
	public final void onProviderDisabled(final String i)
	{
	}

	@Override
	public final void onProviderEnabled(final String i)
	{
	}

	@Override
	public final void onStatusChanged(final String i, final int j, final Bundle b)
	{
	}

	final LocationLoggerService service;
}
