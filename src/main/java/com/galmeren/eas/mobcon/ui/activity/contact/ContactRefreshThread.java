package com.galmeren.eas.mobcon.ui.activity.contact;

/**
 * Like ContactLoadThread but without the cache reload, so it copies what is already cached.
 */
final class ContactRefreshThread extends Thread {
    final UniversalContacts contacts;

    private boolean finish;

    ContactRefreshThread(UniversalContacts universalcontacts, boolean flag) {
        super();
        contacts = universalcontacts;
        finish = flag;
    }

    @Override
    public final void run() {
        contacts.startLoad(finish);
        contacts.finishActivity(9);
        contacts.uiHandler.sendEmptyMessage(4);
    }
}
