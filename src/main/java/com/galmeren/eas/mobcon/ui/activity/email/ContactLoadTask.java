/*
 * Runs a server directory search in the background while dialog 19 is shown. When
 * contactSuggestions is non-empty, it fills the search dialog's list with a ContactListAdapter. It
 * also hides the keyboard from the search field and sends row taps to SuggestionClickListener,
 * which inserts the chosen address. Dialog 19 is dismissed whether or not any results came back.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.os.AsyncTask;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.galmeren.eas.mobcon.ui.activity.R;

final class ContactLoadTask extends AsyncTask {

    private ContactLoadTask(ComposeEmail composeemail) { 
        super(); 
        composeEmail = composeemail;
    }

    @Override
    protected final Object doInBackground(Object aobj[]) {
        ComposeEmail.searchGalOnServer(composeEmail);
        // searchGalOnServer is expected to fill contactSuggestions; the task passes no value of
        // its own to onPostExecute.
        return null;
    }

    @Override
    protected final void onPostExecute(Object obj) { 
        Void void1 = (Void)obj;
        super.onPostExecute(void1);
        if(composeEmail.contactSuggestions != null && composeEmail.contactSuggestions.size() > 0) { 
            // composeEmail is passed twice: once as the owner, and once as the Context used to
            // inflate rows.
            ContactListAdapter contactlistadapter = new ContactListAdapter(composeEmail, composeEmail, composeEmail.contactSuggestions);
            ListView listview = (ListView)composeEmail.galDialog.findViewById(R.id.listgalcon);
            listview.setAdapter(contactlistadapter);
            listview.requestFocus();
            InputMethodManager inputmethodmanager = (InputMethodManager)composeEmail.getSystemService("input_method");
            EditText edittext = (EditText)composeEmail.galDialog.findViewById(R.id.etgal);
            IBinder ibinder = edittext.getWindowToken();
            inputmethodmanager.hideSoftInputFromWindow(ibinder, 0);
            listview.setClickable(true);
            listview.setOnItemClickListener(new SuggestionClickListener(this));
        }
        try { 
            // dismissDialog throws if dialog 19 was never shown. That exception is ignored, so the
            // list set up above stays in place.
            composeEmail.dismissDialog(19);
        }
        catch(Exception exception) { }
    }

    @Override
    protected final void onPreExecute() { 
        super.onPreExecute();
        try { 
            composeEmail.showDialog(19);
        }
        catch(Exception exception) { }
    }
	final ComposeEmail composeEmail;

    /**
     * The byte argument is ignored; this constructor only delegates to the private one.
     */
    ContactLoadTask(ComposeEmail composeemail, byte byte0) 
    {
        this(composeemail);
    }
}
