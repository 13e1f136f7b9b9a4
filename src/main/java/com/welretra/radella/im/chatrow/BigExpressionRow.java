/*
 * Renders a big-expression chat row. createView inflates the received or sent layout by message
 * direction. bindView looks up the expression id through the emojicon provider that EaseUiManager
 * holds, then loads the matching image into the row's image view with Glide. A resource index
 * takes priority over an image URL, and the bundled default drawable is used when neither is set.
 */
package com.welretra.radella.im.chatrow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.DecodeFormat;
import com.hyphenate.chat.EMMessage;
import com.sytavik.welretra.lib.GlideHelper;
import com.welretra.radella.im.easeui.EaseUiManager;
import com.welretra.radella.im.emojicon.EaseEmojicon;
import com.welretra.radella.im.ImResources;

//大表情行视图
public class BigExpressionRow implements ChatRowProvider {


    private Context context;

    public BigExpressionRow(Context context) {
        this.context = context;
    }

    @Override
    public View createView(EMMessage.Direct direct) {
        // Any direction other than RECEIVE gets the send layout. Inflating with a null parent
        // means the layout root's own layout params are not applied against a container.
        if (direct == EMMessage.Direct.RECEIVE) {
            return LayoutInflater.from(context).inflate(ImResources.LayoutResources.im_new_chat_row_received_bigexpression, null);
        } else {
            return LayoutInflater.from(context).inflate(ImResources.LayoutResources.im_new_chat_row_send_bigexpression, null);
        }
    }

    @Override
    public void bindView(final EMMessage message, View view) {
        ImageView imageView = view.findViewById(ImResources.IdResources.image);
        // If the attribute is missing the id is null, and it is passed to the provider as is.
        String emojiconId = message.getStringAttribute("em_expression_id", null);
        EaseEmojicon emojicon = null;
        // With no provider registered, or no emojicon found for the id, the image view is not
        // changed at all.
        if (EaseUiManager.getInstance().getEmojiconProvider() != null) {
            emojicon = EaseUiManager.getInstance().getEmojiconProvider().getEmojicon(emojiconId);
        }
        if (emojicon != null) {
            // An index of 0 means there is no resource index, so the URL is tried next. ARGB_8888
            // decoding keeps the alpha channel of the expression image.
            if (emojicon.getIndex() != 0) {
                GlideHelper.getRequestManager(imageView.getContext()).load(emojicon.getIndex()).format(DecodeFormat.PREFER_ARGB_8888).into(imageView);
            } else if (emojicon.getImageUrl() != null) {
                GlideHelper.getRequestManager(imageView.getContext()).load(emojicon.getImageUrl()).format(DecodeFormat.PREFER_ARGB_8888).into(imageView);
            } else {
                imageView.setImageResource(ImResources.Drawables.ease_default_expression);
            }
        }

    }


    @Override
    public void onDetached(EMMessage message) {

    }


}
