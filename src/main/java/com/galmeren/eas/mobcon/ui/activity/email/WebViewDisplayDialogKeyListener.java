/*
 * Dialog key handler: every key event dismisses the dialog, and only keyCode 4 also finishes
 * WebViewDisplay. It returns false, so the event is not consumed.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class WebViewDisplayDialogKeyListener implements DialogInterface.OnKeyListener {
    final WebViewDisplay display;

    WebViewDisplayDialogKeyListener(WebViewDisplay d) {
        super();
        this.display = d;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // 4 is the back key
        if(keyCode == 4) {
            this.display.finish();
        }

        dialog.dismiss();
        return false;
    }
    
}
