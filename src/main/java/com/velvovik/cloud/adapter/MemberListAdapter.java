/*
 * BaseAdapter that shows Member rows, each with the member's name and an avatar loaded by Picasso.
 * Rows are recycled through a MemberViewHolder kept in the view tag. clear drops the list, so the
 * adapter then reports zero rows.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovik.library.data.Member;
import com.velvovik.library.popup.CircleBitmapTransformer;
import com.velvovik.yunku.cywp.R;

import java.util.ArrayList;

public class MemberListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<Member> members;
    private Context context;

    public MemberListAdapter(Context context, ArrayList<Member> members) {
        inflater = LayoutInflater.from(context);
        this.members = members;
        this.context = context;
    }

    public void clear() {
        // The null check changes nothing, because the list ends up null either way before the
        // views refresh.
        if (members != null) {
            members = null;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return members == null ? 0 : members.size();
    }

    @Override
    public Object getItem(int i) {
        return members == null ? null : members.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        MemberViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.find_member_item, null);
            holder = new MemberViewHolder();
            holder.avatarView = (ImageView) view.findViewById(R.id.member_avatar);
            holder.nameText = (TextView) view.findViewById(R.id.member_name);
            view.setTag(holder);
        } else {
            holder = (MemberViewHolder) view.getTag();
        }

        Member member = members.get(i);
        holder.nameText.setText(member.getMemberName());
        // A non-empty avatar URL loads with the person drawable as placeholder and error image and
        // passes through CircleBitmapTransformer. A missing avatar shows the untransformed person
        // drawable.
        if (!TextUtils.isEmpty(member.getAvatar())) {
            // Picasso cancels an earlier request for the same ImageView when it loads into it
            // again, so an older avatar does not land on a reused row.
            com.squareup.picasso.Picasso.with(context).load(member.getAvatar()).error(R.drawable.person).placeholder(R.drawable.person).transform(new CircleBitmapTransformer(context)).into(holder.avatarView);
        } else {
            com.squareup.picasso.Picasso.with(context).load(R.drawable.person).into(holder.avatarView);
        }
        return view;
    }
}
