/*
 * On any broadcast it is registered for, finishes WebViewDisplay and sets AppState.reminderActive
 * to false. EASSync.menuCounter is reset to 1 only when it is 3.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.sorting.AppState;

final class WebViewDisplayReceiver extends BroadcastReceiver {
   final WebViewDisplay display;

   WebViewDisplayReceiver(WebViewDisplay d) {
      super();
      this.display = d;
   }

   @Override
   public final void onReceive(Context context, Intent intent) {
      this.display.finish();
      AppState.reminderActive = false;
      if(EASSync.menuCounter == 3) {
         EASSync.menuCounter = 1;
      }

   }
}
