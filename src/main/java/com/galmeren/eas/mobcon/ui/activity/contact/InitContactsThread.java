/*
 * Background thread that prepares the universal contacts screen. It waits out any running contact
 * sync, loads contacts, builds the search autocomplete adapter from displayNames, and wires the
 * search and list listeners, passing itself so they reach the screen through its contacts field.
 * Most view updates are requested as what codes sent to uiHandler. Any exception is reported as a
 * what-0 message carrying errMsg.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.os.Bundle;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.storage.PingManager;

final class InitContactsThread extends Thread {
    final UniversalContacts contacts;

    private ImageView imageView;

    InitContactsThread(UniversalContacts universalcontacts, ImageView imageview) {
        super();
        contacts = universalcontacts;
        imageView = imageview;
    }

    @Override
    public final void run() {
        // Wait until the running contact sync is done
        while(PingManager.contactSyncing);
        try {
            boolean flag = contacts.getIntent().getBooleanExtra("SEARCH", false);
            String s = contacts.getIntent().getStringExtra("QUERY");
            contacts.loadContacts(flag);
            contacts.screenSubtitle = contacts.searchQuery;
            contacts.uiHandler.sendEmptyMessage(7);
            contacts.contactAdapter = new ArrayAdapter(contacts.appContext, android.R.layout.simple_dropdown_item_1line,
                            contacts.displayNames.toArray());
            contacts.uiHandler.sendEmptyMessage(2);
            contacts.contactSearch.setOnItemClickListener(new SearchItemClickListener(this));

            imageView.setOnClickListener(new SearchButtonClickListener(this));

            // listView is only assigned once this thread reaches this point, so code that uses it
            // before then sees the earlier value.
            contacts.listView = (ListView)contacts.findViewById(R.id.listcontacts);
            contacts.listView.setCacheColorHint(0);
            contacts.listView.setOnItemClickListener(new ContactItemClickListener(this));

            contacts.listView.setOnItemLongClickListener(new ContactItemLongClickListener(this));

            // The list gets a context menu unless the load came from a search that found exactly
            // one contact. If the list adapter is empty, the method returns early and
            // finishActivity(9) is never reached.
            if ((contacts.contactCount != 1) || (!contacts.getIntent().getBooleanExtra("SEARCH", false))) {
                if (contacts.listAdapter.getCount() == 0) {
                    return;
                }

                contacts.uiHandler.sendEmptyMessage(3);
                contacts.registerForContextMenu(contacts.listView);
            }
            contacts.finishActivity(9);
        } catch (Exception exception) {
            exception.printStackTrace();

            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("errMsg", exception.getMessage());
            message.setData(bundle);
            message.what = 0;
            contacts.uiHandler.sendMessage(message);
        }
    }
}
