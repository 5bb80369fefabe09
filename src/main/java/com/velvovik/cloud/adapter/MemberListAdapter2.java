/*
 * Binds a list of Member objects to list rows and reuses inflated rows through MemberViewHolder2.
 * The entId chosen at construction decides how each row's description is built. With entId 0 it
 * indexes a string array resource by member type; otherwise it joins role names looked up from
 * CompareStore's role map. selectionMode chooses the trailing widgets, and avatars load through
 * Picasso with a circle transform.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.velvovik.library.data.Member;
import com.velvovik.library.popup.CircleBitmapTransformer;
import com.velvovik.library.net.CompareStore;
import com.velvovik.yunku.cywp.R;

import java.util.ArrayList;

public class MemberListAdapter2 extends BaseAdapter {

    private ArrayList<Member> members;
    private Context context;
    private int entId;
    private LayoutInflater inflater;
    /**
     * 0 shows the enter icon or the invited flag, 1 shows a checkbox, and 2 hides all trailing
     * widgets.
     */
    private int selectionMode;
    /**
     * Maps a role id to its role name; it is loaded only when entId is non-zero.
     */
    private SparseArray<String> memberNameMap;
    /**
     * Labels indexed by member type; they are loaded only when entId is 0.
     */
    private String[] memberTypeNames;

    public MemberListAdapter2(Context context, ArrayList<Member> members, int selectionMode, int entId) {
        this.inflater = LayoutInflater.from(context);
        this.members = members;
        this.context = context;
        this.entId = entId;
        // Only one of the two lookups is loaded, so getView must branch on entId the same way to
        // avoid reading a null field.
        if (this.entId==0){
            memberTypeNames = context.getResources().getStringArray(R.array.member_type_array_items);
        }else {
            memberNameMap = CompareStore.getOrgRoleMap(entId);
        }
        this.selectionMode = selectionMode;
    }

    public ArrayList<Member> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<Member> members) {
        // Swaps the list reference without notifying, so callers must call notifyDataSetChanged to
        // redraw.
        this.members = members;
    }

    @Override
    public int getCount() {
        return members == null ? 0 : members.size();
    }

    @Override
    public Object getItem(int position) {
        return members == null ? null : members.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberViewHolder2 viewHolder;
        // A new row is inflated once and its views are cached in the tag. Recycled rows reuse that
        // holder, so every field below must be reset on each bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.member_item, null);
            viewHolder = new MemberViewHolder2();
            viewHolder.description = (TextView) convertView.findViewById(R.id.member_description);
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.member_avatar);
            viewHolder.name = (TextView) convertView.findViewById(R.id.member_name);
            viewHolder.checkIcon = (ImageView) convertView.findViewById(R.id.member_check);
            viewHolder.enterIcon = (ImageView) convertView.findViewById(R.id.member_enter_img);
            viewHolder.invitedFlag = (TextView) convertView.findViewById(R.id.member_invited_flag);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MemberViewHolder2) convertView.getTag();
        }

        Member member = members.get(position);
        viewHolder.name.setText(member.getMemberName());
        if (entId == 0) {
            int type = member.getType();
            // A type of -1 gives an empty label. Any other type indexes memberTypeNames directly
            // and must lie within the array.
            String description = type == -1 ? "" : memberTypeNames[type];
            viewHolder.description.setText(description);
        } else {
            String[] ids = member.getRoleIds();
            String description = "";
            // Each id must parse as an integer. If ids are {"3","7","9"}, 3 maps to "A", 7 has no
            // name and 9 maps to "B", the result is "A,B": missing names are skipped and a comma
            // is added only after the first name.
            for (int i = 0; i < ids.length; i++) {
                String name = memberNameMap.get(Integer.parseInt(ids[i]));
                description += TextUtils.isEmpty(name) ? "" : (description.isEmpty() ? "" : ",") + name;
            }
            viewHolder.description.setText(description);
        }
        // Set on every bind so a recycled row never keeps a hidden description.
        viewHolder.description.setVisibility(View.VISIBLE);

        // In mode 0, invited members show the invited flag in place of the enter icon.
        if (selectionMode == 0) {
            viewHolder.enterIcon.setVisibility(member.isInvite() ? View.GONE : View.VISIBLE);
            viewHolder.invitedFlag.setVisibility(member.isInvite() ? View.VISIBLE : View.GONE);
        } else if (selectionMode == 1 || selectionMode == 2) {
            viewHolder.enterIcon.setVisibility(View.GONE);
            viewHolder.invitedFlag.setVisibility(View.GONE);
        }
        viewHolder.checkIcon.setVisibility(selectionMode == 1
                ? View.VISIBLE : View.GONE);
        // The checkbox image tracks the selection on every bind, but it is visible only in mode 1.
        viewHolder.checkIcon.setImageResource(member.isSelected() ? R.drawable.checkbox_checked : R.drawable.checkbox_normal);
        if (!TextUtils.isEmpty(member.getAvatar())) {
            Picasso.with(context)
                    .load(member.getAvatar())
                    .error(R.drawable.person)
                    .placeholder(R.drawable.person)
                    .transform(new CircleBitmapTransformer(context))
                    .into(viewHolder.avatar);
        } else {
            // An empty avatar still goes through Picasso, so the default image replaces any
            // earlier request bound to this reused ImageView.
            Picasso.with(context)
                    .load(R.drawable.person)
                    .into(viewHolder.avatar);
        }
        return convertView;
    }
}
