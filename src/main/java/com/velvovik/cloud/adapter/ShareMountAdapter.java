/*
 * Shows mount entries grouped by enterprise in a sectioned list. Each enterprise in mounts is one
 * section with a header, and groups maps its entId to the entries listed under it. On construction
 * and in setData, enterprises with a null or empty group are removed from mounts and the rest are
 * sorted with GroupComparator. Section positions index mounts, child positions index that
 * enterprise's group, and taps go to the superclass before the listener.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.velvovik.library.data.EnterpriseInfo;
import com.velvovik.library.data.MountMemberInfo;
import com.velvovik.library.popup.CircleBitmapTransformer;
import com.velvovik.library.pinnedlist.SectionedListAdapter;
import com.velvovik.yunku.cywp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class ShareMountAdapter extends SectionedListAdapter {

    private SparseArray<ArrayList<MountMemberInfo>> groups;
    /**
     * Filtered and sorted in place, so the list the caller passed loses empty enterprises and is
     * reordered too.
     */
    private ArrayList<EnterpriseInfo> mounts;
    private LayoutInflater inflater;
    private OnShareMountItemClickListener itemClickListener;
    private Context context;

    public ShareMountAdapter(Context c, SparseArray<ArrayList<MountMemberInfo>> groups,
                             ArrayList<EnterpriseInfo> mounts, OnShareMountItemClickListener itemClickListener) {
        this.groups = groups;
        this.mounts = mounts;
        this.inflater = LayoutInflater.from(c);
        this.context = c;
        this.itemClickListener = itemClickListener;
        // Filtering must happen before any view is built, because getItemView and getItem read
        // groups.get(entId) without a null check.
        removeEmptyGroups();
        sortGroups();
    }


    private void removeEmptyGroups() {// 移除掉没有挂载点的企业
        // Removing through the iterator avoids the ConcurrentModificationException that removing
        // from the list inside a for-each loop would raise.
        for (Iterator<EnterpriseInfo> it = mounts.iterator(); it.hasNext(); ) {
            EnterpriseInfo item = it.next();
            // For example, an enterprise with entId 5 is dropped when groups has no entry for 5 or
            // that entry is an empty list.
            if (groups.get(item.getEntId()) == null || groups.get(item.getEntId()).size() == 0) {
                it.remove();
            }
        }
    }

    private void sortGroups() {
        GroupComparator groupComparator = new GroupComparator();
        Collections.sort(mounts, groupComparator);
    }

    private ArrayList<MountMemberInfo> getGroup(int entId) {
        return groups.get(entId);
    }

    @Override
    public int getSectionCount() {
        return mounts.size();
    }

    @Override
    public int getCountForSection(int groupPosition) {
        // Negative positions are clamped to 0, so -1 reads the first section; mounts must be
        // non-empty.
        groupPosition = groupPosition <= 0 ? 0 : groupPosition;
        ArrayList<MountMemberInfo> items = getGroup(mounts.get(groupPosition).getEntId());
        return items != null ? items.size() : 0;
    }

    @Override
    public View getItemView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
        ShareMountItemHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.share_mount_item, null);
            holder = new ShareMountItemHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.team_item_name);
            holder.picIcon = (ImageView) convertView.findViewById(R.id.team_item_pic_iv);
            convertView.setTag(holder);
        } else {
            holder = (ShareMountItemHolder) convertView.getTag();
        }
        int entId = mounts.get(groupPosition).getEntId();
        // The group is non-null here only because removeEmptyGroups dropped enterprises whose
        // group was null.
        MountMemberInfo mountMemberInfo = groups.get(entId).get(childPosition);
        holder.nameText.setText(mountMemberInfo.getOrgName());
        String url = mountMemberInfo.getOrgLogoUrl();
        // A blank logo URL loads the default cloud image through Picasso, which replaces any
        // earlier request on this reused ImageView.
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(context)
                    .load(url)
                    .error(R.drawable.ic_cloud_default)
                    .placeholder(R.drawable.ic_cloud_default)
                    .transform(new CircleBitmapTransformer(context))
                    .into(holder.picIcon);
        } else {
            Picasso.with(context)
                    .load(R.drawable.ic_cloud_default)
                    .into(holder.picIcon);
        }
        return convertView;
    }

    @Override
    public View getSectionHeaderView(int groupPosition, View convertView, ViewGroup parent) {
        ShareMountHeaderHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.share_mount_header, null);
            holder = new ShareMountHeaderHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.share_mount_ent_item_name);
            convertView.setTag(holder);
        } else {
            holder = (ShareMountHeaderHolder) convertView.getTag();
        }
        holder.nameText.setText(mounts.get(groupPosition).getEntName());
        return convertView;
    }

    @Override
    public boolean hasSectionHeader(int groupPosition) {
        // Every section gets a header showing its enterprise name.
        return true;
    }

    @Override
    public Object getItem(int groupPosition, int childPosition) {
        int entId = mounts.get(groupPosition).getEntId();
        return groups.get(entId).get(childPosition);
    }

    /**
     * Both arguments must be non-null. They go through the same filter and sort as in construction
     * before the list is refreshed.
     */
    public void setData(SparseArray<ArrayList<MountMemberInfo>> groups, ArrayList<EnterpriseInfo> mounts) {
        this.groups = groups;
        this.mounts = mounts;
        removeEmptyGroups();
        sortGroups();
        notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int groupPosition, int childPosition, long id) {
        super.onItemClick(parent, view, groupPosition, childPosition, id);
        // The listener must be non-null, since it is called after the superclass handles the tap.
        itemClickListener.onShareMountItemClick(parent, view, groupPosition, childPosition, id);
    }
}
