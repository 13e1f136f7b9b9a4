/*
 * Renders a group-card row showing the member count, the group name and the group avatar. bindView
 * stores the three child views in fields, extracts GroupCardData from the message and calls
 * bindGroup. bindGroup formats the strings and loads the avatar with Glide. The count line is
 * hidden for cards without a positive member count.
 */
package com.welretra.radella.im.chatrow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.im.message.extension.model.GroupCardData;

import com.hyphenate.chat.EMMessage;
import com.sytavik.welretra.lib.GlideHelper;
import com.welretra.radella.im.ImHelper;
import com.welretra.radella.im.ImResources;
import com.welretra.radella.im.message.ImMessageHelper;

/*** 群名片*/
public class GroupCardRow implements ChatRowProvider {


    private Context context;
    /**
     * The count text uses the layout's tv_id view.
     */
    private TextView countView;
    private TextView nameView;
    private ImageView avatarView;

    public GroupCardRow(Context context) {
        this.context = context;
    }

    @Override
    public View createView(EMMessage.Direct direct) {
        if (direct == EMMessage.Direct.RECEIVE) {
            return LayoutInflater.from(context).inflate(ImResources.LayoutResources.im_new_chat_row_received_group, null);
        } else {
            return LayoutInflater.from(context).inflate(ImResources.LayoutResources.im_new_chat_row_send_group, null);
        }
    }

    @Override
    public void bindView(EMMessage message, View view) {
        countView = view.findViewById(ImResources.IdResources.tv_id);
        nameView = view.findViewById(ImResources.IdResources.tv_chatcontent);
        avatarView = view.findViewById(ImResources.IdResources.image);
        GroupCardData data = ImMessageHelper.getGroupCard(message);
        bindGroup(data);
    }

    public void bindGroup(GroupCardData data) {
        if (data == null) {
            return;
        }
        // A memberCount of 8 fills the people-number string with "8" and makes the line visible,
        // while 0 or a negative value hides it. Both branches set visibility, so a line hidden by
        // an earlier bind is shown again when a later card has members.
        if (data.memberCount > 0) {
            countView.setText(countView.getContext().getString(ImResources.StringResources.im_groupcard_people_num, String.valueOf(data.memberCount)));
            countView.setVisibility(View.VISIBLE);
        } else {
            countView.setVisibility(View.GONE);
        }

        nameView.setText(nameView.getContext().getString(ImResources.StringResources.im_groupcard_nickname, data.nickname));
        // This uses the group default portrait as placeholder, not the user one used by the other
        // card rows.
        GlideHelper.getRequestManager(avatarView.getContext())
                .load(ImHelper.resolveUrl(data.avatarUrl))
                .placeholder(ImResources.Drawables.im_group_default_portrait)
                .into(avatarView);

    }

    @Override
    public void onDetached(EMMessage message) {

    }
}
