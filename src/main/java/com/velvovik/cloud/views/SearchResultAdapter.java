/*
 * Builds one row view for search results of several kinds: files, chat messages, members, section
 * headers and footers. The constructor loads the member map for vid. For searchType 0 it also
 * loads member type labels; for other values it loads a role id to name map. getView later reads
 * whichever of the two matches the same searchType. Each getView call inflates a fresh row, gives
 * its children position-specific ids, fills them from the item and tags the row with it.
 */
package com.velvovik.cloud.views;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.velvovik.cloud.GKApplication;
import com.velvovik.library.data.KeyedName;
import com.velvovik.library.data.PermissionSet;
import com.velvovik.library.data.FileInfo;
import com.velvovik.library.data.Member;
import com.velvovik.library.data.TaskData;
import com.velvovik.library.common.ThumbnailLoader;
import com.velvovik.library.net.MemberStore;
import com.velvovik.library.net.CompareStore;
import com.velvovik.library.popup.CircleBitmapTransformer;
import com.velvovik.library.util.FileNameUtil;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.yunku.cywp.R;

import java.util.HashMap;

public class SearchResultAdapter
{
    private String keyword;
    private int searchType;
    /**
     * Maps role ids to names; set only when searchType is not 0.
     */
    private SparseArray<String> nameById;
    private HashMap<KeyedName, Member> memberMap;
    /**
     * Holds labels indexed by member type; set only when searchType is 0.
     */
    private String[] memberTypeNames;

    public SearchResultAdapter(int vid, String keyword, int searchType)
    {
        this.keyword = keyword;
        this.searchType = searchType;
        memberMap = MemberStore.getInstance().getMemberMap(vid);
        if(this.searchType == 0)
        {
            memberTypeNames = GKApplication.getInstance().getResources().getStringArray(R.array.member_type_array_items);
        }
        else
        {
            nameById = CompareStore.getOrgRoleMap(searchType);
        }
    }


