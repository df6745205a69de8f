/*
 * List adapter that shows one button per entry of ProviderList.items and reuses inflated rows
 * through a view holder. Each row's button gets its position as its view id, which
 * ProviderItemClickListener reads to choose the account type.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

final class ProviderListAdapter extends BaseAdapter {

  public ProviderListAdapter(ProviderList providers, Activity activity) {
    this.list = providers;
    this.activity = activity;
    this.inflater = LayoutInflater.from(activity);
  }

  @Override
  public final int getCount() {
    return ProviderList.items.length;
  }

  /**
   * Both item and id are the position itself, because the rows carry no separate data object.
   */
  @Override
  public final Object getItem(final int position) {
    return position;
  }

  @Override
  public final long getItemId(final int position) {
    return position;
  }

  @Override
  public final View getView(final int position, View convertView, final ViewGroup parent) {
    ProviderViewHolder holder;
    // Only a fresh row is inflated and given a holder. A recycled row returns its holder through
    // the tag.
    if(null == convertView) {
      convertView = inflater.inflate(R.layout.providerlistcontents, null);
      holder = new ProviderViewHolder(this);
      holder.button = (Button)convertView.findViewById(R.id.TextView02);        
      convertView.setTag(holder);
    } else {
      holder = (ProviderViewHolder)convertView.getTag();
    }

    holder.button.setText(ProviderList.items[position]);
    // setId replaces R.id.TextView02, so a recycled row could no longer find its button by id. The
    // holder keeps the reference, so no lookup is needed.
    holder.button.setId(position);
    holder.button.setFocusable(true);
    holder.button.setClickable(true);
    // All fields are rebound on every call because a recycled view may still hold another
    // position's text, id and listener.
    holder.button.setOnClickListener(new ProviderItemClickListener(this));
    return convertView;
  }

  Activity activity;
  final ProviderList list;
  private LayoutInflater inflater;
}
