/*
 * Runs WebViewDisplay.access$1500 on the given display in a separate thread and does nothing else.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

final class WebViewDisplayLoadThread extends Thread {
   final WebViewDisplay display;

   WebViewDisplayLoadThread(WebViewDisplay d) {
      super();
      this.display = d;
   }

   @Override
   public final void run() {
      WebViewDisplay.access$1500(this.display);
   }
}
