/*
 * Keeps the directory search and clear buttons of the owning ComposeEmail's galDialog in step with
 * the search field's text. After each edit the text length decides whether both buttons are
 * enabled. The other two callbacks change no state; onTextChanged only builds strings and calls
 * ComposeEmail.noOp.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import com.galmeren.eas.mobcon.ui.activity.R;

final class ComposeEmailTextWatcher implements TextWatcher {
   /**
    * Gives the watcher access to galDialog, which must exist and contain both buttons whenever the
    * text changes.
    */
   final ComposeEmail composeEmail;

   ComposeEmailTextWatcher(ComposeEmail c) {
      super();
      this.composeEmail = c;
   }

   /**
    * Runs after every edit, so the buttons follow the current length: "ab" (2 chars) disables
    * both, "abc" (3) enables both, and deleting back to "ab" disables them again.
    */
   @Override
   public final void afterTextChanged(Editable s) {
      String y = new StringBuilder("s   ").append(s).toString();
      ComposeEmail.noOp();
      // the directory search and clear buttons need more than two characters
      if(s.length() <= 2) {
         ((Button)this.composeEmail.galDialog.findViewById(R.id.btn_searchgal)).setEnabled(false);
         ((Button)this.composeEmail.galDialog.findViewById(R.id.btn_cleartxt)).setEnabled(false);
      } else {
         ((Button)this.composeEmail.galDialog.findViewById(R.id.btn_searchgal)).setEnabled(true);
         ((Button)this.composeEmail.galDialog.findViewById(R.id.btn_cleartxt)).setEnabled(true);
      }

   }

   /**
    * Nothing is needed before a change, because the button state depends only on the final text.
    */
   @Override
   public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
   }

   @Override
   public final void onTextChanged(CharSequence s, int start, int before, int count) {
      String x = new StringBuilder("onTextChanged s ").append(s).toString();
      ComposeEmail.noOp();
      x = new StringBuilder("start ").append(start).toString();
      ComposeEmail.noOp();
      x = new StringBuilder("before   ").append(before).toString();
      ComposeEmail.noOp();
      x = new StringBuilder("count   ").append(count).toString();
      ComposeEmail.noOp();
   }
}
