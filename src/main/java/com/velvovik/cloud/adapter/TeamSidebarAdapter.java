/*
 * Feeds a pinned-header sidebar list whose sections are EnterpriseInfo groups and whose rows are
 * MountMemberInfo lists, stored in a SparseArray under each group's enterprise id. Whenever the
 * constructor or setData receives data, groups without rows are dropped, the rest are sorted by
 * id, and each member's enabled flag is recomputed from ChatMessageStore. getItemView shows the
 * enabled flag as a bold, coloured name and a member's locked flag as the checked marker, which
 * selectItem, findItem and replaceItems set. The adapter registers itself as ChatMessageStore's
 * listener, so onComplete recomputes the enabled flags and redraws.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.velvovik.library.data.EnterpriseInfo;
import com.velvovik.library.data.MountMemberInfo;
import com.velvovik.library.net.ChatMessageStore;
import com.velvovik.library.net.CompleteListener;
import com.velvovik.library.popup.CircleBitmapTransformer;
import com.velvovik.yunku.cywp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class TeamSidebarAdapter extends SectionedBaseAdapter implements
        CompleteListener {
    /**
     * Keyed by enterprise id. It can still hold ids that have no section, because only groups is
     * pruned.
     */
    private SparseArray<ArrayList<MountMemberInfo>> itemsByGroup;
    /**
     * Section order after sorting, and every section or group position passed in indexes this
     * list.
     */
    private ArrayList<EnterpriseInfo> groups;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Shared by findItem and setData so they don't interleave. The other methods read the data
     * without it.
     */
    private final Object dataLock = new Object();

    public TeamSidebarAdapter(Context context,
                              SparseArray<ArrayList<MountMemberInfo>> items,
                              ArrayList<EnterpriseInfo> groups) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.itemsByGroup = items;
        this.groups = groups;

        // Registering here is what makes onComplete run when ChatMessageStore reports an update.
        ChatMessageStore.getInstance().setListener(this);

        // Pruning comes first because getItemView reads a group's row list without a null check.
        removeEmptyGroups();
        sortGroups();
        updateCheckedStates();
    }

    // Carries the checked mount over to the new data before replacing it
    private void replaceItems(SparseArray<ArrayList<MountMemberInfo>> items) {
        // 0 stands for "nothing locked", so if no old item is locked, new items whose mount id is
        // 0 get marked.
        int oldCheckedMountId = 0;
        for (int i = 0; i < itemsByGroup.size(); i++) {
            int group = itemsByGroup.keyAt(i);
            for (MountMemberInfo item : itemsByGroup.get(group)) {
                // break only leaves this group's loop, so a locked item in a later group overrides
                // one found earlier.
                if (item.isLocked()) {
                    oldCheckedMountId = item.getMountId();
                    break;
                }
            }
        }
        for (int i = 0; i < items.size(); i++) {
            int group = items.keyAt(i);
            for (MountMemberInfo item : items.get(group)) {
                // At most one item per group is marked: the first one with the carried mount id.
                if (item.getMountId() == oldCheckedMountId) {
                    item.setLocked(true);
                    break;
                }
            }
        }
        itemsByGroup = items;
    }

    private void removeEmptyGroups() {
        // Iterator.remove lets the loop delete while it scans, without a
        // ConcurrentModificationException. It edits the list the caller passed in.
        for (Iterator<EnterpriseInfo> i = groups.iterator(); i.hasNext(); ) {
            EnterpriseInfo group = i.next();
            if (itemsByGroup.get(group.getEntId()) == null
                    || itemsByGroup.get(group.getEntId()).size() == 0) {
                i.remove();
            }
        }
    }

    private ArrayList<MountMemberInfo> getItemsForGroup(int gid) {
        ArrayList<MountMemberInfo> items = itemsByGroup.get(gid);

        return items;
    }

    private void sortGroups() {
        GroupComparator comparator = new GroupComparator();
        Collections.sort(groups, comparator);
    }

    /**
     * An out-of-range position gives null instead of throwing, and the section methods check for
     * that.
     */
    private EnterpriseInfo getGroup(int groupPosition) {
        EnterpriseInfo g = null;
        try {
            g = groups.get(groupPosition);
        } catch (IndexOutOfBoundsException e) {
        }

        return g;
    }

    /**
     * Returns 0 for an unknown section or for a group with no stored list.
     */
    @Override
    public int getCountForSection(int section) {
        int count = 0;

        EnterpriseInfo group = getGroup(section);
        if (group != null) {
            int gid = group.getEntId();
            if (getItemsForGroup(gid) != null)
                count = itemsByGroup.get(gid).size();
        }

        return count;
    }

    @Override
    public View getItemView(int groupPosition, int childPosition,
                            View convertView, ViewGroup parent) {
        TeamItemHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.slidingmenu_item, null);
            holder = new TeamItemHolder();
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.team_item_name);
            holder.picView = (ImageView) convertView.findViewById(R.id.team_item_pic_iv);
            holder.selectedView = convertView
                    .findViewById(R.id.team_item_selected_view);
            convertView.setTag(holder);
        } else {
            holder = (TeamItemHolder) convertView.getTag();
        }

        // groupPosition indexes the sorted groups, and the row list is used directly, relying on
        // removeEmptyGroups.
        int gid = groups.get(groupPosition).getEntId();
        MountMemberInfo member =
                itemsByGroup.get(gid).get(childPosition);

        holder.nameView.setText(member.getOrgName());
        // enabled is true only when the member's org id was in ChatMessageStore's updated list.
        holder.nameView.setTypeface(null, member.isEnabled() ? Typeface.BOLD
                : Typeface.NORMAL);
        holder.nameView.setTextColor(context.getResources().getColor(
                member.isEnabled() ? R.color.lib_normal_has_news_color
                        : R.color.lib_normal_name_color));

        String logoUrl = member.getOrgLogoUrl();
        // Picasso shows the default icon while loading and on failure, and crops the logo to a
        // circle. With no URL the default icon is loaded without a transform, which also replaces
        // whatever the recycled view showed before.
        if (!TextUtils.isEmpty(logoUrl)) {
            Picasso.with(context).load(logoUrl)
                    .error(R.drawable.ic_cloud_default)
                    .placeholder(R.drawable.ic_cloud_default)
                    .transform(new CircleBitmapTransformer(context))
                    .into(holder.picView);
        } else {
            Picasso.with(context).load(R.drawable.ic_cloud_default)
                    .into(holder.picView);
        }
        holder.selectedView
                .setVisibility(!member.isLocked() ? View.GONE : View.VISIBLE);

        return convertView;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        HeaderHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.slidingmenu_header_item, null);

            holder = new HeaderHolder();
            holder.title = (TextView) convertView
                    .findViewById(R.id.sliding_menu_item_header);

            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }

        holder.title.setText(groups.get(section).getEntName());
        return convertView;
    }

    /**
     * Never returns null: if nothing gets marked, the caller receives a new, empty
     * MountMemberInfo. Flags change only when isMarkChecked is true. All locked flags are cleared,
     * then a match is locked, found by orgId when that is nonzero and by mountId otherwise.
     */
    public MountMemberInfo findItem(int orgId, int mountId,
                                           boolean isMarkChecked) {
        MountMemberInfo selectedItem = new MountMemberInfo();
        // setData takes the same lock on dataLock.
        synchronized (dataLock) {
            if (isMarkChecked) {
                for (int i = 0; i < itemsByGroup.size(); i++) {
                    int group = itemsByGroup.keyAt(i);
                    for (MountMemberInfo item : itemsByGroup.get(group))
                        item.setLocked(false);
                }
            }
            for (int i = 0; i < itemsByGroup.size(); i++) {
                int group = itemsByGroup.keyAt(i);
                ArrayList<MountMemberInfo> groupItems = itemsByGroup.get(group);
                if (orgId != 0) {
                    for (MountMemberInfo item : groupItems) {
                        if (item.getOrgId() == orgId) {
                            if (isMarkChecked) {
                                item.setLocked(true);
                                // break ends only this group's scan, so a match in each group is
                                // locked and the match from the last group scanned is returned.
                                selectedItem = item;
                                break;
                            }
                        }
                    }
                } else {
                    for (MountMemberInfo item : groupItems) {
                        if (item.getMountId() == mountId) {
                            if (isMarkChecked) {
                                item.setLocked(true);
                                selectedItem = item;
                                break;
                            } else {
                                break;
                            }
                        }
                    }
                }
            }
        }

        // The refresh happens after the lock is released and only when flags changed.
        if (isMarkChecked) {
            notifyDataSetChanged();
        }
        return selectedItem;
    }

    /**
     * Covers every stored list, including groups that were pruned from the sections, and sets
     * enabled to false for any org id missing from the updated list.
     */
    public void updateCheckedStates() {
        ArrayList<Integer> updatedOrgIds = ChatMessageStore.getInstance()
                .getUpdatedOrgIds();
        for (int i = 0; i < itemsByGroup.size(); i++) {
            int group = itemsByGroup.keyAt(i);
            for (MountMemberInfo item : itemsByGroup.get(group)) {
                if (updatedOrgIds.contains(item.getOrgId())) {
                    item.setEnabled(true);
                } else {
                    item.setEnabled(false);
                }
            }
        }
    }

    /**
     * Clears every locked flag, then locks the row at the given section and child position among
     * the sorted groups, and redraws.
     */
    public void selectItem(int groupPosition, int childPosition) {
        for (int i = 0; i < itemsByGroup.size(); i++) {
            int group = itemsByGroup.keyAt(i);
            for (MountMemberInfo item : itemsByGroup.get(group))
                item.setLocked(false);
        }
        int gid = groups.get(groupPosition).getEntId();
        itemsByGroup.get(gid).get(childPosition).setLocked(true);
        notifyDataSetChanged();
    }

    /**
     * replaceItems runs before anything else, because it reads the old map to carry the checked
     * mount over. The pruning and sorting steps then follow the constructor's order. No redraw
     * happens here, so callers must notify the view.
     */
    public void setData(SparseArray<ArrayList<MountMemberInfo>> items,
                        ArrayList<EnterpriseInfo> groups) {
        synchronized (dataLock) {
            replaceItems(items);
            this.groups = groups;

            removeEmptyGroups();
            sortGroups();
            updateCheckedStates();
        }
    }

    @Override
    public int getSectionCount() {
        return groups.size();
    }

    /**
     * Adds up the row counts of all sections before sectionIndex. With sections of 3 and 2 rows,
     * countItemsBefore(2) returns 5.
     */
    public int countItemsBefore(int sectionIndex) {
        int count = 0;
        for (int i = 0; i < sectionIndex; i++) {
            int gid = groups.get(i).getEntId();
            count += getItemsForGroup(gid) != null ? itemsByGroup
                    .get(gid).size() : 0;
        }
        return count;
    }

    /**
     * Returns null for an unknown section or a missing list, but an out-of-range position still
     * throws from ArrayList.get.
     */
    @Override
    public Object getItem(int section, int position) {
        Object child = null;
        EnterpriseInfo group = getGroup(section);
        if (group != null) {
            ArrayList<MountMemberInfo> items = getItemsForGroup(group
                    .getEntId());
            if (items != null) {
                child = items.get(position);
            }
        }

        return child;
    }

    /**
     * Returns the child position only, so the same id appears in every section.
     */
    @Override
    public long getItemId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * ChatMessageStore callback. Recomputes the enabled flags and redraws so newly updated orgs
     * appear bold.
     */
    @Override
    public void onComplete() {
        updateCheckedStates();
        notifyDataSetChanged();
    }
}
