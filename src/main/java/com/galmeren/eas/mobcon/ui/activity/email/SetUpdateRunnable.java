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
        // Skus only accumulate here. Once any of the three products has been added, both flags
        // stay true on later runs.
        expList.purchasedSkus.addAll(set);
        if(expList.purchasedSkus.contains("con_2012") || expList.purchasedSkus.contains("hotph_m_2012") || expList.purchasedSkus.contains("a_hotph_2012"))
        {
            EASSync.ready = true;
            AppState.subscribed = true;
        } else
        {
            EASSync.ready = false;
            AppState.subscribed = false;
        }
        expList.updateMenu();
    }

    final EmailExpList expList;
    private final Set set;
}
