/*
 * Renders a text message whose body text EaseSmileUtils turns into a Spannable with emoji images.
 * The result is shown in a ControlClickSpanTextView, with the layout chosen by direction. A long
 * press on the text is also passed to the row's parent view, so the parent's long-click handling
 * runs for text rows too.
 */
package com.welretra.radella.im.chatrow;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.welretra.radella.im.easeui.utils.EaseSmileUtils;
import com.welretra.radella.im.ImResources;
import com.welretra.radella.im.widget.ControlClickSpanTextView;

//文本消息行视图
public class TextRow implements ChatRowProvider {


    private Context context;

    public TextRow(Context context) {
        this.context = context;
    }

    @Override
    public View createView(EMMessage.Direct direct) {
        if (direct == EMMessage.Direct.RECEIVE) {
            return LayoutInflater.from(context).inflate(ImResources.LayoutResources.im_new_chat_row_received_text, null);
        } else {
            return LayoutInflater.from(context).inflate(ImResources.LayoutResources.im_new_chat_row_send_text, null);
        }
    }

    @Override
    public void bindView(EMMessage message, View view) {
        //show the content of message
        EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
        // The emoji conversion uses the row's context, not the view's.
        Spannable span = EaseSmileUtils.getSmiledText(context, txtBody.getMessage());
        ControlClickSpanTextView mTxtVal = view.findViewById(ImResources.IdResources.tv_chatcontent);
        // The SPANNABLE buffer type keeps the spans, so the emoji images stay in the displayed
        // text.
        mTxtVal.setText(span, TextView.BufferType.SPANNABLE);
        mTxtVal.setOnLongClickListener(v -> {
            // The parent is read when the press happens, not at bind time. If the view has no
            // parent then, nothing is forwarded.
            final ViewParent viewParent = view.getParent();
            if (viewParent != null) {
                if (viewParent instanceof View) {
                    final View fatherView = (View) viewParent;
                    fatherView.performLongClick();
                }
            }
            // Returning false leaves the event unconsumed, so the text view's own long-click
            // handling can still run.
            return false;
        });
    }

    @Override
    public void onDetached(EMMessage message) {

    }


}
