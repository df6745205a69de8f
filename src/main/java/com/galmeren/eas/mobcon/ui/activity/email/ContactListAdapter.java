/*
 * Renders contact search results as list rows from the gallistitem layout. Each Contact fills the
 * name, email, job title and phone text views. A recycled row from Android is reused; otherwise a
 * new one is inflated. The list given to the constructor is both the adapter's data and the source
 * read in getView.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galmeren.eas.cache.Contact;
import com.galmeren.eas.mobcon.ui.activity.R;

import java.util.List;

final class ContactListAdapter extends ArrayAdapter {

    public ContactListAdapter(
            ComposeEmail composeemail,
            Context context,
            List list) {
			// The same list goes to ArrayAdapter, which uses it for the row count, and is also
			// kept in items for getView.
			super(context, R.layout.gallistitem, list);
			
			composeEmail = composeemail;
			
			items = list;
			this.context = context;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup viewgroup) { 
        View view = convertView;
        // Inflation happens only when no recycled row is passed in. A recycled row keeps its old
        // texts until they are overwritten below.
        if(view == null) { 
            LayoutInflater layoutinflater = (LayoutInflater)context.getSystemService("layout_inflater");
            view = layoutinflater.inflate(R.layout.gallistitem, null);
        }
        // Items must be Contact instances. A null entry returns the row untouched, so a recycled
        // row still shows the contact it held before.
        Contact contact = (Contact)items.get(position);
        if(contact != null) { 
            TextView textview = null;
            StringBuffer stringbuffer = new StringBuffer();
            // Name parts are joined with single spaces and empty parts are skipped: first "Ann",
            // middle "", last "Lee" gives "Ann Lee". Each name getter must return non-null, or
            // length() throws.
            if(contact.getFirstName().length() > 0)
                stringbuffer.append((new StringBuilder(String.valueOf(contact.getFirstName()))).append(" ").toString());
            if(contact.getMiddleName().length() > 0)
                stringbuffer.append((new StringBuilder(String.valueOf(contact.getMiddleName()))).append(" ").toString());
            if(contact.getLastName().length() > 0)
                stringbuffer.append(contact.getLastName());
            textview = (TextView)view.findViewById(R.id.gconname);
            textview.setText(stringbuffer.toString());
            TextView textview1 = (TextView)view.findViewById(R.id.galemailadd);
            textview1.setText(contact.getEmailAddress());
            TextView textview2 = (TextView)view.findViewById(R.id.galconjob);
            textview2.setText(contact.getJobTitle());
            TextView textview3 = (TextView)view.findViewById(R.id.galPhone);
            textview3.setText(contact.getPhone());
        }
        return view;
    }

    private List items;
    private Context context;
	final ComposeEmail composeEmail;

}
