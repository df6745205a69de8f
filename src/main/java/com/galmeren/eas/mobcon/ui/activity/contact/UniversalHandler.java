package com.galmeren.eas.mobcon.ui.activity.contact;

import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.galmeren.eas.mobcon.ui.activity.R;

/**
 * Carries the loaders' results to the views of UniversalContacts: 5 shows the rebuilt list, 2 the
 * search suggestions, 3 refreshes the list, 4 ends the preselection, 6 the title, 7 the search
 * text; 0 reports the error in errMsg.
 */
final class UniversalHandler extends Handler {
	final UniversalContacts contacts;

	UniversalHandler(UniversalContacts universalContacts) {
		contacts = universalContacts;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 0:
			contacts.finishActivity(9);
			contacts.showSearchError(message.getData().getString("errMsg"));
			break;
		case 2:
			contacts.contactAdapter.notifyDataSetChanged();
			contacts.contactSearch.setAdapter(contacts.contactAdapter);
			break;
		case 3:
			contacts.listAdapter.notifyDataSetChanged();
			contacts.listView.setAdapter(contacts.listAdapter);
			break;
		case 4:
			UniversalContacts.skipSelection = false;
			break;
		case 5:
			ListView listView = (ListView) contacts.findViewById(R.id.listcontacts);
			listView.setCacheColorHint(0);
			listView.setAdapter(contacts.listAdapter);
			listView.setTextFilterEnabled(true);
			contacts.finishActivity(9);
			break;
		case 6:
			contacts.countLabel.setText(UniversalContacts.screenTitle);
			break;
		case 7:
			contacts.contactSearch.setText(UniversalContacts.screenSubtitle);
			break;
		default:
			break;
		}
	}
}
