/*
 * Renders a shared-post row with a title, content and cover image. bindView stores the three child
 * views in fields, extracts PostData from the message through ImMessageHelper and passes it to
 * bindPost. bindPost fills the views and loads the image with Glide. bindPost reads the fields of
 * its data directly, so it needs non-null data and views that bindView has already set.
 */
package com.welretra.radella.im.chatrow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.im.message.extension.model.PostData;

import com.hyphenate.chat.EMMessage;
import com.sytavik.welretra.lib.GlideHelper;
import com.welretra.radella.im.ImHelper;
import com.welretra.radella.im.ImResources;
import com.welretra.radella.im.message.ImMessageHelper;

public class PostRow implements ChatRowProvider {


    private Context context;
    private TextView titleView;
    private TextView contentView;
    private ImageView imageView;

    public PostRow(Context context) {
        this.context = context;
    }

    @Override
    public View createView(EMMessage.Direct direct) {
        if (direct == EMMessage.Direct.RECEIVE) {
            return LayoutInflater.from(context).inflate(ImResources.LayoutResources.im_new_chat_row_received_post, null);
        } else {
            return LayoutInflater.from(context).inflate(ImResources.LayoutResources.im_new_chat_row_send_post, null);
        }
    }

    @Override
    public void bindView(EMMessage message, View view) {
        titleView = view.findViewById(ImResources.IdResources.title);
        contentView = view.findViewById(ImResources.IdResources.tv_chatcontent);
        imageView = view.findViewById(ImResources.IdResources.image);
        PostData data = ImMessageHelper.getPostData(message);
        bindPost(data);
    }

    public void bindPost(PostData data) {
        titleView.setText(data.title);
        contentView.setText(data.content);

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
