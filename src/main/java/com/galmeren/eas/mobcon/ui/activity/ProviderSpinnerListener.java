/*
 * Records the spinner position in ProviderList.selectedIndex so ProviderKeyListener can act on it.
 * Clearing the selection leaves the last index unchanged.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.view.View;
import android.widget.AdapterView;

final class ProviderSpinnerListener implements AdapterView.OnItemSelectedListener {

  ProviderSpinnerListener(ProviderList providers) {
    this.list = providers;
  }
  
  @Override
  public final void onItemSelected(final AdapterView parent, final View view, final int position, final long id) {
    list.selectedIndex = position;
  }

  @Override
  public final void onNothingSelected(final AdapterView parent) {
  }

  final ProviderList list;
}
