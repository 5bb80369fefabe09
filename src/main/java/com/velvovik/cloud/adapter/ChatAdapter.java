/*
 * Binds a list of chat messages to chat rows. Each row shows the sender's avatar and name, the
 * text with clickable links, an optional file attachment, send progress or failure, and a date
 * line. Sender names and avatar ids come from the organization's member map, keyed by member id
 * together with name. The current user's messages are placed on the right with avatar and name
 * hidden, and other messages on the left. Taps, long presses, avatar and resend clicks go to small
 * listener classes that hold this adapter and read its items, context, org id and callbacks.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.velvovik.library.AppConfig;
import com.velvovik.library.data.ChatMetaData;
import com.velvovik.library.data.KeyedName;
import com.velvovik.library.data.Member;
import com.velvovik.library.data.TaskData;
import com.velvovik.library.popup.CircleBitmapTransformer;
import com.velvovik.library.net.MemberStore;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.FileNameUtil;
import com.velvovik.library.util.StringUtils;
import com.velvovik.yunku.cywp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChatAdapter extends BaseAdapter {

    // Set after a long click so that the link click that follows it is ignored
    static boolean suppressClick;

    /**
     * Compared with each message's member id to decide whether the current user sent it.
     */
    private int userId;
    /**
     * Organization whose member map resolves names; it is also part of avatar URLs and is passed
     * on to the member detail screen.
     */
    int orgId;
    private LayoutInflater inflater;
    Context context;
    /**
     * Backing list, changed in place by addOrUpdateMessage and prependMessages; positions stored
     * in view tags index into it.
     */
    ArrayList<TaskData> items;
    ChatActionListener actionListener;
    TextInsertListener textInsertListener;
    private int maxContentWidth;
    private int minFileNameWidth;
    private int maxFileNameWidth;

    /**
     * Member map for orgId, keyed by member id plus raw name; refreshMembers merges newer entries
     * into it while holding its lock.
     */
    private final HashMap<KeyedName, Member> memberCache;

    public ChatAdapter(Context context, ArrayList<TaskData> items, int userId, int orgId,
                       ChatActionListener actionListener, TextInsertListener listener) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.userId = userId;
        // Text bubbles are capped at 65% of the screen width, so a 1080 px screen gives 702 px.
        // File names get that value minus 74 dp as their minimum width and 4 dp more than that as
        // their maximum.
        maxContentWidth = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.65);
        minFileNameWidth = maxContentWidth - DensityUtil.dipToPx(context, 74.0F);
        maxFileNameWidth = minFileNameWidth + DensityUtil.dipToPx(context, 4.0F);
        memberCache = MemberStore.getInstance().getMemberMap(orgId);
        this.orgId = orgId;
        this.actionListener = actionListener;
        this.textInsertListener = listener;
    }

    /**
     * Replaces each URLSpan in the view's current text with a LinkSpan over the same range, so
     * link taps go through LinkSpan. Text that is not a SpannableString is left alone. It must run
     * after setText because it edits the text the view already holds.
     */
    private void applyLinkSpans(TextView textView) {
        CharSequence text = textView.getText();
        if (!(text instanceof SpannableString)) {
            return;
        }

        SpannableString span = (SpannableString) text;
        URLSpan[] spans = span.getSpans(0, span.length(), URLSpan.class);
        for (URLSpan oldSpan : spans) {
            int start = span.getSpanStart(oldSpan);
            int end = span.getSpanEnd(oldSpan);
            span.removeSpan(oldSpan);
            span.setSpan(new LinkSpan(oldSpan.getURL(), context), start, end, 0);
        }
    }

    /**
     * Looks the name up by member id plus raw name and falls back to the raw name when no member
     * matches.
     */
    public String getDisplayName(String raw, int memberId) {
        KeyedName key = new KeyedName(memberId, raw);
        Member member = memberCache.get(key);
        return (member != null) ? member.getMemberName() : raw;
    }

    /**
     * Copies every entry of a freshly fetched map into the existing cache. Entries with equal keys
     * are overwritten and entries missing from the new map are kept. It does not notify the view,
     * so rows show new names on their next bind.
     */
    public void refreshMembers() {
        synchronized (memberCache) {
            HashMap<KeyedName, Member> map = MemberStore.getInstance().getMemberMap(orgId);
            for (Map.Entry<KeyedName, Member> entry : map.entrySet()) {
                memberCache.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * The dateline acts as the message's identity: the first item with an equal dateline is
     * replaced, otherwise the message is appended. Nothing happens when items is null, and the
     * view is not notified, so the caller must refresh it.
     */
    public void addOrUpdateMessage(TaskData message) {
        if (items != null) {
            boolean matched = false;
            for (int i = 0, len = items.size(); i < len; ++i) {
                if (message.getDateline() == items.get(i).getDateline()) {
                    items.set(i, message);
                    matched = true;
                    break;
                }
            }
            if (!matched) {
                items.add(message);
            }
        }
    }

    /**
     * Inserts the given messages ahead of the existing ones, keeping their order, and refreshes
     * the list. Every existing position shifts by list.size(), and items must be non-null here.
     */
    public void prependMessages(ArrayList<TaskData> list) {
        items.addAll(0, list);
        notifyDataSetChanged();
    }

    /********** override methods ***********/

    @Override
    public int getCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (items != null) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever messages are prepended.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.chat_item, null);

            viewHolder = new ChatViewHolder();
            viewHolder.contentText = (TextView) convertView.findViewById(R.id.chat_text);
            viewHolder.contentText.setMaxWidth(maxContentWidth);
            viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.chat_image);
            viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.chat_progress);
            viewHolder.failIcon = (ImageView) convertView.findViewById(R.id.chat_fail);
            viewHolder.datelineView = (TextView) convertView.findViewById(R.id.chat_dateline);
            viewHolder.textContainer = (RelativeLayout) convertView.findViewById(R.id.chat_text_rl);
            viewHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.chat_content_ll);
            viewHolder.senderNameView = (TextView) convertView.findViewById(R.id.chat_sender_name);
            viewHolder.fileContainer = (RelativeLayout) convertView.findViewById(R.id.chat_file_rl);
            viewHolder.fileIconView = (ImageView) convertView.findViewById(R.id.chat_file_img);
            viewHolder.fileNameView = (TextView) convertView.findViewById(R.id.chat_file_name);
            viewHolder.fileNameView.setMinWidth(minFileNameWidth);
            viewHolder.fileNameView.setMaxWidth(maxFileNameWidth);
            viewHolder.fileSizeView = (TextView) convertView.findViewById(R.id.chat_file_filesize);

            // Listeners are attached only when a row is inflated and are shared by all rows; they
            // find their data through the tags refreshed on every bind below.
            viewHolder.contentLayout.setOnClickListener(itemClickListener);
            viewHolder.contentLayout.setLongClickable(true);
            viewHolder.contentLayout.setOnLongClickListener(itemLongClickListener);
            viewHolder.contentText.setOnLongClickListener(itemLongClickListener);
            viewHolder.avatarView.setOnClickListener(memberClickListener);
            viewHolder.avatarView.setOnLongClickListener(avatarLongClickListener);
            viewHolder.failIcon.setOnClickListener(resendClickListener);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChatViewHolder) convertView.getTag();
        }

        TaskData item = items.get(position);
        // The date flag is stored on the TaskData and recomputed here on every bind. For
        // example, messages at 10:00:00 and 10:00:59 share one date line, while 10:01:01 gets its
        // own.
        if (position == 0) {
            item.setShowDateline(true);
        } else {
            long currTime = item.getDateline();
            long prevTime = items.get(position - 1).getDateline();
            // show the date line when more than a minute passed since the previous message
            item.setShowDateline((currTime - prevTime) > 60 * 1000);
        }

        // Tags are reset on every bind, because a recycled row would otherwise still point at the
        // position of the message it showed before.
        viewHolder.contentLayout.setTag(position);
        viewHolder.contentText.setTag(position);
        String sender = item.getName();
        // When the sender is not in the cache, memberId stays 0 and the raw name is used, so the
        // avatar URL is built from 0 and that name.
        int memberId = 0;
        Member member = memberCache.get(new KeyedName(item.getMemberId(), item.getName()));
        if (member != null) {
            sender = member.getMemberName();
            memberId = member.getMemberId();
        }
        String avatarUrl = String.format(AppConfig.avatarByIdUrlFormat, memberId, orgId,
                FileNameUtil.encode(sender));
        Picasso.with(context).load(avatarUrl).error(R.drawable.person).placeholder(R.drawable.person).transform(new CircleBitmapTransformer(context)).into(viewHolder.avatarView);

        // May be null; the avatar click and long-click listeners then do nothing.
        viewHolder.avatarView.setTag(member);

        viewHolder.contentText.setText(item.getContent());
        applyLinkSpans(viewHolder.contentText);
        if (TextUtils.isEmpty(item.getContent())) {
            viewHolder.contentText.setVisibility(View.GONE);
        } else {
            viewHolder.contentText.setVisibility(View.VISIBLE);
        }
        viewHolder.senderNameView.setText(sender);
        // Progress is shown only for state 1 and the fail icon only for state 2. The
        // received-message branch below hides progress again whatever the state.
        viewHolder.progressBar.setVisibility(item.getState() == 1
                ? View.VISIBLE : View.GONE);
        viewHolder.failIcon.setVisibility(item.getState() == 2 ? View.VISIBLE : View.GONE);
        // ResendClickListener reads this position to find the message to resend.
        viewHolder.failIcon.setTag(position);

        // Any type other than "file", or a file message without metadata, hides the attachment
        // block.
        if (item.getType().equals("file")) {
            ChatMetaData metaData = item.getMetaData();
            if (metaData != null) {
                viewHolder.fileContainer.setVisibility(View.VISIBLE);
                // Slash characters in the extracted name are removed before it is shown and
                // checked with StringUtils.isImage.
                String filename = DensityUtil.getFileName(metaData.getFullpath())
                        .replace("/", "");
                // Cancels any Picasso load still pending for this recycled icon view, so it cannot
                // later overwrite the icon set below, such as the folder icon.
                Picasso.with(context).cancelRequest(viewHolder.fileIconView);
                // A dir value of 1 gets the folder icon and an empty size; any other value is
                // treated as a file with a thumbnail or type icon and a formatted size.
                if (metaData.getDir() == 1) {
                    viewHolder.fileIconView.setImageResource(R.drawable.ic_dir);
                    viewHolder.fileSizeView.setText("");
                } else {
                    if (StringUtils.isImage(filename)) {
                        String thumbPath = metaData.getThumbSmall();
                        // Images without a small thumbnail path show the generic image icon.
                        if (TextUtils.isEmpty(thumbPath)) {
                            Picasso.with(context).load(R.drawable.ic_img).into(viewHolder.fileIconView);
                        } else {
                            Picasso.with(context).load(thumbPath).error(R.drawable.ic_img)
                                    .placeholder(R.drawable.ic_img).into(viewHolder.fileIconView);
                        }
                    } else {
                        viewHolder.fileIconView.setImageResource(StringUtils.getFileIconId(context, filename));
                    }
                    viewHolder.fileSizeView.setText(DensityUtil.formatFileSize(context, metaData.getFilesize()));
                }
                viewHolder.fileNameView.setText(filename);
            } else {
                viewHolder.fileContainer.setVisibility(View.GONE);
            }
        } else {
            viewHolder.fileContainer.setVisibility(View.GONE);
        }

        // A member id of 0 never counts as the current user's, even when userId is 0.
        if (item.getMemberId() != 0 && item.getMemberId() == userId) {
            // Align views for a message sent by the current user
            RelativeLayout.LayoutParams avatarLayout
                    = (RelativeLayout.LayoutParams) viewHolder.avatarView.getLayoutParams();
            // Each branch clears the rule the other branch sets before adding its own, because a
            // recycled row may have been laid out for the opposite side the last time it was
            // bound.
            avatarLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            avatarLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            viewHolder.avatarView.setLayoutParams(avatarLayout);
            viewHolder.avatarView.setVisibility(View.GONE);

            RelativeLayout.LayoutParams textLayout
                    = (RelativeLayout.LayoutParams) viewHolder.textContainer.getLayoutParams();
            textLayout.addRule(RelativeLayout.RIGHT_OF, 0);
            textLayout.addRule(RelativeLayout.LEFT_OF, R.id.chat_image);
            viewHolder.textContainer.setLayoutParams(textLayout);

            viewHolder.contentLayout.setBackgroundResource(R.drawable.chatto_content_selector);
            viewHolder.senderNameView.setGravity(Gravity.RIGHT);
            viewHolder.senderNameView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams senderLayout
                    = (RelativeLayout.LayoutParams) viewHolder.senderNameView.getLayoutParams();
            senderLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            senderLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            RelativeLayout.LayoutParams contentLayout
                    = (RelativeLayout.LayoutParams) viewHolder.contentLayout.getLayoutParams();
            contentLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            contentLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            contentLayout.setMargins(0, 0,
                    context.getResources().getDimensionPixelSize(R.dimen.chat_content_margin_right), 0);
        } else {
            // Messages from others never show progress, which overrides the state check above.
            viewHolder.progressBar.setVisibility(View.GONE);
            // Align views for a message received from others
            RelativeLayout.LayoutParams avatarLayout
                    = (RelativeLayout.LayoutParams) viewHolder.avatarView.getLayoutParams();
            avatarLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            avatarLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            viewHolder.avatarView.setLayoutParams(avatarLayout);
            viewHolder.avatarView.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams textLayout
                    = (RelativeLayout.LayoutParams) viewHolder.textContainer.getLayoutParams();
            textLayout.addRule(RelativeLayout.LEFT_OF, 0);
            textLayout.addRule(RelativeLayout.RIGHT_OF, R.id.chat_image);
            viewHolder.textContainer.setLayoutParams(textLayout);

            viewHolder.contentLayout.setBackgroundResource(R.drawable.chatfrom_content_selector);
            viewHolder.senderNameView.setGravity(Gravity.LEFT);
            viewHolder.senderNameView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams senderLayout
                    = (RelativeLayout.LayoutParams) viewHolder.senderNameView.getLayoutParams();
            senderLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            senderLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            RelativeLayout.LayoutParams contentLayout
                    = (RelativeLayout.LayoutParams) viewHolder.contentLayout.getLayoutParams();
            contentLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            contentLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }

        // Uses the flag computed at the top of this bind.
        if (item.isShowDateline()) {
            viewHolder.datelineView.setVisibility(View.VISIBLE);
            viewHolder.datelineView.setText(DensityUtil.formatDateline(item.getDateline(), context));
        } else {
            viewHolder.datelineView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Created with the adapter and shared by every row; each listener keeps this adapter to reach
     * its items, context and callbacks.
     */
    public View.OnClickListener itemClickListener = new ItemClickListener(this);

    public View.OnClickListener resendClickListener = new ResendClickListener(this);

    private View.OnClickListener memberClickListener = new MemberClickListener(this);

    private View.OnLongClickListener avatarLongClickListener = new AvatarLongClickListener(this);

    private View.OnLongClickListener itemLongClickListener = new ItemLongClickListener(this);
}
