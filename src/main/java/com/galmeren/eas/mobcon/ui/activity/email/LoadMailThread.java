/*
 * Runs ReadMail.loadMail for the given ReadMail on its own thread once started, so the load does
 * not run on the caller's thread.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

final class LoadMailThread extends Thread {

    /**
     * @param mail
     */
    LoadMailThread(final ReadMail mail) {
	this.mail = mail;
    }

    final ReadMail mail;

    @Override
    public final void run() {
	ReadMail.loadMail(mail);
    }
}
