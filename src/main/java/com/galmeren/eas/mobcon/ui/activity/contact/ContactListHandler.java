/*
 * Message handler for ContactList that dispatches on message.what. It rebuilds the contact
 * ListView adapter, reacts to sync errors, and restarts the list after a completed sync. It also
 * pushes adapter, title and search-text changes taken from ContactList's static fields. Background
 * threads post codes here so the view updates run on the thread that created this handler. A
 * SyncKeyDao is opened for every message and closed in finally, even for cases that never use it.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.Toast;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.cache.ContactCache;
import com.galmeren.eas.db.SyncKeyDao;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.storage.PingManager;

final class ContactListHandler extends Handler
{

	@Override
	public final void handleMessage(Message message )
	{
		// localMessage and localBundle are only used by case 107, which forwards a completion
		// message to mainHandler.
		Message localMessage = new Message();
		SyncKeyDao syncKeyDao = new SyncKeyDao(list.appContext);
		Bundle localBundle = new Bundle();
		try {
			
		switch (message.what)
	      {
	      	// Case 5 creates a fresh ContactListAdapter, detaches the old adapter from the
	      	// ListView, attaches the new one and closes any activity started with request code 9.
	      	case 5:
	      	{
				list.contactAdapter = new ContactListAdapter(list ,list.appContext);
				ListView listView = (ListView)list.findViewById(R.id.listcontacts);
				listView.setCacheColorHint(0);
				listView.removeAllViewsInLayout();
				listView.setAdapter(null);
				listView.requestLayout();
				listView.setAdapter(list.contactAdapter);
				listView.setTextFilterEnabled(true);
				listView.getParent().requestLayout();
				list.finishActivity(9);
				break;
	      	}
			case 0:	
			try {
				// Provisioning-required or sync-not-enabled errors restart the sync. A message
				// without errMsg throws NullPointerException, which the catch below turns into
				// closing the request-code-9 activity.
				if (message.getData() != null  && message.getData().getString("errMsg") != null && (message.getData().getString("errMsg").equals("Device Provisioning required")) || (message.getData().getString("errMsg").equals("Synchronization not enabled")))
				{
					// accountCheckPending is set only while PolicyManager.deviceWiped is false.
					if (PolicyManager.deviceWiped == false)
					  {
						list.accountCheckPending = true;
					  }
					// For a provisioning error, the policy key is reset before the sync restarts.
					if (message.getData().getString("errMsg").equals("Device Provisioning required"))
					{
						list.account.setPolicy("");
					}
					list.startSync();
				}
				else
				{
					// Other errors re-enable ping for this account and clear its HashUtil.cache
					// flag, reversing what SyncThread sets before syncing.
					PingManager.accountPingEnabled.put(list.account.getId() , Boolean.valueOf(true));
					HashUtil.cache.put(list.account.getId(), Boolean.valueOf(false));
					// Every error except the datawipe text is stored as the Contacts folder's
					// ERROR value; all errors are then shown.
					if (message.getData() != null && message.getData().getString("errMsg") != null && (!message.getData().getString("errMsg").equals("Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.")))
					{
						// Record the error against the contacts folder
						String[] columns = new String[1];
						String[] values = new String[1];
						columns[0] = "ERROR";
						values[0] = message.getData().getString("errMsg");
						syncKeyDao.updateSyncKey("Contacts", columns, values, list.account.getId());
					}
					// The error text is shown with the title ERROR.
					list.showTitledMessage(message.getData().getString("errMsg"),"ERROR");
				}
			}
			catch(NullPointerException e)
			{
				list.finishActivity(9);
				e.printStackTrace();
			}
			break;
		// Case 1 restarts ContactList from scratch. It unregisters the screen receiver, finishes,
		// clears search mode and ContactCache.contacts, then relaunches with an empty query under
		// request code 9.
		case 1:
			try {
				list.unregisterReceiver(list.screenReceiver);
			} catch (Exception e1) {}
			list.finish();
			ContactList.searchMode = false;
			ContactCache.contacts= null;
			Intent intent1 = new Intent(list.appContext, ContactList.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("SEARCH", false);
			bundle.putString("QUERY", "");
			intent1.putExtras(bundle);
			list.startActivityForResult(intent1, 9);
			// The completion toast is skipped while EASSync.suppressAlerts is true.
			if(EASSync.suppressAlerts == false)
			{	
			Toast toast = Toast.makeText(list.getBaseContext(), R.string.sync_completed_msg, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();

			}
			
			break;
       // Case 107 ends a sync. It closes the request-code-9 activity, releases the wake lock, and
       // posts what=1 with the completion text to mainHandler. It also clears the cache flag for
       // HashUtil.defaultKey and re-enables ping for that key.
       case 107:
			
			list.finishActivity(9);
			list.wakeLock.release();
			localBundle.putString("Msg", list.getString(R.string.sync_completed_msg));
			localMessage.setData(localBundle);
			localMessage.what = 1;
			list.mainHandler.sendMessage(localMessage);
			HashUtil.cache.put(HashUtil.defaultKey, Boolean.valueOf(false));
			PingManager.enablePing(HashUtil.defaultKey);
			break;
      		
		// Case 2 refreshes the search field's suggestion adapter after a worker thread replaced
		// it.
		case 2:
			list.listAdapter.notifyDataSetChanged();
			list.searchField.setAdapter(list.listAdapter);
	        break;
				
		// Case 3 refreshes the contact list adapter and re-attaches it to the ListView.
		case 3:
			list.contactAdapter.notifyDataSetChanged();
			list.contactListView.setAdapter(list.contactAdapter);
			break;
		case 4:
			ContactList.searchMode = false;
			break;
			
		
		// Cases 6, 8 and 9 all copy ContactList.titleText into the title label; case 7 copies
		// lastStatus into the search field.
		case 6:
    		list.titleLabel.setText(ContactList.titleText);
    		break;
            
		case 7:
    		list.searchField.setText(ContactList.lastStatus);
    		break;
            
		case 8:
    		list.titleLabel.setText(ContactList.titleText);
    		break;
            
		case 9:
    		list.titleLabel.setText(ContactList.titleText);
    		break;
            
		}
		}
		catch(Exception ex)
		{
		// Any other failure is printed and the message is dropped; finally still closes the DAO.
		ex.printStackTrace();
		}
		finally
		{
			
			syncKeyDao.close();
		}
	}
	
	 ContactListHandler(ContactList paramContactList)
	  {
		 super();
	      list = paramContactList;
	    }
	 final ContactList list; 

}