    /**
     * type picks the row kind: 0 file, 1 chat, 2 member, 3 header, 4 footer; any other value
     * returns null. o must be of the class that the chosen case casts to. No view is recycled, and
     * inflating with a null parent drops the root layout params of each layout.
     */
    public View getView(Context context, int type, int position, Object o, ThumbnailLoader imageLoader)
    {
        View view = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (type)
        {
            case 0:
                FileInfo file = (FileInfo) o;
                view = inflater.inflate(R.layout.search_file_item, null);

                ImageView iconPicImageView = (ImageView) view.findViewById(R.id.file_item_pic);
                // Each child is found by its layout id and then renamed to name_position;
                // getIdentifier returns 0 when no such resource exists. A child must be looked up
                // before its own id is replaced.
                iconPicImageView.setId(context.getResources().getIdentifier("file_item_pic_" + position, "id", context.getPackageName()));
                TextView fileNameTextView = (TextView) view.findViewById(R.id.file_item_name);
                fileNameTextView.setId(context.getResources().getIdentifier("file_item_name_" + position, "id", context.getPackageName()));
                TextView lastMemberNameTextView = (TextView) view.findViewById(R.id.file_item_lastmembername);
                lastMemberNameTextView.setId(context.getResources().getIdentifier("file_item_lastmembername_" + position, "id", context.getPackageName()));
                TextView fileSizeTextView = (TextView) view.findViewById(R.id.file_item_size);
                fileSizeTextView.setId(context.getResources().getIdentifier("file_item_size_" + position, "id", context.getPackageName()));
                TextView datelineTextView = (TextView) view.findViewById(R.id.file_item_dateline);
                datelineTextView.setId(context.getResources().getIdentifier("file_item_dateline_" + position, "id", context.getPackageName()));

                // getDir 1 marks a folder, and folders show no size.
                if (file.getDir() == 1)
                {
                    PermissionSet permissionSet = file.getPermissionSet();
                    // A permission set of type private gets the collection folder icon.
                    if(permissionSet != null && permissionSet.getType().equals("private"))
                    {
                        iconPicImageView.setImageResource(R.drawable.ic_collection_folder);
                    }
                    else
                    {
                        iconPicImageView.setImageResource(R.drawable.ic_dir);
                    }
                    fileSizeTextView.setText("");
                }
                else
                {
                    // The file type icon is set as the base image before any thumbnail request.
                    iconPicImageView.setImageResource(file.getIconResource(context));

                    if (FileNameUtil.hasThumbnail(file.getFileName()))
                    {
                        // The tag records the format before the loader is called: 2 for ai, 1 for
                        // psd and 0 for any other format.
                        if(FileNameUtil.getExtension(file.getFileName()).equals("ai"))
                        {
                            iconPicImageView.setTag(2);
                        }
                        else if(FileNameUtil.getExtension(file.getFileName()).equals("psd"))
                        {
                            iconPicImageView.setTag(1);
                        }
                        else
                        {
                            iconPicImageView.setTag(0);
                        }

                        imageLoader.loadThumbnail(file.getThumbnail(), iconPicImageView, false);
                    }
                    fileSizeTextView.setText(DensityUtil.formatSize(context, file.getFileSize()) + ",");
                }

                lastMemberNameTextView.setText(file.getLastMemberName());
                // dateline is multiplied by 1000L so the product is a long; as an int, any value
                // above 2,147,483 would overflow.
                datelineTextView.setText(DensityUtil.formatDate(file.getDateline() * 1000L, "yyyy-MM-dd HH:mm", context));
                fileNameTextView.setText(file.getFileName());
                break;
            case 1:
                view = inflater.inflate(R.layout.search_chat_item, null);
                TextView contentTextView = (TextView) view.findViewById(R.id.search_chat_content);
                contentTextView.setId(context.getResources().getIdentifier("search_chat_content_" + position, "id", context.getPackageName()));
                TextView chatDateline = (TextView) view.findViewById(R.id.search_chat_dateline);
                chatDateline.setId(context.getResources().getIdentifier("search_chat_dateline_" + position, "id", context.getPackageName()));
                TaskData task = (TaskData) o;
                String userName = task.getSender();
                // The sender defaults to empty so the name-prefix length below is never read from
                // null.
                if (userName == null)
                {
                    userName = "";
                }
                // A member found under the sender key and name replaces the raw sender with its
                // member name.
                KeyedName memberKey = new KeyedName(task.getSenderKey(), task.getSender());
                Member member = memberMap.get(memberKey);
                if (member != null)
                {
                    userName = member.getMemberName();
                }
                String textContent = userName + " " + task.getContent();
                // buildHighlightedText gets the gray color and userName.length() as its end, which
                // covers the sender prefix before the space.
                SpannableStringBuilder content = DensityUtil.buildHighlightedText(textContent,
                        context.getResources().getColor(R.color.gray), 0, 0, userName.length());
                ForegroundColorSpan blue = new ForegroundColorSpan(context.getResources().getColor(R.color.color_blue));
                // Matching ignores case and also covers the sender name, not just the content.
                int start = (textContent.toLowerCase()).indexOf(keyword.toLowerCase());
                // The length check stops an empty keyword from looping forever, because indexOf of
                // an empty string keeps returning the same start. Each search resumes at end, so
                // matches never overlap. For text "ann report report" and keyword "rep", spans
                // cover 4 to 7 and 11 to 14, and then indexOf returns -1.
                while (start >= 0 && keyword.length() > 0)
                {
                    int end = keyword.length() + start;
                    // CharacterStyle.wrap makes a new span object for each match; setting the same
                    // span object again would move it rather than add a second one.
                    content.setSpan(CharacterStyle.wrap(blue), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    start = (textContent.toLowerCase()).indexOf(keyword.toLowerCase(), end);
                }
                contentTextView.setText(content);
                chatDateline.setText(DensityUtil.formatTime(task.getTime() / 1000));
                break;
            case 2:
                Member groupMember = (Member) o;
                view = inflater.inflate(R.layout.search_member_item, null);
                ImageView memberAvatar = (ImageView) view.findViewById(R.id.member_avatar);
                memberAvatar.setId(context.getResources().getIdentifier("member_avatar_" + position, "id", context.getPackageName()));
                TextView memberNameTextView = (TextView) view.findViewById(R.id.member_name);
                memberNameTextView.setId(context.getResources().getIdentifier("member_name_" + position, "id", context.getPackageName()));
                // Members with an avatar URL get a circle-cropped image with the person drawable
                // as placeholder and error image; other members get the plain person drawable with
                // no circle transform.
                if (!TextUtils.isEmpty(groupMember.getAvatar()))
                {
                    Picasso.with(context).load(groupMember.getAvatar())
                            .error(R.drawable.person)
                            .placeholder(R.drawable.person)
                            .transform(new CircleBitmapTransformer(context))
                            .into(memberAvatar);
                }
                else
                {
                    Picasso.with(context).load(R.drawable.person).into(memberAvatar);
                }
                memberNameTextView.setText(groupMember.getMemberName());

                TextView memberDescription = (TextView) view.findViewById(R.id.member_description);
                memberDescription.setId(context.getResources().getIdentifier("member_description_" + position, "id", context.getPackageName()));
                if(this.searchType == 0)
                {
                    int memberType = groupMember.getType();
                    // Type -1 means no label; any other type indexes memberTypeNames directly and
                    // must be in range.
                    memberDescription.setText(memberType == -1 ? "" : memberTypeNames[memberType]);
                }
                else
                {
                    // Each role id string is parsed as an int and looked up, and ids with no name
                    // are skipped. For ids 3, 7 and 9, where only 7 has no name, the text becomes
                    // name3,name9. A non-numeric id throws NumberFormatException.
                    String[] roleIds = groupMember.getRoleIds();
                    String roles = "";
                    for (int i = 0; i < roleIds.length; i++)
                    {
                        String name = nameById.get(Integer.parseInt(roleIds[i]));
                        if (!TextUtils.isEmpty(name))
                        {
                            // A comma is added only once roles already holds a name, so the text
                            // never starts with a comma.
                            roles += (roles.isEmpty() ? "" : ",") + name;
                        }
                    }
                    memberDescription.setText(roles);
                }
                break;
            case 3:
                view = inflater.inflate(R.layout.search_header, null);
                TextView typeTextView = (TextView) view.findViewById(R.id.search_header_type_name);
                // Header and footer text is whatever o.toString() returns.
                typeTextView.setText(o.toString());
                typeTextView.setId(context.getResources().getIdentifier("search_header_type_name_" + position, "id", context.getPackageName()));
                break;
            case 4:
                view = inflater.inflate(R.layout.search_footer, null);
                TextView showMoreActionTextView = (TextView) view.findViewById(R.id.search_footer_more_action);
                showMoreActionTextView.setText(o.toString());
                showMoreActionTextView.setId(context.getResources().getIdentifier("search_footer_more_action_" + position, "id", context.getPackageName()));
                break;
        }
        // Tagging the row with its item lets code that holds the row read the item back; unknown
        // types skip this.
        if (view != null)
        {
            view.setTag(o);
        }

        return view;
    }

    /**
     * Only rows built after this call use the new keyword, and it must not be null because getView
     * lowercases it.
     */
    public void setKeyword(String keyword)
    {
        this.keyword = keyword;
    }
}
