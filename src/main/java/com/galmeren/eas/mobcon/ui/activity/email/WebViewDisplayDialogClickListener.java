/*
 * Dialog button handler that finishes WebViewDisplay when formatError is set or the device was
 * wiped, and always dismisses the dialog, so the dialog closes even when the display stays open.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyManager;

final class WebViewDisplayDialogClickListener implements DialogInterface.OnClickListener {
    final WebViewDisplay display;

    WebViewDisplayDialogClickListener(WebViewDisplay d) {
        super();
        this.display = d;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if(this.display.formatError) {
            this.display.finish();
        }

        if(PolicyManager.deviceWiped) {
            this.display.finish();
        }

        dialog.dismiss();
    }
    
}
