/*
 * Loads the compose screen's contacts on a background thread, then gives the three address fields
 * one shared dropdown adapter built from them. If discardRequested is set, onPreExecute saves a
 * draft instead. The background step then skips loading, and onPostExecute leaves the adapters
 * alone. The Boolean result carries whether that save returned true. Every step reads the
 * ComposeEmail instance passed to the constructor, so the flag is checked at each stage rather
 * than once.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.ArrayAdapter;

public final class AddressLoadTask extends AsyncTask { 

    protected AddressLoadTask(ComposeEmail composeemail) {
		super();
		// Starts false, so the result reports no saved draft unless onPreExecute sets it.
		preloaded = false;
		composeEmail = composeemail;
    }

    @Override
    protected final Object doInBackground(Object aobj[]) {
        // Loading is skipped after a discard request; onPostExecute reads the same flag again
        // before touching the fields.
        if(!composeEmail.discardRequested) { 
            ComposeEmail.loadContacts(composeEmail);
        }
        // The background step returns the save outcome that onPreExecute recorded, boxed so it can
        // pass to onPostExecute.
        return Boolean.valueOf(preloaded);
    }

    @Override
    protected final void onCancelled() { 
        super.onCancelled();
        Log.i("makemachine", "onCancelled()");
    }

    @Override
    protected final void onPostExecute(Object obj) { 
        Boolean boolean1 = (Boolean)obj;
        super.onPostExecute(boolean1);
        if(!composeEmail.discardRequested) { 
            Log.d("compose............", (new StringBuilder("onPostExecute()------->>>>: ")).append(composeEmail.discardRequested).toString());
            // The adapter is built from an array copy of contactList, so later changes to the list
            // do not reach the dropdown. To, Cc and Bcc all share this one adapter.
            composeEmail.adapter = new ArrayAdapter(ComposeEmail.activeContext, android.R.layout.simple_dropdown_item_1line, composeEmail.contactList.toArray());
            composeEmail.toField.setAdapter(composeEmail.adapter);
            composeEmail.ccField.setAdapter(composeEmail.adapter);
            composeEmail.bccField.setAdapter(composeEmail.adapter);
        }
        // True only when a draft was saved during onPreExecute.
        if(boolean1.booleanValue()) { 
            Log.i("makemachine", (new StringBuilder("onPostExecute(): ")).append(boolean1).toString());
        }
    }

    @Override
    protected final void onPreExecute() { 
        Log.i("makemachine", "onPreExecute()");
        super.onPreExecute();
        // After a discard request, saveDraft runs on the UI thread before the background step;
        // if it fails, preloaded stays false.
        if(composeEmail.discardRequested) { 
            try { 
                preloaded = ComposeEmail.saveDraft(composeEmail);
            }
            catch(Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    protected final void onProgressUpdate(Object aobj[]) { 
        // Progress values must be Integers; only the first one is logged.
        Integer ainteger[] = (Integer[])aobj;
        super.onProgressUpdate(ainteger);
        Log.i("makemachine", (new StringBuilder("onProgressUpdate(): ")).append(ainteger[0]).toString());
    }
	boolean preloaded;
	final ComposeEmail composeEmail;
}
