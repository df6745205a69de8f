/*
 * Renumbers the accounts stored in the "ACCOUNTS" shared preferences on a background thread, so
 * that their keys run "0", "1", "2" and so on while each non-null value is kept. It runs only when
 * the file has entries but no key "0", and it rewrites the file in one commit.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.Map;

final class AccountPrefsMigrationThread extends Thread
{

	AccountPrefsMigrationThread(AccountSettings accountsettings)
	{
		super();
		accountSettings = accountsettings;
	}

	@Override
    public final void run()
    {
        SharedPreferences sharedpreferences;
        int i;
        i = 0;
        sharedpreferences = accountSettings.context.getSharedPreferences("ACCOUNTS", 0);
        Map map = sharedpreferences.getAll();
        // Re-key stored accounts with sequential indices when no entry "0" exists
        if(map.size() > 0 && map.get("0") == null)
        {
            Iterator iterator;
            android.content.SharedPreferences.Editor editor;
            iterator = map.entrySet().iterator();
            editor = sharedpreferences.edit();
            // clear() in the same editor removes the old keys when the editor commits, before the
            // puts take effect, so renamed entries replace the old ones instead of sitting beside
            // them.
            editor.clear();
            do
            {
                try
                {
                    // next() runs before hasNext() is first checked, and the size check above
                    // guarantees that there is a first element.
                    java.util.Map.Entry entry = (java.util.Map.Entry)iterator.next();
                    if(entry.getValue() != null)
                    {
                        // A value that is not a String throws ClassCastException, which the catch
                        // below swallows, so that entry is dropped and i does not advance. For
                        // example, "a"→"x", "b"→5, "c"→"z" in iteration order become "0"→"x" and
                        // "1"→"z".
                        editor.putString((new StringBuilder(String.valueOf(i))).toString(), (String)entry.getValue());
                        i++;
                    }
                }
                catch(Exception exception) { }
            } while(iterator.hasNext());
            editor.commit();
        }
    }

    final AccountSettings accountSettings;
}
