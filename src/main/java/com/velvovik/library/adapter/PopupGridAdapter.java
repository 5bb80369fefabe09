/*
 * Feeds a grid of popup menu cells from two parallel arrays, one icon resource and one label per
 * cell. getView inflates a cell once and keeps its views in a GridViewHolder tag, so recycled
 * cells are rebound without further lookups.
 */
package com.velvovik.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovik.library.IdRes;
import com.velvovik.library.LayoutRes;

public class PopupGridAdapter extends BaseAdapter {
    private int[] iconIds;
    private String[] labels;
    private LayoutInflater inflater;

    public PopupGridAdapter(Context context, int[] iconIds,
                            String[] labels) {
        super();
        this.iconIds = iconIds;
        this.labels = labels;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The icon array sets the count, so labels needs at least as many entries or getView fails
        // on the index.
        return iconIds.length;
    }

    @Override
    public Object getItem(int position) {
        // Items carry no data object or id; callers work with the position alone.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GridViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(LayoutRes.popup_grid_item, null);

            holder = new GridViewHolder();
            holder.descText = (TextView) convertView
                    .findViewById(IdRes.popup_item_desc_tv);
            holder.icon = (ImageView) convertView.findViewById(IdRes.popup_item_img);
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }

        holder.descText.setText(labels[position]);
        // The icon is applied as the view's background, not as its image.
        holder.icon.setBackgroundResource(iconIds[position]);
        return convertView;
    }

}
