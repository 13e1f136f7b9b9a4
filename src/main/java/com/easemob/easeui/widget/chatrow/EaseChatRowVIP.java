/*
 * Shows a VIP chat row, whose image is found through the message attribute em_is_vip_id. The
 * layout is picked by message direction, and the image view and progress text are found in it. The
 * id is resolved through the emojicon provider registered with EaseUI. The big icon is then loaded
 * by resource id or by path, with the default expression image as the fallback. After that, the
 * parent's text handling runs.
 */
package com.easemob.easeui.widget.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.g.a.c_2;
import com.bumptech.glide.g.b.d;
import com.bumptech.glide.i_2;
import com.bumptech.glide.load.resource.a.b_2;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.R;
import com.easemob.easeui.controller.EaseUI;
import com.easemob.easeui.domain.EaseEmojicon;

public class EaseChatRowVIP extends EaseChatRowText {
    private ImageView imageView;

    public EaseChatRowVIP(Context context, EMMessage message, int position, BaseAdapter baseAdapter) {
        super(context, message, position, baseAdapter);
    }

    @Override
    protected void onInflatView() {
        // Received messages use the received VIP layout, and every other direction uses the sent
        // one.
        inflater.inflate(message.direct == EMMessage.Direct.RECEIVE ? R.layout.ease_row_received_vip : R.layout.ease_row_sent_vip, this);
    }

    @Override
    protected void onFindViewById() {
        percentageView = (TextView) findViewById(R.id.percentage);
        imageView = ((ImageView) findViewById(R.id.image));
    }

    @Override
    public void onSetUpView() {
        EaseEmojicon emojiconInfo = null;
        // A missing attribute yields null, and with no registered provider emojiconInfo stays
        // null, so the default image is shown.
        String resId = message.getStringAttribute("em_is_vip_id", null);
        if (EaseUI.getInstance().getEmojiconInfoProvider() != null)
            emojiconInfo = EaseUI.getInstance().getEmojiconInfoProvider().getEmojiconInfo(resId);
        if (emojiconInfo != null) {
            try {
                // A non-zero bigIcon takes precedence over bigIconPath; only when both are absent
                // is the default image set directly.
                if (emojiconInfo.getBigIcon() != 0) {
                    i_2.a(activity).a(emojiconInfo.getBigIcon()).b().a(R.drawable.ease_default_expression).a(new d(imageView) {
                        @Override
                        public void onResourceReady(b_2 resource, c_2<? super b_2> animation) {
                            // The superclass target receives the resource first, and stop is
                            // called on it only after that.
                            super.onResourceReady(resource, animation);
                            resource.stop();
                        }
                    });
                } else if (emojiconInfo.getBigIconPath() != null) {
                    i_2.a(activity).a(emojiconInfo.getBigIconPath()).h().c().a(R.drawable.ease_default_expression).a(imageView);
                } else {
                    imageView.setImageResource(R.drawable.ease_default_expression);
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        } else {
            imageView.setImageResource(R.drawable.ease_default_expression);
        }

        // Runs in every branch, including after a caught OutOfMemoryError, so the text part of the
        // row is always set up.
        handleTextMessage();
    }

    @Override
    protected void onBubbleClick() {
        super.onBubbleClick();
    }

}
