/*
 * Binder that holds a reference to the PingService, so code in this package that gets the binder
 * can reach the service through it.
 */
package com.galmeren.eas.mobcon.service;

import android.os.Binder;

public final class PingBinder extends Binder
{
	public PingBinder(final PingService service)
    {
    	this.service = service;
    }
	
	final PingService service;
}
