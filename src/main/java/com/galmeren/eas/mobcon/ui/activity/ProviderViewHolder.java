/*
 * Per-row holder that caches the provider button, so recycled rows skip findViewById.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.widget.Button;

final class ProviderViewHolder {

  ProviderViewHolder(ProviderListAdapter adapter) {
    this.adapter = adapter;
  }

  Button button;
  
  final ProviderListAdapter adapter;
}
