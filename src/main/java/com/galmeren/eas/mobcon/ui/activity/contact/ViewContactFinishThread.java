/*
 * Background thread that reloads the contact cache and then closes the contact view. It finishes
 * request 9, flags ContactList for reload, unregisters the view's receiver and finishes the
 * activity.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import com.galmeren.eas.cache.ContactCache;
import com.galmeren.eas.sorting.HashUtil;

final class ViewContactFinishThread extends Thread {
    final ContactEditListener owner;

    ViewContactFinishThread(ContactEditListener listener) {
        super();
        owner = listener;
    }

    @Override
    public final void run() {
        ContactCache.loadContacts(owner.activity.appContext, HashUtil.defaultKey);

        owner.activity.finishActivity(9);
        ContactList.reloadRequested = true;
        try {
            owner.activity.unregisterReceiver(owner.activity.receiver);
        } catch (Exception exception) {
        }
        owner.activity.finish();
    }
}
