/*
 * Worker thread that runs OutOfOffice.performOutOfOffice for its owning screen, off the calling
 * thread.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

class OutOfOfficeThread extends Thread {

	private final OutOfOffice office;
	
	OutOfOfficeThread(OutOfOffice parent)	{
		this.office = parent;
	}
	
	@Override
	public void run() {
		OutOfOffice.performOutOfOffice(office);
	}

}
