/*
 * Feeds a spinner from a list of prebuilt View objects: each row, closed or dropped down, is a
 * spinnerentry layout whose accnameTv text and tag are copied from the View at that position.
 * Count, item and id all read the items list directly, and rows are inflated through the context,
 * which must be an Activity.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galmeren.eas.mobcon.ui.activity.R;

import java.util.ArrayList;

final class AccountsSpinAdapter extends ArrayAdapter
{
  /**
   * Each element must be a View that contains an accnameTv TextView, and getItem hands that View
   * back as the item.
   */
  private final ArrayList items;

  private final Context context;

  public AccountsSpinAdapter(EmailExpList emailExpList, Context context, ArrayList items)
  {
    super(context, R.layout.spinnerentry, R.id.accnameTv, items);
    this.expList = emailExpList;
    this.items = items;
    this.context = context;
  }

  @Override
  public final int getCount()
  {
    int i = this.items.size();
    return i;
  }

  @Override
  public final View getDropDownView(int position, View convertView, ViewGroup parent)
  {
    // A recycled row is reused as it is, because its text and tag are overwritten below, so no
    // earlier account shows through.
    if (convertView == null)
    {
      LayoutInflater inf = ((Activity) this.context).getLayoutInflater();
      convertView = inf.inflate(R.layout.spinnerentry, null);
    }
    View itemView = (View) this.items.get(position);
    ((TextView) convertView.findViewById(R.id.accnameTv)).setText(((TextView) itemView.findViewById(R.id.accnameTv)).getText().toString());
    convertView.setTag(itemView.getTag());
    return convertView;
  }

  @Override
  public final Object getItem(int position)
  {
    View itemView = (View) this.items.get(position);
    return itemView;
  }

  @Override
  public final long getItemId(int position)
  {
    // The item id is the source View's own id widened to long.
    long l = ((View) this.items.get(position)).getId();
    return l;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    if (convertView == null)
    {
      LayoutInflater inf = ((Activity) this.context).getLayoutInflater();
      convertView = inf.inflate(R.layout.spinnerentry, null);
    }
    View itemView = (View) this.items.get(position);
    TextView textView = (TextView) convertView.findViewById(R.id.accnameTv);
    Log.d("AccountsSpinAdapter ", "accname " + ((TextView) itemView.findViewById(R.id.accnameTv)).getText().toString());
    // The source View's tag must be non-null here, otherwise toString throws before the row is
    // filled.
    Log.d("AccountsSpinAdapter ", "accname " + itemView.getTag().toString());
    textView.setText(((TextView) itemView.findViewById(R.id.accnameTv)).getText().toString());
    convertView.setTag(itemView.getTag());
    return convertView;
  }

  final EmailExpList expList;
}
