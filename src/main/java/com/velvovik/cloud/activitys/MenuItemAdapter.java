/*
 * Renders menu entries as rows of the crop selector layout, with each row showing the entry's icon
 * and title.
 */
package com.velvovik.cloud.activitys;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovik.yunku.cywp.R;

import java.util.ArrayList;

public class MenuItemAdapter extends ArrayAdapter<MenuItem2> {
    private ArrayList<MenuItem2> items;
    private LayoutInflater inflater;
    final UserCenterActivity activity;

    public MenuItemAdapter(UserCenterActivity a, Context c, ArrayList<MenuItem2> objects) {
        super(c, R.layout.crop_selector, objects);
        activity = a;
        items = objects;
        inflater = LayoutInflater.from(c);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row is reused as is and only its icon and title are rewritten, so every row
        // passed back must contain iv_icon and tv_name.
        if (v == null) {
            // Inflating with a null parent means the row root's layout parameters from XML are not
            // resolved against the list.
            v = inflater.inflate(R.layout.crop_selector, null);
        }
        MenuItem2 item = items.get(position);
        if (item != null) {
            ((ImageView)v.findViewById(R.id.iv_icon)).setImageDrawable(item.icon);
            ((TextView)v.findViewById(R.id.tv_name)).setText(item.title);
        } else
            v = null;
        return v;
    }
}
