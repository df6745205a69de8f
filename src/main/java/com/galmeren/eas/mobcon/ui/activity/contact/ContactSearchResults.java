package com.galmeren.eas.mobcon.ui.activity.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.cache.Contact;
import com.galmeren.eas.db.ContactDatabase;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.sorting.HashUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * The contacts whose name matches the extra QUERY (EasDatabase.searchContactsByName), of the
 * current account or, with UNIVERSAL, of every account. The hits go to ContactList.searchResults;
 * a tap views one (SEARCH true), a long press offers view and delete.
 */
public class ContactSearchResults extends Activity {
	/** True once a search found contacts. */
	static boolean searchMode = false;

	Context context;
	String query;
	String[] names;
	String[] details;
	boolean[] checkedItems = new boolean[0];
	int selectedItemId = -1;
	int resultCount = 0;
	boolean searchInProgress = false;
	ListAdapter adapter;
	ListView listView;
	Handler handler = new ContactSearchHandler(this);
	BroadcastReceiver finishReceiver = new ContactSearchFinishReceiver(this);

	static void logDebug() {
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.contact_search_results);
		query = getIntent().getStringExtra("QUERY") != null ? getIntent().getStringExtra("QUERY").trim() : "";
		// A contact deleted from its view comes back to this query.
		ContactList.searchQuery = query;
		((TextView) findViewById(R.id.lblSearchResults)).setText(getString(R.string.label_search_results) + ": " + query);
		listView = (ListView) findViewById(R.id.listcontacts);
		registerReceiver(finishReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
		startSearch(getIntent().getBooleanExtra("UNIVERSAL", false));
	}

	/** Opens the progress screen (request 9) and searches the current account, or every one with all. */
	final void startSearch(final boolean all) {
		final Intent progress = new Intent(this, ProgressView.class);
		progress.putExtra("PROGRESSBAR_LABEL", getString(R.string.status_loading_contacts));
		progress.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
		startActivityForResult(progress, 9);
		searchInProgress = true;
		new ContactSearchRunnerThread(this, all).start();
	}

	/** Runs the search into ContactList.searchResults, then has the hits shown. */
	final void searchContact(final boolean all) {
		final ArrayList<Contact> found = new ArrayList<Contact>();
		final Collection accounts = all ? getSharedPreferences("ACCOUNTS", MODE_PRIVATE).getAll().values()
				: Collections.singletonList(HashUtil.defaultKey);
		final ContactDatabase database = new ContactDatabase(context);
		try {
			for (final Object account : accounts) {
				final Cursor cursor = database.searchContactsByName(query, account.toString());
				try {
					while (cursor.moveToNext()) {
						final Contact contact = ContactDatabase.readContact(cursor);
						contact.setPrimaryEmail(account.toString());
						// The name search's last resort ("FNAME like") does not skip deleted rows.
						if (contact.getStatus() != 2) {
							found.add(contact);
						}
					}
				} finally {
					cursor.close();
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			database.close();
		}
		ContactList.searchResults = found.toArray(new Contact[0]);
		resultCount = found.size();
		searchMode = resultCount > 0;
		new ContactSearchLoaderThread(this).start();
	}

	/** Rows of the hits: the name (or company) and the first phone, else the first mail. */
	final void loadSearchData() {
		final Contact[] hits = ContactList.searchResults;
		names = new String[hits.length];
		details = new String[hits.length];
		checkedItems = new boolean[hits.length];
		for (int i = 0; i < hits.length; i++) {
			final String name = (hits[i].getFirstName() + " " + hits[i].getMiddleName()).trim() + " " + hits[i].getLastName();
			names[i] = name.trim().length() > 0 ? name.trim() : hits[i].getCompanyName();
			final String phone = ContactList.buildPhoneLabel(hits[i]);
			details[i] = phone.length() > 0 ? phone : hits[i].getEmail1();
		}
		adapter = new ContactSearchAdapter(this, context);
	}

	/** No hits: an empty list and a message. */
	final void loadResultsSize() {
		names = null;
		details = null;
		checkedItems = new boolean[0];
		adapter = new ContactSearchAdapter(this, context);
		runOnUiThread(this::showNoResults);
	}

	private void showNoResults() {
		if (!isFinishing()) {
			new AlertDialog.Builder(this).setTitle(R.string.search_label).setMessage(R.string.no_result_found)
					.setPositiveButton(android.R.string.ok, new ContactSearchCloseListener(this)).create().show();
		}
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		if (selectedItemId < 0 || selectedItemId >= resultCount) {
			return;
		}
		menu.setHeaderTitle(names[selectedItemId]);
		menu.add(Menu.NONE, 2, Menu.NONE, R.string.menu_view);
		menu.add(Menu.NONE, 4, Menu.NONE, R.string.menu_delete);
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		if (item.getItemId() == 2) {
			final Intent view = new Intent(this, ViewContact.class);
			view.putExtra("SEARCH", true);
			view.putExtra("ID", selectedItemId);
			startActivityForResult(view, 2);
		} else if (item.getItemId() == 4) {
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.menu_delete)
					.setMessage(R.string.delete_warning)
					.setPositiveButton(android.R.string.ok, new ContactDeleteConfirmListener(this, selectedItemId))
					.setNegativeButton(R.string.cancel_button, new ContactSearchDismissListener(this)).create().show();
		}
		return true;
	}

	/** After a contact was changed or deleted from its view, back to the list, which reloads. */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2 && (ContactList.reloadAfterSave || ContactList.reloadRequested)) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(finishReceiver);
		} catch (final Exception e) {
		}
	}
}
