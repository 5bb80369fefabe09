/*
 * Binds a list of FileInfo rows to recycled list item views. The list can start with a "return"
 * row at index 0, and the adapter supports a checkbox selection mode, per-row upload progress and
 * a drop-down action area. The constructor reads the saved sort type and sorts the list. setItems
 * and setSortType later re-sort it through sortItems, which also saves the sort type. getView
 * fills a ListItemViewHolder for each row and stores the row position as a tag on each clickable
 * child, and onClick and DropDownClickListener read that tag back to find the item. Cancel and
 * re-upload clicks change the item's sync state here, and every other click goes to the
 * MemberItemClickListener, which must be non-null for any row click wiring to happen.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvovik.cloud.animation.AnimationFrameLayout;
import com.velvovik.cloud.animation.DropdownListAdapter;
import com.velvovik.cloud.api.CloudClient;
import com.velvovik.cloud.transfer.ProgressSyncManager;
import com.velvovik.library.AppConfig;
import com.velvovik.library.callback.ResultCallback;
import com.velvovik.library.data.FileInfo;
import com.velvovik.library.data.PermissionSet;
import com.velvovik.library.data.TransferTag;
import com.velvovik.library.database.SyncState;
import com.velvovik.library.common.ThumbnailLoader;
import com.velvovik.library.net.SyncFileStore;
import com.velvovik.library.util.DebugLog;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.library.util.StringUtils;
import com.velvovik.yunku.cywp.R;

import java.util.ArrayList;
import java.util.Collections;

public class FileListAdapter2 extends DropdownListAdapter implements View.OnClickListener {
    /**
     * Backing list. It is null after clearItems, which getCount and getItem handle, and
     * collectSelectedItems and collectSelectedPaths lock on whichever list object it holds at the
     * time.
     */
    ArrayList<FileInfo> items;

    private MemberItemClickListener clickListener;
    private Context context;
    private LayoutInflater inflater;

    ThumbnailLoader imageLoader;

    /**
     * Boxed flag that getView unboxes on every bind to switch between checkbox mode and drop-down
     * mode.
     */
    private Boolean selectionMode = false;

    /**
     * File id to flash once. getView clears it after binding the first matching row, so later
     * rebinds don't flash again.
     */
    private String highlightId;

    /**
     * Created in the constructor, so delayed highlight work is posted to the looper of the thread
     * that built the adapter.
     */
    private Handler handler;

    /**
     * Values 0, 1 and 2 each pick a comparator in sortItems, and any other value keeps the list
     * order as given.
     */
    private int sortType;

    private boolean loading;

    /**
     * Attached to listView in the constructor.
     */
    AbsListView.OnScrollListener scrollListener = new ListScrollListener(
            this);

    /**
     * Each inflated row's header panel is registered with it, and getView syncs or stops it per
     * row depending on the item's upload state.
     */
    ProgressSyncManager animationHelper;


    /**
     * Paints the list_selected colour at once, then hands the view to HighlightRunnable on the
     * handler after 500 ms.
     */
    private void highlightView(final View highlightedView){
        highlightedView.setBackgroundColor(highlightedView.getResources().getColor(R.color.list_selected));
        handler.postDelayed(new HighlightRunnable(this, highlightedView), 500);
    }

    // Stores the sort type and sorts the items, keeping the return item on top
    private void sortItems(int sort) {
        // Saved even when there is nothing to sort, so the next adapter built reads this choice in
        // its constructor.
        AppConfig.setListSort(context, sort);
        if (this.items != null && this.items.size() > 0) {
            // The return row is taken out before sorting so the comparator never sees it, and it
            // is put back at index 0 afterwards.
            boolean hasItemHead = false;
            if (this.items.get(0).isReturnItem()) {
                hasItemHead = true;
                this.items.remove(0);
            }

            // A sort value outside 0..2 matches no case, so the items keep their current order.
            switch (sort) {
                case 0:
                    AscendingFileComparator ascendingFileComparator = new AscendingFileComparator(this);
                    Collections.sort(items, ascendingFileComparator);
                    break;
                case 1:
                    ItemComparator itemComparator = new ItemComparator(this);
                    Collections.sort(items, itemComparator);
                    break;
                case 2:
                    DescendingFileComparator descendingFileComparator = new DescendingFileComparator(this);
                    Collections.sort(items, descendingFileComparator);
                    break;
            }

            if (hasItemHead) {
                // A new return item is created here instead of reinserting the removed object.
                this.items.add(0, FileInfo.createReturnItem());
            }
        }
    }

    public ArrayList<FileInfo> getItems() {
        return items;
    }

    /**
     * Unlike setItems, this also refreshes the view.
     */
    public void setSortType(int sort) {
        this.sortType = sort;
        sortItems(sort);
        notifyDataSetChanged();
    }

    /**
     * Gathers the selected files for a delete action. Each file's own PermissionSet decides, and
     * the permissionSet argument is used only for files that have none. The first selected file
     * that fails canModify shows a message and returns without calling the callback, so the
     * callback only ever receives the whole selection, which may be empty.
     */
    public void collectSelectedItems(PermissionSet permissionSet,
                                     ResultCallback callback) {
        ArrayList<FileInfo> selectedFiles = new ArrayList<FileInfo>();
        // Holds the list's monitor while scanning, so the scan and the callback run under the same
        // lock.
        synchronized (this.items) {
            for (FileInfo file : this.items) {
                if (file.isSelected()) {
                    selectedFiles.add(file);
                    PermissionSet ps = file.getPermissionSet();
                    if (ps != null) {
                        if (!ps.canModify()) {
                            MessageUtil.showMessage(context.getString(R.string.delete));
                            return;
                        }
                    } else if (!permissionSet.canModify()) {
                        MessageUtil.showMessage(context.getString(R.string.delete));
                        return;
                    }
                }
            }
            callback.onResult(selectedFiles);
        }
    }

    /**
     * With checkModify true it checks a move: a selected file whose permission type is non-empty
     * is refused outright, and otherwise canModify must pass. With false it checks a copy through
     * canCopy. As in collectSelectedItems, a file's own PermissionSet overrides the argument, and
     * the first failure shows a message and skips the callback.
     */
    public void collectSelectedPaths(PermissionSet permissionSet,
                                     boolean checkModify, ResultCallback callback) {
        synchronized (this.items) {
            String ids = "";
            for (FileInfo file : this.items) {
                if (file.isSelected()) {
                    // Each id gets a leading separator, so selected ids a and b build "|a|b".
                    ids += "|" + file.getFileId();
                    PermissionSet ps = file.getPermissionSet();
                    if (ps != null) {
                        if (checkModify) {
                            if (!TextUtils.isEmpty(ps.getType())) {
                                MessageUtil.showMessage(R.string.tip_collection_folder_can_not_move);
                                return;
                            }
                            if (!ps.canModify()) {
                                MessageUtil.showMessage(context.getString(R.string.move));
                                return;
                            }
                        } else if (!ps.canCopy()) {
                            MessageUtil.showMessage(context.getString(R.string.copy));
                            return;
                        }
                    } else if (checkModify) {
                        if (!permissionSet.canModify()) {
                            MessageUtil.showMessage(context.getString(R.string.move));
                            return;
                        }
                    } else if (!permissionSet.canCopy()) {
                        MessageUtil.showMessage(context.getString(R.string.copy));
                        return;
                    }
                }
            }
            // substring(1) removes the first separator, so the callback receives "a|b".
            callback.onResult(ids.substring(1));
        }
    }

    public void setSelectionMode(Boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void setHighlightId(String fileId) {
        this.highlightId = fileId;
    }

    /**
     * Sorts with the current sortType but does not call notifyDataSetChanged, so callers must
     * refresh the view themselves.
     */
    public void setItems(ArrayList<FileInfo> items) {
        this.items = items;
        sortItems(sortType);
    }

    /**
     * Once the list is null, getCount reports 0 rows and getItem returns null.
     */
    public void clearItems() {
        items = null;
        notifyDataSetChanged();
    }

    /**
     * Null-safe; returns true as soon as one selected item is found.
     */
    public boolean hasSelectedItems() {
        if (items != null) {
            for (FileInfo item : items) {
                if (item.isSelected()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        notifyDataSetChanged();
    }

    /**
     * Needs a non-null list and does not refresh, so callers must call notifyDataSetChanged to
     * redraw the checkboxes.
     */
    public void clearSelection() {
        for (FileInfo item : items) {
            item.setSelected(false);
        }
    }

    public FileListAdapter2(Context ctx, ArrayList<FileInfo> objects,
                            ListView listView, ThumbnailLoader imageLoader,
                            MemberItemClickListener listener) {
        this.context = ctx;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The saved sort type is loaded before the first sortItems call, so the order chosen
        // earlier is applied to the initial items.
        this.sortType = AppConfig.getListSort(ctx);
        this.items = objects;
        sortItems(sortType);
        // listView is not declared in this class, so it is the field inherited from
        // DropdownListAdapter.
        this.listView = listView;
        this.listView.setOnScrollListener(scrollListener);
        this.imageLoader = imageLoader;
        this.imageLoader.setPlaceholders(R.drawable.ic_ai,
                R.drawable.ic_psd, R.drawable.ic_img);
        this.clickListener = listener;
        this.handler = new Handler();
        // Built with this adapter and used in getView to register header panels and to sync or
        // stop rows.
        animationHelper = new ProgressSyncManager(this);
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
        // Positions double as ids, so an id names a different file after sorting or setItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemViewHolder holder;

        // A new row has its child views looked up once and cached in a holder kept in the view
        // tag, and a recycled row reuses that holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.file_item, null);
            holder = new ListItemViewHolder();
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.file_item_check);
            holder.thumbnail = (ImageView) convertView
                    .findViewById(R.id.file_item_pic);
            holder.title = (TextView) convertView
                    .findViewById(R.id.file_item_name);
            holder.subtitle = (TextView) convertView
                    .findViewById(R.id.file_item_dateline);
            holder.summary = (TextView) convertView
                    .findViewById(R.id.file_item_size);
            holder.actionButton = (Button) convertView
                    .findViewById(R.id.file_item_dropdown_btn);
            holder.divider = convertView.findViewById(R.id.file_item_rl);
            holder.animationLayout = (AnimationFrameLayout) convertView
                    .findViewById(R.id.animation_frame_layout);
            holder.contentView = convertView
                    .findViewById(R.id.item_divider);

            holder.headerPanel = convertView.findViewById(R.id.file_item_rl);
            holder.leftPanel = convertView
                    .findViewById(R.id.file_list_return);
            holder.rightPanel = convertView
                    .findViewById(R.id.file_list_return_text);

            holder.footerPanel = convertView
                    .findViewById(R.id.file_item_drop_down_control_discuss);
            holder.selectionPanel = convertView
                    .findViewById(R.id.file_item_drop_down_control_share);
            holder.progressPanel = convertView
                    .findViewById(R.id.file_item_drop_down_delete);
            holder.statusPanel = convertView
                    .findViewById(R.id.file_item_drop_down_control_more);
            holder.badgePanel = convertView
                    .findViewById(R.id.file_item_foot_offset_view);
            holder.badgeIcon = (ImageView) convertView
                    .findViewById(R.id.file_item_lock);
            holder.actionIcon = (ImageView) convertView
                    .findViewById(R.id.file_item_uploading_cancel_imgbtn);
            holder.overlayIcon = (ImageView) convertView
                    .findViewById(R.id.file_item_uploading_reupload_imgbtn);
            holder.progressBar = (ProgressBar) convertView
                    .findViewById(R.id.file_item_progress_pb);
            holder.badgeText = (TextView) convertView
                    .findViewById(R.id.file_item_lastmembername);
            holder.extraText = (TextView) convertView
                    .findViewById(R.id.file_item_uploading_state_tv);

            // Click handlers are attached only at inflation, so every bind below must refresh the
            // position tags. Without a listener the whole drop-down control is hidden.
            if (clickListener != null) {
                holder.animationLayout.setListener(this);
                holder.divider.setOnClickListener(this);
                holder.leftPanel.setOnClickListener(this);
                holder.footerPanel.setOnClickListener(this);
                holder.selectionPanel.setOnClickListener(this);
                holder.progressPanel.setOnClickListener(this);
                holder.statusPanel.setOnClickListener(this);
                holder.actionIcon.setOnClickListener(this);
                holder.overlayIcon.setOnClickListener(this);
                holder.actionButton
                        .setOnClickListener(new DropDownClickListener(this,
                                holder));

                animationHelper.register(holder.headerPanel);
            } else {
                convertView.findViewById(R.id.file_item_drop_control)
                        .setVisibility(View.GONE);
            }
            convertView.setTag(holder);
        } else {
            holder = (ListItemViewHolder) convertView.getTag();
        }

        // These three views get the position for both row kinds, because a recycled row may have
        // shown a different item before.
        holder.actionButton.setTag(position);
        holder.actionIcon.setTag(position);
        holder.overlayIcon.setTag(position);

        FileInfo item = items.get(position);
        // The return row shows only leftPanel, and its text is disabled while in selection mode.
        if (item.isReturnItem()) {
            holder.leftPanel.setVisibility(View.VISIBLE);
            holder.headerPanel.setVisibility(View.GONE);
            holder.rightPanel.setEnabled(!selectionMode);
            holder.leftPanel.setTag(position);
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.divider.setTag(position);
            holder.leftPanel.setTag(position);
            holder.footerPanel.setTag(position);
            holder.selectionPanel.setTag(position);
            holder.progressPanel.setTag(position);
            holder.statusPanel.setTag(position);
            holder.animationLayout.setTag(position);
            holder.leftPanel.setVisibility(View.GONE);
            holder.headerPanel.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(selectionMode ? View.VISIBLE : View.GONE);

            if (selectionMode) {
                // Items that are uploading, queued or cancelling can't be checked. INVISIBLE,
                // unlike GONE, keeps the checkbox's layout space.
                if (item.getSyncState() == SyncState.UPLOADING.ordinal()
                        || item.getSyncState() == SyncState.ADDED_UPLOAD_QUEQUE
                        .ordinal()
                        || item.getSyncState() == SyncState.CANCELING.ordinal()) {
                    holder.icon.setVisibility(View.INVISIBLE);
                } else {
                    if (item.isSelected()) {
                        holder.icon
                                .setImageResource(R.drawable.checkbox_checked);
                    } else {
                        holder.icon.setImageResource(R.drawable.checkbox_normal);
                    }
                }
            } else {
                // Outside selection mode the checkbox image is reset to unchecked, so a recycled
                // row doesn't keep a checked mark.
                convertView.setClickable(false);
                holder.icon.setImageResource(R.drawable.checkbox_normal);
            }
            holder.badgeText.setText(item.getLastMemberName());
            holder.title.setText(item.getName());
            holder.thumbnail.setBackgroundDrawable(null);

            // The title's layout rules are set again on every bind, because recycled rows keep
            // their earlier params. addRule with 0 removes CENTER_VERTICAL.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.title
                    .getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.file_item_pic);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);

            // file type 1 is a folder
            if (item.getFileType() == 1) {
                PermissionSet ps = item.getPermissionSet();
                // A folder whose permission type is "private" gets the collection folder icon, and
                // any other folder gets the plain folder icon.
                if (ps != null && ps.getType().equals("private")) {
                    holder.thumbnail.setImageResource(R.drawable.ic_collection_folder);
                } else {
                    holder.thumbnail.setImageResource(R.drawable.ic_dir);
                }
                holder.summary.setText("");
                holder.badgeIcon.setVisibility(View.GONE);
            } else {
                holder.thumbnail.setImageResource(item.getIconResId(context));
                // For image files the thumbnail is tagged 2 for "ai", 1 for "psd" and 0 for other
                // images before the loader fetches the thumbnail URL. Non-image files keep only
                // the type icon.
                if (StringUtils.isImageFile(item.getName())) {
                    if (StringUtils.getFileExtension(item.getName()).equals("ai")) {
                        holder.thumbnail.setTag(2);
                    } else if (StringUtils.getFileExtension(item.getName()).equals("psd")) {
                        holder.thumbnail.setTag(1);
                    } else {
                        holder.thumbnail.setTag(0);
                    }
                    String url = item.getThumbnailUrl();
                    imageLoader.display(url, holder.thumbnail, false);
                }
                // The formatted size is followed by a comma.
                holder.summary.setText(DensityUtil.formatFileSize(context,
                        item.getSize()) + ",");
                // A lock state above 0 shows the badge. State 1 shows the locked-by-other icon,
                // and any other positive value shows the locked-by-me icon.
                holder.badgeIcon.setVisibility(item.getLockState() > 0 ? View.VISIBLE
                        : View.GONE);
                holder.badgeIcon
                        .setImageResource(item.getLockState() == 1 ? R.drawable.ic_lock_by_other
                                : R.drawable.ic_lock_by_me);
            }
            holder.subtitle.setVisibility(View.VISIBLE);
            // The dateline is in seconds. Multiplying by 1000L gives milliseconds in long
            // arithmetic, since any value above about 2,147,483 would overflow int when multiplied
            // by 1000.
            holder.subtitle.setText(DensityUtil.formatDate(
                    item.getDateline() * 1000L, "yyyy-MM-dd HH:mm", context));

            // Only the first matching bind highlights, because highlightId is cleared right after.
            if (highlightId != null && highlightId.equals(item.getFileId())) {
                highlightView(holder.divider);
                highlightId = null;
            } else {
                // Restores the normal selector on every other bind, so a recycled row doesn't keep
                // a highlight.
                convertView
                        .setBackgroundResource(R.drawable.listview_selector);
            }
        }

        if (clickListener != null) {
            // On the last row the content view is hidden, and the badge panel is shown unless in
            // selection mode.
            if ((items.size() - 1) == position) {
                holder.contentView.setVisibility(View.INVISIBLE);
                holder.badgePanel.setVisibility(selectionMode ? View.GONE
                        : View.VISIBLE);
            } else {
                holder.contentView.setVisibility(View.VISIBLE);
                holder.badgePanel.setVisibility(View.GONE);
            }

            // The progress bar is tagged with the file's path, mount id and file hash.
            TransferTag holderInfo = new TransferTag(
                    item.getPath(), item.getMountId(), item.getFileHash());

            // Replaced on every bind, so a recycled progress bar never keeps the previous row's
            // transfer identity.
            holder.progressBar.setTag(holderInfo);

            // A file (not a folder, file type 1) that is uploading or queued is disabled, shows
            // the progress bar and cancel icon, and has its progress synced.
            if ((item.getSyncState() == SyncState.UPLOADING.ordinal()
                    || item.getSyncState() == SyncState.ADDED_UPLOAD_QUEQUE
                    .ordinal()) && item.getFileType() != 1) {
                holder.divider.setEnabled(false);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.badgeText.setVisibility(View.GONE);
                holder.summary.setVisibility(View.GONE);
                holder.subtitle.setVisibility(View.GONE);
                holder.actionButton.setVisibility(View.GONE);
                holder.actionIcon.setVisibility(View.VISIBLE);
                holder.overlayIcon.setVisibility(View.GONE);
                holder.extraText.setVisibility(View.GONE);

                animationHelper.sync(holder.divider);
                DebugLog.logDefault("uploading:" + item.getName());
            } else if (item.getSyncState() == SyncState.CANCELING.ordinal()
                    && item.getFileType() != 1) {
                // A file being cancelled is disabled, has any running sync stopped, and shows only
                // the cancelling text.
                holder.divider.setEnabled(false);
                animationHelper.stop(holder.divider);
                holder.progressBar.setVisibility(View.GONE);
                holder.badgeText.setVisibility(View.GONE);
                holder.summary.setVisibility(View.GONE);
                holder.subtitle.setVisibility(View.GONE);
                holder.actionButton.setVisibility(View.GONE);
                holder.actionIcon.setVisibility(View.GONE);
                holder.overlayIcon.setVisibility(View.GONE);
                holder.extraText.setVisibility(View.VISIBLE);
                holder.extraText.setText(R.string.tip_is_canceling);
            } else {
                // Every other state re-enables the row and stops any sync left over from the item
                // this recycled row showed before.
                holder.divider.setEnabled(true);
                animationHelper.stop(holder.divider);
                holder.progressBar.setVisibility(View.GONE);
                holder.badgeText.setVisibility(View.VISIBLE);
                holder.summary.setVisibility(View.VISIBLE);
                holder.subtitle.setVisibility(View.VISIBLE);
                holder.actionButton.setVisibility(selectionMode ? View.GONE
                        : View.VISIBLE);
                holder.extraText.setVisibility(View.GONE);
                holder.actionIcon.setVisibility(View.GONE);
                holder.overlayIcon.setVisibility(View.GONE);
            }
        } else {
            // Without a listener no row gets the drop-down button.
            holder.actionButton.setVisibility(View.GONE);
        }

        // The bound view passes through DropdownListAdapter last, and its result is returned.
        return super.getView(position, convertView, parent);
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            // The position comes from the tag that getView set on this view during its latest
            // bind.
            int position = (Integer) v.getTag();
            int viewId = v.getId();

            // Cancelling stops the local upload first. The item is then marked CANCELING and
            // refreshed, so the row shows the cancelling text at once, and the server cancel
            // follows, with DeleteResponseListener keeping the item and its position for the
            // response.
            if (viewId == R.id.file_item_uploading_cancel_imgbtn) {
                final FileInfo item = items.get(position);

                SyncFileStore.getInstance().cancelUpload(item);

                item.setSyncState(SyncState.CANCELING.ordinal());
                notifyDataSetChanged();

                CloudClient.getInstance().cancelUpload(item
                                .getMountId(), item.getPath(),
                        "", new DeleteResponseListener(this,
                                item, position), context);
            } else if (viewId == R.id.file_item_uploading_reupload_imgbtn) {
                // Re-upload restarts the local upload and marks the item UPLOADING, so the next
                // bind shows the progress bar and cancel icon.
                FileInfo item = items.get(position);
                SyncFileStore.getInstance().startUpload(item);

                item.setSyncState(SyncState.UPLOADING.ordinal());

                notifyDataSetChanged();
            } else {
                // Every other tagged view, including the return row and the drop-down panels, is
                // forwarded to the listener together with the position.
                clickListener.onItemClick(this, v, position);
            }
        }
    }
}
