/*
 * Lists the ways to add a member, one row per title in a string resource array. Each row pairs the
 * title with the description at the same index and a fixed icon. Rows are recycled through
 * AddMemberViewHolder tags.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovik.yunku.cywp.R;

public class AddMemberTypeAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private String[] titles;
    private String[] descs;
    /**
     * Row i uses icon i, so the title and description arrays must not hold more entries than these
     * three icons.
     */
    private static final int[] memberTypeIcons = new int[]{R.drawable.ic_add_member_phone, R.drawable.ic_add_member_email
            , R.drawable.ic_add_member_wechat};

    public AddMemberTypeAdapter(Context context) {
        titles = context.getResources().getStringArray(R.array.add_member_type_title_items);
        descs = context.getResources().getStringArray(R.array.add_member_type_desc_items);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The row count comes from the titles, so the description array must be at least as long.
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        // No item object or distinct id is exposed, so click handlers must work from the row
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AddMemberViewHolder holder;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.add_member_item, null);
            holder = new AddMemberViewHolder();

            holder.descText = (TextView) convertView.findViewById(R.id.add_member_item_desc);
            holder.iconView = (ImageView) convertView.findViewById(R.id.add_member_item_icon);
            holder.titleText = (TextView) convertView.findViewById(R.id.add_member_item_title);

            convertView.setTag(holder);
        } else {
            // A recycled row reuses its holder, and all three views are rebound below for the new
            // position.
            holder = (AddMemberViewHolder) convertView.getTag();

        }

        holder.descText.setText(descs[position]);
        holder.titleText.setText(titles[position]);
        holder.iconView.setImageResource(memberTypeIcons[position]);

        return convertView;
    }
}
