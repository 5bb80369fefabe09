/*
 * Lists chat search results, each row showing the sender's resolved name and the message text with
 * every case-insensitive match of the keyword colored blue, plus a date. Names come from the
 * organization's member map, looked up by member id and raw name, and fall back to the raw name.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvovik.library.data.KeyedName;
import com.velvovik.library.data.Member;
import com.velvovik.library.data.TaskData;
import com.velvovik.library.net.MemberStore;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.yunku.cywp.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchChatAdapter extends BaseAdapter {
    private ArrayList<TaskData> items;
    private HashMap<KeyedName, Member> memberCache;
    private Context context;
    private LayoutInflater inflater;
    private String keyword;

    public SearchChatAdapter(ArrayList<TaskData> items, Context context, int orgId, String keyword) {
        this.items = items;
        this.context = context;
        this.memberCache = MemberStore.getInstance().getMemberMap(orgId);
        this.inflater = LayoutInflater.from(context);
        this.keyword = keyword;
    }

    /**
     * Replaces the list without notifying the view; the caller must call notifyDataSetChanged.
     */
    public void setItems(ArrayList<TaskData> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (items == null) ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_chat_item, null);
            holder = new SearchViewHolder();
            holder.contentView = (TextView) convertView.findViewById(R.id.search_chat_content);
            holder.datelineView = (TextView) convertView.findViewById(R.id.search_chat_dateline);
            convertView.setTag(holder);
        } else {
            holder = (SearchViewHolder) convertView.getTag();
        }

        TaskData message = items.get(position);
        String sender = message.getName();
        Member member = memberCache.get(new KeyedName(message.getMemberId(), message.getName()));
        if (member != null) {
            sender = member.getMemberName();
        }

        // The sender name leads the text, so keyword matches can fall in the name as well as the
        // message.
        String content = sender + " " + message.getContent();

        SpannableStringBuilder builder = DensityUtil.buildColoredText(content, context.getResources()
                .getColor(R.color.gray), 0, 0, sender.length());

        // highlight every occurrence of the keyword, ignoring case
        int blueColor = context.getResources().getColor(R.color.color_blue);
        String lowerContent = content.toLowerCase();
        String lowerKeyword = keyword.toLowerCase();
        int keywordIndex = lowerContent.indexOf(lowerKeyword);
        // Without the empty check, indexOf with an empty keyword would keep returning endIndex and
        // never end. For content "Ann Meeting at NOON" and keyword "noon", the single match spans
        // 15 to 19, and the next search from 19 finds nothing.
        while (keywordIndex >= 0 && !lowerKeyword.isEmpty()) {
            int endIndex = keywordIndex + keyword.length();
            builder.setSpan(new ForegroundColorSpan(blueColor), keywordIndex, endIndex,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // The search resumes after the previous match, so matches never overlap; in "aaa", the
            // keyword "aa" colors only the first two letters.
            keywordIndex = lowerContent.indexOf(lowerKeyword, endIndex);
        }

        holder.contentView.setText(builder);
        // Datelines are in milliseconds here, and formatDate receives seconds.
        holder.datelineView.setText(DensityUtil.formatDate(message.getDateline() / 1000));

        return convertView;
    }
}
