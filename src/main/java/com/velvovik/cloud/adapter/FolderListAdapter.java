/*
 * BaseAdapter that shows FileInfo rows with a name and icon, an optional add button and a
 * back-navigation row. The adapter listens for clicks on every row container and add button. Each
 * carries its row position as a tag, and a click passes the adapter, view and position to the
 * OnFolderItemClickListener. A selectedPath set from outside makes the matching row flash once
 * through highlightView and ClearHighlightRunnable.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvovik.library.data.FileInfo;
import com.velvovik.library.data.PermissionSet;
import com.velvovik.yunku.cywp.R;

import java.util.ArrayList;

public class FolderListAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private ArrayList<FileInfo> items;
    private LayoutInflater inflater;
    private OnFolderItemClickListener listener;
    /**
     * When true, every non-back row shows its add button.
     */
    private boolean showAddButton;
    private String selectedPath;

    public FolderListAdapter(Context context, ArrayList<FileInfo> items, OnFolderItemClickListener listener, boolean showAddButton) {
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.showAddButton = showAddButton;
        this.context = context;
    }

    public void clear() {
        // Dropping the list makes getCount return 0 and getItem return null until setItems
        // supplies a new list.
        items = null;
        notifyDataSetChanged();
    }

    public void highlightView(View view) {
        view.setBackgroundResource(R.color.list_selected);
        // The list_selected colour stays for 500 ms before ClearHighlightRunnable restores the
        // selector.
        view.postDelayed(new ClearHighlightRunnable(this, view), 500);
    }

    public void setSelectedPath(String selectedPath) {
        this.selectedPath = selectedPath;
    }

    /**
     * Does not notify, so callers follow it with notifyDataSetChanged, as the folder runnables do.
     */
    public void setItems(ArrayList<FileInfo> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder holder;
        if (convertView == null) {
            // New rows register the adapter as click listener once. Recycled rows reuse the holder
            // stored in their tag.
            convertView = inflater.inflate(R.layout.folder_item, null);
            holder = new FolderViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.folder_item_name);
            holder.iconView = (ImageView) convertView.findViewById(R.id.folder_item_pic);
            holder.container = (LinearLayout) convertView.findViewById(R.id.folder_item_ll);
            holder.container.setOnClickListener(this);
            holder.addButton = (Button) convertView.findViewById(R.id.folder_item_add_btn);
            holder.addButton.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (FolderViewHolder) convertView.getTag();
        }

        FileInfo fileInfo = items.get(position);
        if (fileInfo.isBackItem()) {
            holder.nameText.setText(R.string.tip_file_list_header);
            holder.iconView.setImageResource(R.drawable.ic_back);
        } else {
            holder.nameText.setText(fileInfo.getDisplayName());

            // Type 1 entries get a folder icon, using the collection icon when their permission
            // set's access type is "private". Other types take their icon from FileInfo.
            if (fileInfo.getType() == 1) {
                PermissionSet ps = fileInfo.getPermissionSet();
                if (ps != null && ps.getAccessType().equals("private")) {
                    holder.iconView.setImageResource(R.drawable.ic_collection_folder);
                } else {
                    holder.iconView.setImageResource(R.drawable.ic_dir);
                }
            } else {
                holder.iconView.setImageResource(fileInfo.getIconResId(context));
            }
        }

        // Positions are re-tagged on every bind, because a recycled view would otherwise report an
        // older row's position when clicked.
        holder.container.setTag(position);

        if (showAddButton && !fileInfo.isBackItem()) {
            holder.addButton.setTag(position);
            holder.addButton.setVisibility(View.VISIBLE);
        } else {
            holder.addButton.setVisibility(View.GONE);
        }

        // briefly highlight the row matching the selected path, once
        if (selectedPath != null && selectedPath.equals(fileInfo.getPath())) {
            highlightView(holder.container);
            // Nulling the path means later rebinds of the same row, such as after scrolling, show
            // the normal selector.
            selectedPath = null;
        } else {
            holder.container.setBackgroundResource(R.drawable.listview_selector);
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The tag is an Integer set in getView, because in this adapter only the row container
            // and the add button get this listener.
            int pos = (Integer) v.getTag();
            listener.onItemClick(this, v, pos);
        }
    }
}
