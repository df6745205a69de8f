/*
 * Runs searchContact off the UI thread, then clears searchInProgress and closes whatever the
 * results screen started with request code 9.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

final class ContactSearchRunnerThread extends Thread
{
	private final boolean flag;
	final ContactSearchResults results;

	ContactSearchRunnerThread(ContactSearchResults c, boolean f)
	{
		super();
		this.results = c;
		this.flag = f;
	}

	@Override
	public final void run()
	{
		this.results.searchContact(this.flag);
		this.results.searchInProgress = false;
		this.results.finishActivity(9);
	}
}
