/*
 * Renders a location message as the address text from its location body, with the layout chosen by
 * message direction.
 */
package com.welretra.radella.im.chatrow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;
import com.welretra.radella.im.ImResources;

public class LocationRow implements ChatRowProvider {


    private Context context;

    public LocationRow(Context context) {
        this.context = context;
    }

    @Override
    //地理位置的布局文件是 im_new_chat_row_send_location.xml 和 im_new_chat_row_received_location.xml
    public View createView(EMMessage.Direct direct) {
        if (direct == EMMessage.Direct.RECEIVE) {
            return LayoutInflater.from(context).inflate(ImResources.LayoutResources.im_new_chat_row_received_location, null);
        } else {
            return LayoutInflater.from(context).inflate(ImResources.LayoutResources.im_new_chat_row_send_location, null);
        }
    }

    @Override
    public void bindView(EMMessage message, View view) {
        // The message body must be a location body; only its address string is shown in the row.
        EMLocationMessageBody locBody = (EMLocationMessageBody) message.getBody();
        TextView locationView = view.findViewById(ImResources.IdResources.tv_location);
        locationView.setText(locBody.getAddress());
    }

    @Override
    public void onDetached(EMMessage message) {

    }
}
