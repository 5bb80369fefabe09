/*
 * Shows local files and folders in a list view, with an icon, name, size, modified time, a
 * selection checkbox and a divider per row. insertFileAtTop can add a header row that shows a
 * fixed caption and a back icon. The constructor registers the list view and ThumbnailLoader with
 * the scroll-aware base class, and image files get thumbnails through that loader. setSelectMode,
 * insertFileAtTop and updateData do not redraw by themselves, so callers follow them with refresh.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.library.adapter.ScrollAwareAdapter;
import com.velvovik.library.data.LocalFileItem;
import com.velvovik.library.common.ThumbnailLoader;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.StringUtils;
import com.velvovik.yunku.cywp.R;

import java.util.ArrayList;

public class FileListAdapter extends ScrollAwareAdapter {

    private Context context;
    private ArrayList<LocalFileItem> files;
    private LayoutInflater inflater;
    private ListView listView;

    private ThumbnailLoader imageLoader;
    private int selectMode;

    public FileListAdapter(Context context, ArrayList<LocalFileItem> files, ListView listView, ThumbnailLoader imageLoader) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.files = files;
        this.listView = listView;
        this.context = context;
        this.imageLoader = imageLoader;
        // Sets the loader's default image to the generic picture icon before the adapter is
        // attached.
        this.imageLoader.setDefaultImage(R.drawable.ic_img);

        this.attachTo(this.listView, this.imageLoader);
    }

    /**
     * Rows that show size and time give the name a bottom padding from the dimension resource.
     * Hidden rows drop the padding so the name stands alone.
     */
    private void setItemVisibility(TextView nameTextView, TextView sizeTextView, TextView timeTextView, int visibility) {
        nameTextView.setPadding(0, 0, 0, visibility == View.VISIBLE ? context.getResources().getDimensionPixelOffset(R.dimen.list_view_offset_for_center_in_parent) : 0);
        sizeTextView.setVisibility(visibility);
        timeTextView.setVisibility(visibility);
    }

    public void refresh() {
        // With no list there is nothing to redraw, so the call is skipped.
        if (files != null) {
            notifyDataSetChanged();
        }
    }


    /**
     * Mode 0 hides checkboxes, and any other value shows them.
     */
    public void setSelectMode(int mode) {
        this.selectMode = mode;
    }

    /**
     * The file is marked as header and placed at index 0. If the list was null, a new list is
     * created, so a caller's earlier null reference no longer matches the adapter's data.
     */
    public void insertFileAtTop(LocalFileItem file) {

        if (files == null) {
            files = new ArrayList<>();
        }

        file.setHeader(true);
        files.add(0, file);
    }

    /**
     * Swaps the data and list view references only; the loader is not re-attached and the view is
     * not notified.
     */
    public void updateData(ArrayList<LocalFileItem> files, ListView listView) {
        this.files = files;
        this.listView = listView;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is never asked for a position.
        return files != null ? files.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return files != null ? files.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        FileItemViewHolder holder;
        if (null == view) {
            view = inflater.inflate(R.layout.localfile_item, null);
            holder = new FileItemViewHolder();

            holder.nameText = (TextView) view.findViewById(R.id.file_item_name);
            holder.sizeText = (TextView) view.findViewById(R.id.file_item_size);
            holder.picView = (ImageView) view.findViewById(R.id.file_item_pic);
            holder.selectedView = (ImageView) view.findViewById(R.id.file_item_selected);
            holder.timeText = (TextView) view.findViewById(R.id.file_item_time);
            holder.dividerView = view.findViewById(R.id.item_divider);

            view.setTag(holder);
        } else {
            holder = (FileItemViewHolder) view.getTag();
        }

        LocalFileItem file = files.get(i);
        // Size and time are shown only for plain files, not for the header or directories.
        setItemVisibility(holder.nameText, holder.sizeText, holder.timeText, !file.isHeader() && !file.isDirectory() ? View.VISIBLE : View.GONE);
        // The checkbox starts visible for plain files and is hidden again further down when
        // selectMode is 0.
        holder.selectedView.setVisibility(!file.isHeader() && !file.isDirectory() ? View.VISIBLE : View.GONE);

        // The header shows a fixed caption and the back icon instead of file data.
        if (file.isHeader()) {
            holder.nameText.setText(R.string.tip_file_list_header);
            holder.nameText.setTextColor(context.getResources().getColor(R.color.color_0));
            holder.picView.setImageResource(R.drawable.ic_back);

        } else {
            holder.nameText.setText(file.getName());

            if (file.isDirectory()) {
                holder.picView.setImageResource(R.drawable.ic_dir);

            } else {
                // Every file first gets an icon chosen from its name. Image files then ask the
                // loader for a thumbnail of the local path, to be shown in the same view.
                holder.picView.setImageResource(StringUtils.getFileIconResId(context, file.getName()));

                String localPath = file.getPath();
                if (StringUtils.isImageFile(file.getName())) {
                    imageLoader.loadThumbnail(localPath, holder.picView, false);
                }

                holder.sizeText.setText(DensityUtil.formatFileSize(context, file.getSize()));
                holder.timeText.setText(DensityUtil.formatTime(file.getModifiedTime()));

                // select mode 0 shows no checkbox
                holder.selectedView.setVisibility(selectMode == 0 ? View.GONE : View.VISIBLE);

                if (selectMode != 0) {
                    // Selected files show the checked drawable, and unselected files the normal
                    // one.
                    int imageResId = file.isSelected() ? (selectMode == 1 ? R.drawable.checkbox_checked :
                            R.drawable.checkbox_checked) : R.drawable.checkbox_normal;
                    holder.selectedView.setImageResource(imageResId);
                }
            }
        }

        //设置 divider 效果
        if (i == files.size() - 1) {
            // Only the last row hides its divider. With 5 files, position 4 shows none and
            // positions 0 to 3 show one.
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }

        return view;
    }
}
