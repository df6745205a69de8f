/*
 * Supplies the settings screen's expandable list. The constructor builds group records from a
 * string-array resource, and groups 0, 2 and 4 take child labels from further arrays. The view
 * methods inflate a simple item per row, and that row's click listeners call back into
 * SettingsExpList. A record's list index and its position field can differ.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.galmeren.eas.mobcon.ui.activity.R;

import java.util.ArrayList;

final class SettingsExpAdapter extends BaseExpandableListAdapter {

    final SettingsExpList activity;
    private ArrayList groups;
    /**
     * View id of the last tapped child row, written by ChildClickListener; it holds 10000 plus the
     * child position.
     */
    protected int selectedId;

    SettingsExpAdapter(SettingsExpList settingsList) {
        super();
        groups = new ArrayList();
        activity = settingsList;
        String[] level1 = settingsList.getResources().getStringArray(R.array.settings_level1_list);
        // Only indexes 0 through 7 have a case, so array entries from index 8 onward are never
        // added.
        for ( int i=0; i < level1.length; i++ ) {
        	SettingsGroupInfo sInfo = new SettingsGroupInfo();
        	sInfo.title = level1[i];
        	sInfo.name = level1[i];
        	String logText = "sInfo.name : " + sInfo.name;
        	sInfo.position = i;
            sInfo.subItems = new ArrayList();
        	switch( i ) {
        	case 0: //Account
        		sInfo.hasChildren = true;
        		String[] level2_1 = settingsList.getResources().getStringArray(R.array.settings_account_sub_list);
        		for (int j=0; j < level2_1.length; j++ ) {
                    sInfo.subItems.add(level2_1[j]);
        		}
        		groups.add(sInfo);
        		break;
        	case 1:
                groups.add(sInfo);
        	    break;
        	case 2: //Synchronization
        		sInfo.hasChildren = true;
        		String[] level2_2 = settingsList.getResources().getStringArray(R.array.settings_sync_sub_list);
        		for (int j=0; j < level2_2.length; j++ ) {
                    sInfo.subItems.add(level2_2[j]);
        		}
                groups.add(sInfo);
        		break;
        	case 3:
                groups.add(sInfo);
        		break;
        	case 4: //Email
        		sInfo.hasChildren = true;
        		String[] level2_4 = settingsList.getResources().getStringArray(R.array.settings_email_sub_list);
        		for (int j=0; j < level2_4.length; j++ ) {
                    sInfo.subItems.add(level2_4[j]);
        		}
                groups.add(sInfo);
        		break;
        	case 5:
                groups.add(sInfo);
        		break;
        	// Group 6 is left out when the stored protocol version equals 2.5, ignoring case, and
        	// every later group then sits one row lower; for example, group 7 appears at row 6.
        	case 6:
        		// not offered for protocol version 2.5
        		if ( !SettingsExpList.settingsStore.getProtocolVersion().equalsIgnoreCase("2.5")) 
        		{
        	            groups.add(sInfo);
        		}
        		break;        		
        	case 7:
                groups.add(sInfo);
        		break;        		
        	        	
        	}
        }
        

    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        // Both lookups are plain list gets, so a bad group or child position throws
        // IndexOutOfBoundsException.
        SettingsGroupInfo gInfo = (SettingsGroupInfo)getGroup(groupPosition);
        return gInfo.subItems.get(childPosition);
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        // Out-of-range child positions give -1, and valid ones use the position itself as the id,
        // which matches hasStableIds.
        if ( childPosition < this.getChildrenCount(groupPosition) ) return childPosition;
        return -1;
    }

    @Override
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        String strChild;
    	View v;
    	try {
    		SettingsGroupInfo gInfo = (SettingsGroupInfo)getGroup(groupPosition);
            strChild = (String) gInfo.subItems.get(childPosition);
            final LayoutInflater inflater = activity.inflater;
        // A new view is inflated on every call without a parent, and convertView is not reused.
        v = inflater.inflate(android.R.layout.simple_expandable_list_item_1, null,
        		false);
        ((TextView)v.findViewById(android.R.id.text1)).setText(strChild);

        // Adding 10000 keeps child ids apart from group ids 0 to 7; for example, child 2 gets id
        // 10002.
        v.setId(childPosition + 10000);  //Protect ids which should map to groups. 
        v.setTag(strChild);

        v.setFocusable(true);
        v.setMinimumHeight(35);
        v.computeScroll();
        v.setOnClickListener(new ChildClickListener(this) );
    	} catch ( Exception e ) {
    		v = null;
    	}

        return v;
    }

    @Override
    public final int getChildrenCount(int groupPosition) {
        SettingsGroupInfo gInfo = (SettingsGroupInfo)getGroup(groupPosition);
        return gInfo.subItems.size();
    }

    @Override
    public final Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public final int getGroupCount() {
        return groups.size();
    }

    @Override
    public final long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		SettingsGroupInfo gInfo = (SettingsGroupInfo)getGroup(groupPosition);
        final LayoutInflater inflater = activity.inflater;
        View v = inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent,
        		false);
        ((TextView)v.findViewById(android.R.id.text1)).setText(gInfo.title);
        v.setTag(gInfo.title);
        // The id is the group's array index, not its row, so with group 6 left out, row 6 reports
        // id 7 to onGroupClick.
        v.setId(gInfo.position);
        // The switch tests the row index, and rows 0, 2 and 4 always hold the groups with children
        // because skipping only happens at 6.
        switch( groupPosition ) {
        // groups with sub items get no click listener
        case 0:
        case 2:
        case 4:
        	break;
        default: 
        	v.setOnClickListener(new GroupClickListener(this));
        	v.setFocusable(true);
        	break;
        }
        return v;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        // Any existing child row is selectable, and only out-of-range child positions return
        // false.
        return ( childPosition < this.getChildrenCount(groupPosition) );
    }

}
