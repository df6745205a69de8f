/*
 * List adapter that serves prebuilt folder header views, in the order addHeader received them, as
 * its rows. It keeps no other data, so the count, items and row views all come from one list. The
 * ServerFolder passed in is stored but never read here.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public final class FolderHeaderAdapter extends BaseAdapter {
            /**
             * Raw list of header views; entries are added and never removed, so positions are
             * stable.
             */
            private ArrayList headers = new ArrayList();
            final ServerFolder folder;

            public FolderHeaderAdapter(ServerFolder f) {
               super();
               this.folder = f;
            }

            public final void addHeader(ServerFolder$FolderHeaderView view) {
               this.headers.add(view);
            }

            @Override
            public final int getCount() {
               return this.headers.size();
            }

            @Override
            public final Object getItem(int position) {
               return this.headers.get(position);
            }

            @Override
            public final long getItemId(int position) {
               // The id is the position, so id 2 means the third header added.
               return (long)position;
            }

            @Override
            public final View getView(int position, View convertView, ViewGroup parent) {
               // Returns the stored view itself and ignores convertView, so each row is always the
               // same header object and is never recycled into another position.
               return (View)this.headers.get(position);
            }
         }
