package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;

import com.galmeren.eas.cache.ContactCache;
import com.galmeren.eas.mobcon.service.PingService;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.MenuGrid;
import com.galmeren.eas.schedule.CalendarLoader;
import com.galmeren.eas.sorting.HashUtil;

/**
 * Listener for handling selection from the accounts list; stores the key of the
 * selected account, clears the cached data of the previously selected account
 * and loads the MenuGrid activity
 * @see     OnItemClickListener
 */
final class AccountSelectListener implements OnItemClickListener {
	final AccountsList accounts;

	/**
	 * Called to construct the listener.
	 * @param accountsList The activity for which this object is the listener.
	 */
	AccountSelectListener(AccountsList accountsList) {
		accounts = accountsList;
	}
	/**
     * When the user clicks an item on the accounts list, the key of the account is stored,
     * cached calendar and contacts data is cleared and the MenuGrid activity is started.
     * 
     * @param parent      The AdapterView where the click happened.
     * @param view        The view within the AdapterView that was clicked (this will be a view provided by the adapter)
     * @param position    The position of the view in the adapter.
     * @param id          The row id of the item that was clicked.
     */
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// The row id passed in is the view id of the row layout (see
		// AccountLayoutAdapter.getItemId), so that layout is found again by id and its tag holds
		// the account key. A row without a tag fails here.
		HashUtil.defaultKey = ((LinearLayout)accounts.findViewById((int)id)).getTag().toString();
		
		AccountsList.AccountUtils();
		// The counter moves up by two, and a result of 3 is bumped to 4, so it is never 3 after
		// this step. For example, 1 becomes 4 and 0 becomes 2.
		EASSync.menuCounter = EASSync.menuCounter + 2;
		if (EASSync.menuCounter == 3) EASSync.menuCounter++;
		// drop the cached data of the previously selected account
		PingService.accountState = null;
		CalendarLoader.events = null;
		CalendarLoader.endDate = null;
		CalendarLoader.startDate = null;
		CalendarLoader.extraEvents = null;
		CalendarLoader.allDayEntries = null;
		CalendarLoader.slotGrid = null;
	    CalendarLoader.repeatGrid = null;
	    CalendarLoader.titleGrid = null;
		CalendarLoader.noRepeatGrid = null;
		CalendarLoader.exceptionEvents = null;
		CalendarLoader.syncedEvents = null;
		ContactCache.contacts = null;
		PingService.accountState = null;
		
		Intent intent = new Intent(accounts, MenuGrid.class);
		// Request code 33 is finished both before and after MenuGrid is started.
		accounts.finishActivity(33);
		// Request code 9 is the one DeleteAccountThread finishes once an account is removed.
		accounts.startActivityForResult(intent, 9);
		
		// keys without the 0x1F separator are not email accounts
		if (HashUtil.defaultKey.indexOf(31) ==  -1 )
			accounts.setNewDefaultAccount();
		accounts.finishActivity(33);
	}
}
