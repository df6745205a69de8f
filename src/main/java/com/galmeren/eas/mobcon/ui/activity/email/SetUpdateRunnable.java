/*
 * Runnable that merges a set of product ids into the activity's productIds, sets the shared ready
 * and subscribed flags true when any of the three known ids is present and false otherwise, then
 * rebuilds the options menu.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.sorting.AppState;

import java.util.Set;

final class SetUpdateRunnable
    implements Runnable
{

    SetUpdateRunnable(EmailExpList emailexplist, Set set1)
    {
        expList = emailexplist;
        set = set1;
    }

    public final void run()
    {
        expList.productIds.addAll(set);
        if(expList.productIds.contains("con_2012") || expList.productIds.contains("hotph_m_2012") || expList.productIds.contains("a_hotph_2012"))
        {
            EASSync.ready = true;
            AppState.subscribed = true;
        } else
        {
            EASSync.ready = false;
            AppState.subscribed = false;
        }
        expList.invalidateOptionsMenu();
    }

    final EmailExpList expList;
    private final Set set;
}
