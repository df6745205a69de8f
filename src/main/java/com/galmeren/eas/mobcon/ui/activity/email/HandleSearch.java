package com.galmeren.eas.mobcon.ui.activity.email;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Contacts;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ListView;

/**
 * Handles a contact search (the query in SearchManager.QUERY, all contacts without one): the phone
 * contacts whose name or e-mail address holds it, one check box row each. Back returns the checked
 * addresses, comma separated, under ACTION_SPECIFIC (ADD_TO, ADD_CC or ADD_BCC; ADD_TO by default).
 */
public class HandleSearch extends Activity {

	/** Row tapped or selected last. */
	int selectedPosition = -1;

	private ContactAdapter adapter;

	static void onSearchClicked() {
		Log.d("HandleSearch", "row clicked");
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String query = getIntent().getStringExtra(SearchManager.QUERY);
		query = "%" + (query == null ? "" : query.trim()) + "%";
		adapter = new ContactAdapter(this);
		Cursor cursor = getContentResolver().query(Contacts.ContactMethods.CONTENT_URI,
				new String[] { "name", "data" }, "kind=1 AND (name LIKE ? OR data LIKE ?)", new String[] { query, query },
				"name ASC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					adapter.addContact(new ContactView(this, String.valueOf(cursor.getString(0)), cursor.getString(1),
							adapter.getCount()));
				}
			} finally {
				cursor.close();
			}
		}
		ListView list = new ListView(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new SearchItemClickListener(this));
		list.setOnItemSelectedListener(new SearchItemSelectedListener(this));
		setContentView(list);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			StringBuilder picked = new StringBuilder();
			for (int i = 0; i < adapter.getCount(); i++) {
				ContactView row = (ContactView) adapter.getItem(i);
				if (row.checked) {
					picked.append(picked.length() == 0 ? "" : ",").append(row.address);
				}
			}
			String field = getIntent().getStringExtra("ACTION_SPECIFIC");
			setResult(RESULT_OK, new Intent().putExtra(field == null ? "ADD_TO" : field, picked.toString()));
		}
		return super.onKeyDown(keyCode, event);
	}
}
