/*
 * When it receives any message, binds the SearchMailList's inbox ListView to its mail adapter. It
 * registers the list for context menus and makes it clickable and long-clickable. Taps then go to
 * a SearchMailItemClickListener that reaches the activity through this handler.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.galmeren.eas.mobcon.ui.activity.R;

final class SearchMailListHandler extends Handler {
    final SearchMailList mailList;

    SearchMailListHandler(SearchMailList m) {
        super();
        this.mailList = m;
    }

    @Override
    public final void handleMessage(Message message) {
        // The message content is ignored; every message repeats the same wiring on the current
        // list view.
        mailList.inboxList = (ListView) mailList.findViewById(R.id.listInbox);
        mailList. registerForContextMenu(mailList.inboxList);
        mailList.inboxList.setAdapter(mailList.mailAdapter);
        mailList.inboxList.setClickable(true);
        mailList.inboxList.setLongClickable(true);
        // Passing this handler lets the click listener reach mailList through its handler field.
        mailList.inboxList.setOnItemClickListener(new SearchMailItemClickListener(this));
    }
    
}
