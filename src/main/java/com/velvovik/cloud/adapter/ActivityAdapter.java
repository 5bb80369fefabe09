/*
 * Fills a list view with file activity entries. Each row shows a member avatar, a sentence naming
 * the member and the action with the action in bold color, an optional comment line and a
 * formatted time. When the list given to the constructor is empty, the adapter reports a single
 * row and shows a "no history" placeholder instead of binding entries. Entry rows are recycled
 * through an ActivityViewHolder stored as the view's tag.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.velvovik.library.data.FileActivity;
import com.velvovik.library.popup.CircleBitmapTransformer;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.yunku.cywp.R;

import java.util.ArrayList;

public class ActivityAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<FileActivity> items;
    /**
     * Computed once in the constructor, so items added to an empty list afterwards still show only
     * the placeholder row.
     */
    private boolean isEmpty;
    private Context context;

    public ActivityAdapter(Context context, ArrayList<FileActivity> items) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.isEmpty = items.size() == 0;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The placeholder counts as one row, so an empty history still draws something.
        return isEmpty ? 1 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // The placeholder row has no backing item, so callers get null for it.
        return isEmpty || items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (isEmpty) {
            // The placeholder is inflated fresh on every call and ignores convertView, so it never
            // reuses an entry row's layout.
            convertView = inflater.inflate(R.layout.empty_for_history_remark, null);
            convertView.setBackgroundColor(context.getResources().getColor(R.color.color_f));
            TextView emptyTextView = (TextView) convertView.findViewById(R.id.empty);
            emptyTextView.setText(R.string.tip_no_history);

        } else {
            ActivityViewHolder holder;

            // A recycled row already carries its holder as a tag, so lookups happen only once per
            // inflated view.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.info_desc, null);
                holder = new ActivityViewHolder();

                holder.nameText = (TextView) convertView.findViewById(R.id.info_desc_info_tv);
                holder.dateText = (TextView) convertView.findViewById(R.id.info_desc_date_tv);
                holder.avatarView = (ImageView) convertView.findViewById(R.id.info_desc_avatar_iv);
                holder.commentText = (TextView) convertView.findViewById(R.id.info_desc_comment_tv);

                convertView.setTag(holder);
            } else {
                holder = (ActivityViewHolder) convertView.getTag();
            }

            FileActivity info = items.get(position);

            // An empty flag of 1 picks the folder wording, and any other value picks the file
            // wording.
            String infoFormat = context.getString(info.getEmptyFlag() == 1 ? R.string.format_act_of_folder : R.string.format_act_of_file);

            String infoText = String.format(infoFormat, info.getMemberName(), info.getActName());

            // The span offsets assume the formatted sentence starts with the member name plus one
            // separating character, followed by the action name. For example, member "Ann" and
            // action "add" give start 4 and end 7.
            int start = info.getMemberName().length() + 1;
            int end = start + info.getActName().length();
            // Actions equal to the localized "add" string are highlighted green, and all other
            // actions blue.
            int textColor = info.getActName().equals(context.getString(R.string.add)) ? R.color.color_green : R.color.color_blue;
            SpannableStringBuilder style = DensityUtil.buildHighlightedText(infoText, context.getResources().getColor(textColor), Typeface.BOLD, start, end);
            holder.nameText.setText(style);

            String commentText = info.getName();

            // Rows without a name hide the comment line entirely. Since rows are recycled, the
            // visible branch must restore visibility.
            if (TextUtils.isEmpty(commentText)) {
                holder.commentText.setVisibility(View.GONE);
            } else {
                holder.commentText.setVisibility(View.VISIBLE);
                holder.commentText.setText(commentText);
            }

            // The 1000L factor forces long arithmetic before the value is handed to formatTime.
            holder.dateText.setText(DensityUtil.formatTime(info.getDateline() * 1000L, context));

            // A photo URL is loaded with the person drawable as placeholder and error image and is
            // cropped round. Without a photo, the plain person drawable is loaded untransformed.
            if (!TextUtils.isEmpty(info.getMemberPhoto())) {
                Picasso.with(context).load(info.getMemberPhoto()).placeholder(R.drawable.person).error(R.drawable.person).transform(new CircleBitmapTransformer(context)).into(holder.avatarView);
            } else {
                Picasso.with(context).load(R.drawable.person).into(holder.avatarView);
            }
        }
        return convertView;
    }
}
