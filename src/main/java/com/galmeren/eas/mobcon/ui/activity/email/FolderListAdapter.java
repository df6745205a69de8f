/*
 * Backs the folder list of EmailExpList with one group per entry of the local_folder_list string
 * array, each expanding into its mail items plus one extra slot. getChildrenCount decides whether
 * that slot exists. getChildView turns the slot into a loading footer or a no-mail row, and turns
 * real positions into MailHeaderView rows. getGroupView adds per-folder counts to the titles,
 * taking them from PingService's in-memory inbox or the local mail database, and each group render
 * overwrites the activity's shared itemCount. Expanding or collapsing a group calls
 * EmailExpList.onListUpdated.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeren.eas.mobcon.service.PingService;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.sync.MailItem;

import java.util.ArrayList;

final class FolderListAdapter extends BaseExpandableListAdapter
{
    FolderListAdapter(final EmailExpList emailExpList) {
        this.expList = emailExpList;
        this.groups = new ArrayList();
        final String[] stringArray = emailExpList.getResources().getStringArray(R.array.local_folder_list);
        for (int i = 0; i < stringArray.length; ++i) {
            final FolderGroup folderGroup = new FolderGroup();
            folderGroup.label = stringArray[i];
            // The folder id is the same display string as the label, so groups are keyed by their
            // resource text.
            folderGroup.folderId = stringArray[i];
            folderGroup.children = new ArrayList();
            this.groups.add(folderGroup);
        }
    }
    
    @Override
    public final Object getChild(final int groupPosition, final int childPosition) {
        // Only the group index is clamped; the child index must be below children.size(), since
        // the extra slot has no item behind it.
        return ((FolderGroup) this.getGroup(groupPosition)).children.get(childPosition);
    }
    
    @Override
    public final long getChildId(final int groupPosition, final int childPosition) {
        // The extra slot gets id -1: with three mails, child 2 has id 2 and child 3 has id -1.
        return childPosition < ((FolderGroup) this.getGroup(groupPosition)).children.size() ? childPosition : -1L;
    }
    
    @Override
    public final View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, final View view, final ViewGroup viewGroup) {
        View childView;
        try {
            final FolderGroup folderGroup = (FolderGroup) this.getGroup(groupPosition);
            // This is the extra slot. With showEmptyMessage set and no children, getChildrenCount
            // is 1 and child 0 lands here, producing the no-mail row; otherwise the slot becomes
            // the loading footer.
            if (childPosition >= folderGroup.children.size() && isLastChild) {
                if (folderGroup.showEmptyMessage) {
                    childView = this.expList.inflater.inflate(android.R.layout.simple_expandable_list_item_1, viewGroup, false);
                    final TextView textView = (TextView) childView.findViewById(android.R.id.text1);
                    textView.setText(R.string.no_mail);
                    textView.setTextSize(15.0f);
                    if (EmailExpList.emailTheme == 0) {
                        textView.setTextColor(-16777216);
                    }
                    childView.setClickable(false);
                    childView.setFocusable(false);
                    childView.setFocusableInTouchMode(false);
                }
                else {
                    // reuse the footer view when it is already the loading footer
                    if (view != null && view.getId() == R.layout.folder_message_list_child_footer) {
                        childView = view;
                    }
                    else {
                        childView = this.expList.inflater.inflate(R.layout.folder_message_list_child_footer, viewGroup, false);
                        // The layout resource id doubles as the view id, which is how a recycled
                        // footer is recognised above.
                        childView.setId(R.layout.folder_message_list_child_footer);
                    }
                    ((ProgressBar)childView.findViewById(R.id.progress)).setVisibility(View.VISIBLE);
                    ((TextView)childView.findViewById(R.id.main_text)).setText(R.string.status_loading_more);
                    childView.setFocusable(false);
                    childView.setFocusableInTouchMode(false);
                }
            }
            else if (folderGroup.children.size() == 0) {
                EmailExpList.onListUpdated();
                childView = this.expList.inflater.inflate(R.layout.folder_message_list_child_footer, viewGroup, false);
                childView.setId(R.layout.folder_message_list_child_footer);
                final ProgressBar progressBar = (ProgressBar)childView.findViewById(R.id.progress);
                ((TextView)childView.findViewById(R.id.main_text)).setText(R.string.status_loading_more);
                progressBar.setVisibility(View.VISIBLE);
                childView.setFocusable(false);
                childView.setFocusableInTouchMode(false);
            }
            else {
                final MailItem mailItem = (MailItem) folderGroup.children.get(childPosition);
                if (EmailExpList.account == null) {
                    // Loads the account on first use. If it is still null, getPolicy throws, and
                    // the generic catch below renders a no-mail row instead.
                    this.expList.loadAccount();
                }
                childView = new MailHeaderView(this.expList.context, mailItem, childPosition, EmailExpList.account.getPolicy());
            }
        }
        catch (OutOfMemoryError outOfMemoryError) {
            outOfMemoryError.printStackTrace();
            childView = this.expList.inflater.inflate(android.R.layout.simple_expandable_list_item_1, viewGroup, false);
            TextView textView = (TextView) childView.findViewById(android.R.id.text1);
            textView.setText(R.string.no_mail);
            textView.setTextSize(15.0F);
            if (EmailExpList.emailTheme == 0)
                textView.setTextColor(-16777216);
            childView.setClickable(false);
            childView.setFocusable(false);
            childView.setFocusableInTouchMode(false);
        }
        catch (Exception e) {
            e.printStackTrace();
            try {
                // While the activity is finishing, nothing is inflated and the recycled view is
                // restyled and returned. If that view is null, the styling step's catch absorbs
                // the error and null is returned.
                if (!this.expList.isFinishing()) {
                    childView = this.expList.inflater.inflate(android.R.layout.simple_expandable_list_item_1, viewGroup, false);
                }
                else {
                    childView = view;
                }
            } catch (Exception e1) {
                // If inflation itself throws, the recycled view is returned untouched.
                return view;
            }
            try {
                TextView textView = (TextView) childView.findViewById(android.R.id.text1);
                textView.setText(R.string.no_mail);
                if (EmailExpList.emailTheme == 0)
                    textView.setTextColor(-16777216);
                textView.setTextSize(15.0F);
                childView.setFocusable(false);
                childView.setFocusableInTouchMode(false);
                childView.setClickable(false);
            } catch (Exception e1) {}
        }
        return childView;
    }
    
    @Override
    public final int getChildrenCount(final int groupPosition) {
        final FolderGroup folderGroup = (FolderGroup)this.getGroup(groupPosition);
        int count;
        // A group with three mails counts 4 when showEmptyMessage is false (mails plus footer) and
        // 3 when it is true; an empty group counts 1 either way.
        if (folderGroup.showEmptyMessage && folderGroup.children.size() > 0) {
            count = folderGroup.children.size();
        }
        else {
            count = 1 + folderGroup.children.size();
        }
        return count;
    }
    
    @Override
    public final Object getGroup(int groupPosition) {
        // Out-of-range positions are clamped to the nearest group, e.g. position 7 with five
        // groups returns group 4. The list must hold at least one group, or get(0) throws.
        if (groupPosition >= this.groups.size()) {
            groupPosition = this.groups.size() - 1;
        }
        if (groupPosition < 0) {
            groupPosition = 0;
        }
        return this.groups.get(groupPosition);
    }
    
    @Override
    public final int getGroupCount() {
        return this.groups.size();
    }
    
    @Override
    public final long getGroupId(final int groupPosition) {
        // Ids are the positions themselves, which hasStableIds reports as stable.
        return groupPosition;
    }
    
    @Override
    public final View getGroupView(final int groupPosition, final boolean isExpanded, final View view, final ViewGroup viewGroup) {
        final FolderGroup folderGroup = (FolderGroup)this.getGroup(groupPosition);
        View groupView;
        try {
            // A new row is inflated on every call, and the recycled view is only returned when
            // inflation fails.
            groupView = this.expList.inflater.inflate(android.R.layout.simple_expandable_list_item_1, viewGroup, false);
        }
        catch (Exception e) {
            return view;
        }
        try {
            String title = folderGroup.label;
            switch (groupPosition) {
                case 0: {
                    // Group 0 uses the service's in-memory inbox array. For example, 10 mails with
                    // 3 unread gives "label (3/10)", 10 mails with none unread gives "label (10)",
                    // and no mails leaves the bare label.
                    if (PingService.inboxMails != null) {
                        this.expList.itemCount = PingService.inboxMails.length;
                    }
                    else {
                        this.expList.itemCount = 0;
                    }
                    final int syncedCount = PingService.unreadCount;
                    if (this.expList.itemCount > 0) {
                        if (syncedCount > 0) {
                            title = title + " (" + syncedCount + "/" + this.expList.itemCount + ")";
                        }
                        else {
                            title = title + " (" + this.expList.itemCount + ")";
                        }
                        break;
                    }
                    break;
                }
                case 1: {
                    // Groups 1 to 4 each count the rows of one table in the current account's
                    // local mail database, whose name is the fixed prefix plus the current key
                    // hash. Positions past 4 keep their bare label.
                    this.expList.itemCount = MailOps.countFolderEmails(this.expList.context, "DB_EAS_LOCAL_EMAIL" + HashUtil.currentKeyHash(), "tab_personal_drafts");
                    if (this.expList.itemCount > 0) {
                        title = title + " (" + this.expList.itemCount + ")";
                        break;
                    }
                    break;
                }
                case 2: {
                    this.expList.itemCount = MailOps.countFolderEmails(this.expList.context, "DB_EAS_LOCAL_EMAIL" + HashUtil.currentKeyHash(), "tab_personal_outbox");
                    if (this.expList.itemCount > 0) {
                        title = title + " (" + this.expList.itemCount + ")";
                        break;
                    }
                    break;
                }
                case 3: {
                    this.expList.itemCount = MailOps.countFolderEmails(this.expList.context, "DB_EAS_LOCAL_EMAIL" + HashUtil.currentKeyHash(), "tab_personal_deleted");
                    if (this.expList.itemCount > 0) {
                        title = title + " (" + this.expList.itemCount + ")";
                        break;
                    }
                    break;
                }
                case  4: {
                    this.expList.itemCount = MailOps.countFolderEmails(this.expList.context, "DB_EAS_LOCAL_EMAIL" + HashUtil.currentKeyHash(), "tab_personal_archive");
                    if (this.expList.itemCount > 0) {
                        title = title + " (" + this.expList.itemCount + ")";
                        break;
                    }
                    break;
                }
            }
            ((TextView)groupView.findViewById(android.R.id.text1)).setText((CharSequence)title);
            ((TextView)groupView.findViewById(android.R.id.text1)).setTypeface(((TextView)groupView.findViewById(android.R.id.text1)).getTypeface(), 1);
            // The title colour is set to a fixed value for every theme except 1.
            if (EmailExpList.emailTheme != 1) {
                ((TextView) groupView.findViewById(android.R.id.text1)).setTextColor(-16777216);
            }
            // The row carries the folder label as its tag and an id of 10000 plus its position,
            // e.g. 10002 for group 2.
            groupView.setTag(folderGroup.label);
            groupView.setId(10000 + groupPosition);
        }
        catch (Exception ex) {
        }
        // If titling throws, the inflated row is returned with whatever was set before the
        // failure.
        return groupView;
    }
    
    @Override
    public final boolean hasStableIds() {
        return true;
    }
    
    @Override
    public final boolean isChildSelectable(final int groupPosition, final int childPosition) {
        boolean selectable;
        // Every counted slot is selectable, the loading footer and no-mail row included, though
        // the no-mail row itself is made unclickable.
        if (childPosition < this.getChildrenCount(groupPosition)) {
            selectable = true;
        }
        else {
            selectable = false;
        }
        return selectable;
    }
    
    @Override
    public final void onGroupCollapsed(final int groupPosition) {
        super.onGroupCollapsed(groupPosition);
        new StringBuilder(" adaptor onGroupCollapsed ").append(groupPosition).toString();
        // After the base class's bookkeeping, each expand or collapse tells EmailExpList the list
        // changed.
        EmailExpList.onListUpdated();
    }
    
    @Override
    public final void onGroupExpanded(final int groupPosition) {
        super.onGroupExpanded(groupPosition);
        new StringBuilder(" adaptor onGroupExpanded ").append(groupPosition).toString();
        EmailExpList.onListUpdated();
    }
    
    final EmailExpList expList;
    /**
     * Package-visible and mutable; group order fixes which count source getGroupView uses for each
     * title.
     */
    ArrayList groups;
}
