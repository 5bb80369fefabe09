/*
 * Shows an array of link setting strings, one text row each, recycling rows through
 * LinkSettingViewHolder. When mode is above zero, the second row's string is treated as a format
 * pattern and filled with formatArg.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvovik.yunku.cywp.R;

public class LinkSettingAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private String[] items;
    private String formatArg;
    private Context context;
    private int mode;

    public LinkSettingAdapter(Context context, String[] items, int mode, String formatArg) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.mode = mode;
        this.formatArg = formatArg;
    }


    @Override
    public int getCount() {
        // A null array gives zero rows instead of failing.
        return items != null ? items.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LinkSettingViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.link_setting_item, null);
            holder = new LinkSettingViewHolder();

            holder.itemText = (TextView) convertView.findViewById(R.id.tv_link_setting_item);
            convertView.setTag(holder);
        } else {
            holder = (LinkSettingViewHolder) convertView.getTag();
        }


        String tip = items[position];
        // Only position 1 is formatted, and only for a positive mode. For example, items[1] "%s
        // days" with formatArg "7" shows "7 days", while mode 0 shows "%s days" as is.
        if (mode > 0 && position == 1) {
            tip = String.format(items[position], formatArg);
        }

        holder.itemText.setText(tip);

        return convertView;
    }
}
