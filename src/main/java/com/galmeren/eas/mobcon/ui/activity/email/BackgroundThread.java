/*
 * Runs ReadMail.backgroundWork for the given ReadMail on its own thread once start() is called.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

final class BackgroundThread extends Thread {

    /**
     * @param mail
     */
    BackgroundThread(final ReadMail mail) {
	this.mail = mail;
    }

    final ReadMail mail;

    @Override
    public final void run() {
	ReadMail.backgroundWork(mail);
    }
}
