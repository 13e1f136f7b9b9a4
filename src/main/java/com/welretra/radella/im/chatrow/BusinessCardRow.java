/*
 * Renders a business-card chat row that shows a user's id, nickname and avatar, with the layout
 * chosen by message direction. bindView finds the three child views and stores them in fields. It
 * then extracts the card data from the message through ImMessageHelper and hands it to bindCard,
 * which fills those fields. bindCard depends on the fields, so it must run after bindView has set
 * them for the same view.
 */
package com.welretra.radella.im.chatrow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.im.message.extension.model.BusinessCardData;

import com.hyphenate.chat.EMMessage;
import com.sytavik.welretra.lib.GlideHelper;
import com.welretra.radella.im.ImHelper;
import com.welretra.radella.im.ImResources;
import com.welretra.radella.im.message.ImMessageHelper;

/*** 名片*/
public class BusinessCardRow implements ChatRowProvider {


    private Context context;
    /**
     * These are overwritten on every bind, so they refer only to the most recently bound view.
     */
    private TextView idView;
    private TextView contentView;
    private ImageView avatarView;

    public BusinessCardRow(Context context) {
        this.context = context;
    }

    @Override
    public View createView(EMMessage.Direct direct) {
        if (direct == EMMessage.Direct.RECEIVE) {
            return LayoutInflater.from(context).inflate(ImResources.LayoutResources.im_new_chat_row_received_businesscard, null);
        } else {
            return LayoutInflater.from(context).inflate(ImResources.LayoutResources.im_new_chat_row_send_businesscard, null);
        }
    }

    @Override
    public void bindView(EMMessage message, View view) {
        idView = view.findViewById(ImResources.IdResources.tv_id);
        contentView = view.findViewById(ImResources.IdResources.tv_chatcontent);
        avatarView = view.findViewById(ImResources.IdResources.image);
        BusinessCardData data = ImMessageHelper.getBusinessCard(message);
        bindCard(data);
    }

    private void bindCard(BusinessCardData data) {
        // With no card data the three views keep whatever text and image they already had.
        if (data == null) {
            return;
        }
        // userId is formatted with String.valueOf, so an id of 12345 fills the format argument as
        // "12345".
        idView.setText(idView.getContext().getString(ImResources.StringResources.im_businesscard_id, String.valueOf(data.userId)));
        contentView.setText(contentView.getContext().getString(ImResources.StringResources.im_businesscard_nickname, data.nickname));
        // The avatar URL goes through ImHelper.resolveUrl before loading, and the default portrait
        // shows until the load completes.
        GlideHelper.getRequestManager(avatarView.getContext())
                .load(ImHelper.resolveUrl(data.avatarUrl))
                .placeholder(ImResources.Drawables.im_default_portrait)
                .into(avatarView);
    }


    @Override
    public void onDetached(EMMessage message) {

    }
}
