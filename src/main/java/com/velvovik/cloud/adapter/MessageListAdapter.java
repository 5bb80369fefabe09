/*
 * Binds MessageData items to message rows showing sender, library name, time, text and an optional
 * attached file or folder. getView stores the row position as a tag on the row layout, the action
 * icon and the file view. Taps on any of them reach onClick, which reads that tag and hands the
 * adapter, position and view to the OnMessageActionListener. Row taps arrive through
 * MessageItemClickListener as the action icon. Unread messages are drawn bold, and markRead
 * updates one message and refreshes the list.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.velvovik.library.data.ChatMetaData;
import com.velvovik.library.data.MessageData;
import com.velvovik.library.popup.CircleBitmapTransformer;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.StringUtils;
import com.velvovik.yunku.cywp.R;

import java.util.ArrayList;

public class MessageListAdapter extends BaseAdapter implements View.OnClickListener{

    private ArrayList<MessageData> messages;
    private Context context;
    private LayoutInflater inflater;

    /**
     * May be null, in which case taps are ignored.
     */
    private OnMessageActionListener actionListener;

    public MessageListAdapter(Context c, ArrayList<MessageData> messages, OnMessageActionListener actionListener) {
        this.inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.messages = messages;
        this.context = c;
        this.actionListener = actionListener;
    }

    public ArrayList<MessageData> getMessages() {
        return messages;
    }

    /**
     * Each message must have a non-null id, since equals is called on it. Every match gets stat 1
     * and an empty option list; for messages whose sort is not 0, that makes getView hide the
     * action icon. The list refreshes even when nothing matched.
     */
    public void markRead(String messageId){
        if(messages!=null){
            for(MessageData m:messages){
                if(m.getId().equals(messageId)){
                    m.setStat(1);
                    m.setOptDataList(new ArrayList<>());
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Appends without notifying, and does nothing while no list is held. The argument must be
     * non-null for addAll.
     */
    public void addMessages(ArrayList<MessageData> messages) {
        if(this.messages!=null){
            this.messages.addAll(messages);
        }
    }

    public void setMessages(ArrayList<MessageData> messages) {
        // A null argument keeps the current list, and the list is not refreshed here.
        if(messages!=null){
            this.messages = messages;
        }
    }

    @Override
    public int getCount() {
        return messages != null ? messages.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return messages != null ? messages.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder viewHolder;
        // Listeners are attached only when a row is first inflated. They read the position tag at
        // tap time, so they stay correct after the row is recycled.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.message_item, null);
            viewHolder = new MessageViewHolder();
            viewHolder.contentText = (TextView) convertView.findViewById(R.id.message_item_name_tv);
            viewHolder.dateText = (TextView) convertView.findViewById(R.id.message_dateline_tv);
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.message_person_pic);
            viewHolder.fileIcon = (ImageView) convertView.findViewById(R.id.message_item_file_img_iv);
            viewHolder.fileNameText = (TextView) convertView.findViewById(R.id.message_item_file_name_tv);
            viewHolder.fileView = convertView.findViewById(R.id.message_item_file_view_ll);
            viewHolder.memberNameText = (TextView) convertView.findViewById(R.id.message_at_member_tv);
            viewHolder.libraryNameText = (TextView) convertView.findViewById(R.id.message_library_name);
            viewHolder.fileSizeText = (TextView) convertView.findViewById(R.id.message_item_file_size_tv);
            viewHolder.actionIcon = (ImageView) convertView.findViewById(R.id.message_action_iv);
            viewHolder.messageLayout = convertView.findViewById(R.id.message_ll);
            viewHolder.messageLayout.setOnClickListener(new MessageItemClickListener(this, viewHolder));
            viewHolder.actionIcon.setOnClickListener(this);
            viewHolder.fileView.setOnClickListener(this);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MessageViewHolder) convertView.getTag();
        }
        MessageData messageData = messages.get(position);
        // The dateline is multiplied by 1000L in long arithmetic, so 2,000,000,000 becomes
        // 2,000,000,000,000 without int overflow.
        viewHolder.dateText.setText(DensityUtil.formatTime(messageData.getDateline() * 1000L, context));
        // Tags are rewritten on every bind because a recycled row may previously have shown
        // another position.
        viewHolder.messageLayout.setTag(position);
        viewHolder.actionIcon.setTag(position);
        // 存放position 便于点击用件获取源数据
        viewHolder.fileView.setTag(position);
        viewHolder.memberNameText.setText(messageData.getMemberName());
        viewHolder.libraryNameText.setText(messageData.getOrgName());
        String content = "";
        ChatMetaData metaData = messageData.getMetaData();
        if (metaData != null) {
            content = metaData.getContent();
            // The file strip appears only when the metadata carries a full path.
            if (!TextUtils.isEmpty(metaData.getFullpath())) {
                viewHolder.fileView.setVisibility(View.VISIBLE);
                // Any '/' left in the name from getFileName is removed, so "a/b" would display as
                // "ab".
                String fileName = DensityUtil.getFileName(metaData.getFullpath()).replace("/", "");
                viewHolder.fileNameText.setText(fileName);
                // A dir value of 1 marks a folder, which gets the folder icon and an empty size.
                if (metaData.getDir() == 1) {
                    viewHolder.fileIcon.setImageResource(R.drawable.ic_dir);
                    viewHolder.fileSizeText.setText("");
                } else {
                    viewHolder.fileIcon.setImageResource(StringUtils.getFileIconResId(context, fileName));
                    viewHolder.fileSizeText.setText(DensityUtil.formatFileSize(context, metaData.getFilesize()));
                }
            } else {
                viewHolder.fileView.setVisibility(View.GONE);
            }
        } else {
            viewHolder.fileView.setVisibility(View.GONE);
        }
        // Content from the metadata takes priority; when it is empty, the rendered content is
        // shown instead.
        if (!TextUtils.isEmpty(content)) {
            viewHolder.contentText.setText(content);
        } else {
            viewHolder.contentText.setText(messageData.getRenderContent());
        }
        // Sort 0 always shows the action icon and enables the row. Any other sort shows the icon
        // only when options exist and the message is not viewed, and the row stays enabled only
        // while it is unread.
        if (messageData.getSort() == 0) {
            viewHolder.actionIcon.setVisibility(View.VISIBLE);
            viewHolder.messageLayout.setEnabled(true);
        } else {
            // The option list must be non-null here; markRead sets it to an empty list.
            if (messageData.getOptDataList().size() > 0) {
                viewHolder.actionIcon.setVisibility(messageData.isView() ? View.GONE : View.VISIBLE);
            } else {
                viewHolder.actionIcon.setVisibility(View.GONE);
            }
            viewHolder.messageLayout.setEnabled(messageData.isUnread());
        }
        // All six text views are set in both branches so a recycled row never keeps the previous
        // row's weight.
        if (messageData.isUnread()) {
            viewHolder.libraryNameText.setTypeface(null, Typeface.BOLD);
            viewHolder.dateText.setTypeface(null, Typeface.BOLD);
            viewHolder.contentText.setTypeface(null, Typeface.BOLD);
            viewHolder.fileNameText.setTypeface(null, Typeface.BOLD);
            viewHolder.memberNameText.setTypeface(null, Typeface.BOLD);
            viewHolder.fileSizeText.setTypeface(null, Typeface.BOLD);
        } else {
            viewHolder.libraryNameText.setTypeface(null, Typeface.NORMAL);
            viewHolder.dateText.setTypeface(null, Typeface.NORMAL);
            viewHolder.contentText.setTypeface(null, Typeface.NORMAL);
            viewHolder.fileNameText.setTypeface(null, Typeface.NORMAL);
            viewHolder.memberNameText.setTypeface(null, Typeface.NORMAL);
            viewHolder.fileSizeText.setTypeface(null, Typeface.NORMAL);
        }
        // 加载头像
        if (!TextUtils.isEmpty(messageData.getMemberPhoto())) {
            Picasso.with(context)
                    .load(messageData.getMemberPhoto())
                    .error(R.drawable.person)
                    .placeholder(R.drawable.person)
                    .transform(new CircleBitmapTransformer(context))
                    .into(viewHolder.avatar);
        } else {
            Picasso.with(context)
                    .load(R.drawable.person)
                    .into(viewHolder.avatar);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The cast relies on every view wired to this listener having had its position tag set in
        // getView.
        if (actionListener != null) {
            actionListener.onAction(this, (Integer) v.getTag(), v);
        }
    }

}
