/*
 * Renders a tip row that shows the message's text body after emoji conversion by EaseSmileUtils,
 * using one layout for both directions.
 */
package com.welretra.radella.im.chatrow;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.welretra.radella.im.easeui.utils.EaseSmileUtils;
import com.welretra.radella.im.ImResources;

//提示消息行视图
public class TipsRow implements ChatRowProvider {


    private Context context;

    public TipsRow(Context context) {
        this.context = context;
    }

    @Override
    public View createView(EMMessage.Direct direct) {
        // Direction is ignored, so every tip uses the same layout.
        return LayoutInflater.from(context).inflate(ImResources.LayoutResources.im_new_chat_row_tips, null);
    }

    @Override
    public void bindView(EMMessage message, View view) {
        //show the content of message
        EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
        // The message body must be a text body. The spans are kept by the SPANNABLE buffer type
        // below, so the emoji images render.
        Spannable span = EaseSmileUtils.getSmiledText(context, txtBody.getMessage());
        TextView mTxtVal = view.findViewById(ImResources.IdResources.tv_chatcontent);
        mTxtVal.setText(span, TextView.BufferType.SPANNABLE);
    }

    @Override
    public void onDetached(EMMessage message) {

    }


}
