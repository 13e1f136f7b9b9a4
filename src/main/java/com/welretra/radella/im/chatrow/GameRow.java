/*
 * Renders a web-game share row with the game's name, description and cover image. bindView stores
 * the title, content and image views in fields, pulls the WebGame out of the message through
 * ImMessageHelper and passes it to bindGame, which fills those fields. bindGame is public, but it
 * must only be called after bindView has set the views.
 */
package com.welretra.radella.im.chatrow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.sytavik.welretra.lib.GlideHelper;
import com.sytavik.welretra.protocol.model.WebGame;
import com.welretra.radella.im.ImHelper;
import com.welretra.radella.im.ImResources;
import com.welretra.radella.im.message.ImMessageHelper;

public class GameRow implements ChatRowProvider {


    private Context context;
    private TextView titleView;
    private TextView contentView;
    private ImageView imageView;

    public GameRow(Context context) {
        this.context = context;
    }

    @Override
    public View createView(EMMessage.Direct direct) {
        if (direct == EMMessage.Direct.RECEIVE) {
            return LayoutInflater.from(context).inflate(ImResources.LayoutResources.im_new_chat_row_received_game, null);
        } else {
            return LayoutInflater.from(context).inflate(ImResources.LayoutResources.im_new_chat_row_send_game, null);
        }
    }

    @Override
    public void bindView(EMMessage message, View view) {
        titleView = view.findViewById(ImResources.IdResources.title);
        contentView = view.findViewById(ImResources.IdResources.tv_chatcontent);
        imageView = view.findViewById(ImResources.IdResources.image);
        WebGame data = ImMessageHelper.getWebGame(message);
        bindGame(data);
    }

    public void bindGame(WebGame data) {
        // Null game data leaves the views as they were.
        if (data == null) {
            return;
        }
        titleView.setText(data.name);
        contentView.setText(data.desc);

        // The image URL is resolved with ImHelper.resolveUrl, and the default portrait shows until
        // the load completes.
        GlideHelper.getRequestManager(imageView.getContext())
                .load(ImHelper.resolveUrl(data.imageUrl))
                .placeholder(ImResources.Drawables.im_default_portrait)
                .into(imageView);
    }

    @Override
    public void onDetached(EMMessage message) {

    }
}
