/*
 * Starts pinging for one email on its own thread. If startPing throws, it falls back to
 * restartPing for the same email; for errors other than IllegalStateException it first prints and
 * logs the message.
 */
package com.galmeren.eas.mobcon.service;

final class EmailSyncThread extends Thread
{
	EmailSyncThread(final PingService service, final String email)
	{
        this.service = service;
        this.email = email;
	}
	
	@Override
	public final void run()
	{
		try
		{
			service.startPing(email);
		}
		catch (IllegalStateException e)
		{
			service.restartPing(email);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			PingService.log("Exception##: " + e.getMessage());
			service.restartPing(email);
		}
	}

	final PingService service;
	private final String email;
}
