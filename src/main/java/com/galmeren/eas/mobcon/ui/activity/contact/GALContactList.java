/*
 * Lists the contacts held in the static results, one row each with name, mail, job title and
 * phone; SearchGAL fills results and account before it starts this screen. Rows are built in array
 * order, so a row's position is its index in results, and a null results gives an empty list. A
 * tap either returns the entry's mail address as the activity result or opens DisplayContact with
 * the position as ID.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.cache.Contact;
import com.galmeren.eas.mobcon.ui.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The entries of the last directory search (results, of account). A tap returns the entry's
 * address when the extra ACTION asks for one, else it opens the entry in DisplayContact.
 */
public class GALContactList extends Activity implements AdapterView.OnItemClickListener {
	public static Contact[] results = null;
	public static Account account = null;

	/**
	 * Row map keys, in the same order as the view ids they fill in the adapter below.
	 */
	private static final String[] KEYS = { "name", "mail", "job", "phone" };

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.search_corp_dir);
		final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		for (final Contact entry : results != null ? results : new Contact[0]) {
			final HashMap<String, String> row = new HashMap<String, String>();
			// Empty parts collapse: first "Ann", middle "" and last "Lee" give "Ann Lee".
			final String name = (entry.getFirstName() + " " + entry.getMiddleName()).trim() + " " + entry.getLastName();
			row.put(KEYS[0], name.trim());
			row.put(KEYS[1], entry.getEmailAddress());
			row.put(KEYS[2], entry.getJobTitle());
			row.put(KEYS[3], entry.getPhone());
			rows.add(row);
		}
		final ListView list = new ListView(this);
		list.setAdapter(new SimpleAdapter(this, rows, R.layout.gallistitem, KEYS,
				new int[] { R.id.gconname, R.id.galemailadd, R.id.galconjob, R.id.galPhone }));
		list.setOnItemClickListener(this);
		setContentView(list);
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		if (getIntent().getStringExtra("ACTION") != null) {
			final String field = getIntent().getStringExtra("ACTION_SPECIFIC");
			// The address goes under the key named by ACTION_SPECIFIC, or under ADD_TO when that
			// extra is absent.
			setResult(RESULT_OK, new Intent().putExtra(field != null ? field : "ADD_TO", results[position].getEmailAddress()));
			finish();
		} else {
			startActivityForResult(new Intent(this, DisplayContact.class).putExtra("ID", position), 0);
		}
	}
}
