/*
 * Renders an audio or video call record row. The message's text body becomes the row label, and an
 * icon shows the call kind as decided by ImMessageHelper.isVideoCall; the layout is chosen by
 * message direction.
 */
package com.welretra.radella.im.chatrow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.welretra.radella.im.ImResources;
import com.welretra.radella.im.message.ImMessageHelper;

//音视频通话记录行视图
public class FaceChatRow implements ChatRowProvider {


    private Context context;

    public FaceChatRow(Context context) {
        this.context = context;
    }

    @Override
    public View createView(EMMessage.Direct direct) {
        if (direct == EMMessage.Direct.RECEIVE) {
            return LayoutInflater.from(context).inflate(ImResources.LayoutResources.im_new_chat_row_received_facechat, null);
        } else {
            return LayoutInflater.from(context).inflate(ImResources.LayoutResources.im_new_chat_row_send_facechat, null);
        }
    }

    @Override
    public void bindView(EMMessage message, View view) {
        // The message body must be a text body, or this cast throws ClassCastException.
        EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
        TextView mTxtVal = view.findViewById(ImResources.IdResources.tv_chatcontent);
        mTxtVal.setText(txtBody.getMessage());
        ImageView audioCallIconView = view.findViewById(ImResources.IdResources.iv_call);
        // Any call that is not reported as video gets the voice icon.
        if (ImMessageHelper.isVideoCall(message)) {
            audioCallIconView.setImageResource(ImResources.IconResources.im_video_call_icon);
        } else {
            audioCallIconView.setImageResource(ImResources.IconResources.im_voice_call_icon);
        }
    }

    @Override
    public void onDetached(EMMessage message) {

    }


}
