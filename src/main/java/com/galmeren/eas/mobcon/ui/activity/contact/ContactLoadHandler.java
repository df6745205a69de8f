/*
 * Handler that reloads the contacts list for any message it receives and ignores the message
 * contents. A failure in loadContacts is printed and then reported to uiHandler as a what-0
 * message whose errMsg holds the exception message.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class ContactLoadHandler extends Handler {
    final UniversalContacts contacts;

    ContactLoadHandler(UniversalContacts universalcontacts) {
        super();
        contacts = universalcontacts;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        try {
            contacts.loadContacts(false);
        } catch (Exception exception) {
            exception.printStackTrace();

            Message message1 = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("errMsg", exception.getMessage());
            message1.setData(bundle);
            message1.what = 0;
            contacts.uiHandler.sendMessage(message1);
        }
    }
}
