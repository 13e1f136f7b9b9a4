/*
 * Binds a standard message row. bindChatRow has a ChatRowProvider create the content view for the
 * message's direction and adds it to the container. bindMessage then fills that view for each
 * message, so bindChatRow must run first. Each bind resets the recycled timestamp and listeners,
 * shows a timestamp only when the message is far enough in time from the previous one, lets the
 * provider fill the content, and wires container clicks to the item listener.
 */
package com.welretra.radella.im.chat.recyclerholder;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.welretra.radella.im.ImResources.IdResources;
import com.welretra.radella.im.chatrow.ChatRowProvider;
import com.welretra.radella.im.utils.TimeUtils;

import java.util.Date;

public class MessageRowViewHolder extends ChatRowViewHolder {

    private ChatRowProvider chatRow;
    private View chatRowView;
    /**
     * message timestamp of the message
     */
    protected TextView timestampView;
    /**
     * the container of the chat row view
     */
    private RelativeLayout containerLayout;

    public MessageRowViewHolder(View itemView) {
        super(itemView);
        // init view
        timestampView = itemView.findViewById(IdResources.timestamp);

        containerLayout = itemView.findViewById(IdResources.container_layout);
    }


    /**
     * Holders are recycled, so the previous item's timestamp and listeners are reset before
     * binding.
     */
    private void clearViews() {
        if (timestampView != null) {
            timestampView.setText("");
            timestampView.setVisibility(View.GONE);
        }

        if (containerLayout != null) {
            containerLayout.setOnClickListener(null);
            containerLayout.setOnLongClickListener(null);
        }
    }

    @Override
    public void bindChatRow(ChatRowProvider chatRow, EMMessage.Direct direct) {
        this.chatRow = chatRow;
        // The view is created once per holder and reused for every later message, so each
        // bindMessage refills this same view through the provider's bindView.
        this.chatRowView = chatRow.createView(direct);

        // container
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        containerLayout.addView(chatRowView, params);
    }

    @Override
    public synchronized void bindMessage(EMMessage message, EMMessage prevMessage) {

        clearViews();
        // MessageInfo supplies the two times that showTimestamp compares.
        MessageInfo msgInfo = new MessageInfo(message, prevMessage);
        showTimestamp(msgInfo.msgTime, msgInfo.prevMsgTime);
        chatRow.bindView(message, chatRowView);
        setContentClickListener(message);
    }


    private void showTimestamp(long msgTime, long prevMsgTime) {
        // hide the time stamp when the message is close in time to the previous one
        if (timestampView != null) {
            if (TimeUtils.isWithinTolerance(msgTime,prevMsgTime)) {
                timestampView.setVisibility(View.GONE);
            } else {
                timestampView.setText(TimeUtils.formatMessageTime(timestampView.getContext(),new Date(msgTime)));
                timestampView.setVisibility(View.VISIBLE);
            }
        }
    }



    /**
     * set click event for content area
     */
    protected void setContentClickListener(final EMMessage message) {
        if (containerLayout != null) {
            containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // user click listener
                    if (itemListener != null) {
                        // The listener is read at click time, so a listener set after binding
                        // still receives the event.
                        itemListener.onMessageClick(v, message);
                    }
                }
            });
            // Returns true whatever the listener does, so the long click is consumed and no click
            // follows. The result of onMessageLongClick is ignored.
            containerLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemListener != null) {
                        itemListener.onMessageLongClick(message);
                    }
                    return true;
                }
            });

        }
    }
}
