/*
 * Keeps ContactCompose.nativeTab in step with the selected tab. It is true only for the tag
 * "tab_native", matched ignoring case, and false for any other tag.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.widget.TabHost;

final class TabChangeListener implements TabHost.OnTabChangeListener { 
    TabChangeListener(ContactCompose contactcompose) { 
        super(); 
        contactCompose = contactcompose;
    }

    @Override
    public final void onTabChanged(String s) { 
        if(s.equalsIgnoreCase("tab_native")) 
            contactCompose.nativeTab = true;
        else
            contactCompose.nativeTab = false;
    }

	final ContactCompose contactCompose;

}
