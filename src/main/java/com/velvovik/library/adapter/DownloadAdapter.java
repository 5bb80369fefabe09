/*
 * Binds each transfer row from a cursor to a list item: title, status icon, and either a progress
 * bar with percent and sizes or, once finished or failed, the date and total size. Row ids are
 * tagged on the delete and reload buttons, and onClick turns a tap into a TransferDao removal or
 * retry. Columns are read by index, so the projection the cursor was queried with fixes their
 * meaning.
 */
package com.velvovik.library.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.format.Formatter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.velvovik.library.DrawableRes;
import com.velvovik.library.IdRes;
import com.velvovik.library.R;
import com.velvovik.library.StringRes;
import com.velvovik.library.net.TransferDao;
import com.velvovik.library.util.DebugLog;
import com.velvovik.library.util.DensityUtil;

public class DownloadAdapter extends ResourceCursorAdapter implements View.OnClickListener {
    /**
     * Kept for size formatting and for the TransferDao calls in onClick.
     */
    private Context context;

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ImageView delete = (ImageView) view.findViewById(IdRes.download_delete);
        ImageView reload = (ImageView) view.findViewById(IdRes.download_reload);
        reload.setClickable(false);
        delete.setClickable(false);
        reload.setOnClickListener(this);
        delete.setOnClickListener(this);

        // The row id from column 0 is what onClick reads back as a Long.
        delete.setTag(cursor.getLong(0));
        reload.setTag(cursor.getLong(0));

        final int type = cursor.getInt(13);
        final int status = cursor.getInt(5);
        final String name = cursor.getString(6);
        final long total = cursor.getLong(9);
        final long count = cursor.getLong(8);
        // Column 3 is divided by 1000 before it is passed to formatDate.
        final long date = cursor.getLong(3) / 1000;

        ImageView icon = (ImageView) view.findViewById(IdRes.download_icon);
        FrameLayout lprogress = (FrameLayout) view.findViewById(IdRes.download_progress_layout);
        ProgressBar progressBar = (ProgressBar) view.findViewById(IdRes.download_progress);
        TextView progressText = (TextView) view.findViewById(IdRes.progress_text);
        TextView dateText = (TextView) view.findViewById(IdRes.complete_date);
        DebugLog.logTrace(this.getClass().getSimpleName(), " id:" + cursor.getLong(0) + "type:" + type + " status:" + status);
        // Reset on each bind because rows are recycled; the type cases hide it again where needed.
        reload.setVisibility(View.VISIBLE);
        switch (type) {
            // Type 1 never shows reload. Statuses 4 and 5 are end states: 5 gets the fail icon, 4
            // the finish icon, and the progress area gives way to the date and total size.
            case 1:
                reload.setVisibility(View.INVISIBLE);
                if (status != 4 && status != 5) {
                    icon.setImageResource(DrawableRes.ic_download);
                } else {
                    if (status == 5) {
                        icon.setImageResource(DrawableRes.ic_fail);
                    } else {
                        icon.setImageResource(DrawableRes.ic_finish);
                    }
                    lprogress.setVisibility(View.GONE);
                    dateText.setVisibility(View.VISIBLE);
                    dateText.setText(DensityUtil.formatDate(date) + " | "
                            + DensityUtil.formatSize(this.context, total));
                }
                break;
            // Type 2 keeps reload for a failed row (status 5) but hides it once finished (status
            // 4).
            case 2:
                if (status != 4 && status != 5) {
                    icon.setImageResource(DrawableRes.ic_back);
                } else {
                    if (status == 5) {
                        icon.setImageResource(DrawableRes.ic_fail);
                    } else {
                        icon.setImageResource(DrawableRes.ic_finish);
                        reload.setVisibility(View.INVISIBLE);
                    }
                    lprogress.setVisibility(View.GONE);
                    dateText.setVisibility(View.VISIBLE);
                    dateText.setText(DensityUtil.formatDate(date) + " | "
                            + DensityUtil.formatSize(this.context, total));
                }
                break;

        }
        // Rows still in progress restore the progress area, since a recycled view may have had it
        // hidden by an end state.
        if ((1 == type
                || 2 == type)
                && status != 4
                && !(status == 5)) {
            lprogress.setVisibility(View.VISIBLE);
            dateText.setVisibility(View.GONE);

            // Status 2 for type 2 shows a spinning bar with the compressing text instead of a
            // percentage.
            if (status == 2
                    && 2 == type) {
                progressBar.setIndeterminate(true);
                progressText.setText(StringRes.tip_is_compressing);
            } else {
                StringBuilder message = new StringBuilder();
                if (total > 0) {
                    // Multiplying before dividing, in long, keeps whole percents and avoids int
                    // overflow: count 512 of total 2048 gives 51200 / 2048 = 25, followed by the
                    // formatted sizes.
                    long after = 100 * count / total;
                    int progress = (int) after;
                    message.append(progress).append("%  ");
                    message.append(Formatter.formatFileSize(this.context, count));
                    message.append("/");
                    message.append(Formatter.formatFileSize(this.context, total));
                    message.append(" ");
                    progressBar.setIndeterminate(false);
                    progressBar.setProgress(progress);
                } else {
                    progressBar.setIndeterminate(true);
                }
                progressText.setText(message.toString());
            }
        }
        TextView titleTextView = (TextView) view.findViewById(IdRes.download_title);
        titleTextView.setText(name);
    }

    public DownloadAdapter(Context context, Cursor cursor) {
        super(context, R.layout.download_item, cursor);
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        long id;
        // A view without a row tag is ignored.
        if (tag != null) {
            id = (Long) tag;
        } else {
            return;
        }

        long viewid = view.getId();

        if (viewid == IdRes.download_delete) {
            TransferDao.removeItem(context, id);

        } else if (viewid == IdRes.download_reload) {
            TransferDao.retryUpload(context, id);
        }
    }
}
