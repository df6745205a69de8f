package com.galmeren.eas.mobcon.ui.activity.contact;

import com.galmeren.eas.cache.ContactCache;
import com.galmeren.eas.sorting.HashUtil;

/**
 * Reloads the contact cache, then copies the contacts to the phone off the UI thread.
 */
final class ContactLoadThread extends Thread {
    final UniversalContacts contacts;

    private boolean refresh = false;

    ContactLoadThread(UniversalContacts universalcontacts, boolean flag) {
        super();
        contacts = universalcontacts;
        refresh = flag;
    }

    @Override
    public final void run() {
        // Runs before startLoad so the copy reads the fresh cache.
        ContactCache.loadContacts(contacts.appContext, HashUtil.defaultKey);

        contacts.loadHandler.sendEmptyMessage(33);

        contacts.startLoad(refresh);
        contacts.finishActivity(9);
        contacts.uiHandler.sendEmptyMessage(4);
   }
}
