/*
 * Base RecyclerView holder for chat message rows. Subclasses bind a ChatRowProvider and a message,
 * while this class keeps the row listener and recolours rows shown in chat rooms. applyRowStyle
 * acts only for the ChatRoom chat type. It then calls applyRowColors, which styles the timestamp
 * and nickname views and, by row type, the bubble or the tips text. The listener stored by
 * setItemListener sits in a protected field that subclasses read when a row is clicked.
 */
package com.welretra.radella.im.chat.recyclerholder;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.hyphenate.chat.EMMessage;
import com.welretra.radella.im.ImResources.Colors;
import com.welretra.radella.im.ImResources.Drawables;
import com.welretra.radella.im.ImResources.IdResources;
import com.welretra.radella.im.chatrow.ChatRowProvider;
import com.welretra.radella.im.widget.BubbleRelativeLayout;

public abstract class ChatRowViewHolder extends RecyclerView.ViewHolder {
    /**
     * message row listener
     */
    protected ItemEventListener itemListener;
    public ChatRowViewHolder(View itemView) {
        super(itemView);

    }

    /**
     * Binds one message. prevMessage is the item before it, which MessageRowViewHolder uses to
     * decide whether to show a timestamp.
     */
    public abstract void bindMessage(EMMessage message, EMMessage prevMessage);

    /**
     * Attaches the provider that builds and fills the row's content view for the given direction.
     * MessageRowViewHolder needs this call before bindMessage.
     */
    public abstract void bindChatRow(ChatRowProvider chatRow, EMMessage.Direct direct);


    /**
     * apply the style according to the chat type and the row type
     */
    public void applyRowStyle(View convertView, EMMessage.ChatType chattype, ViewType viewHolder) {
        // Chat types other than ChatRoom leave the row's current colours unchanged.
        switch (chattype) {
            case ChatRoom:
                applyRowColors(convertView, viewHolder);
                break;
        }
    }

    private void applyRowColors(View view, ViewType chatRowAttrs) {

        // Each lookup is null-checked, so the method runs on any row layout, including one that
        // lacks a timestamp, nickname, bubble or content view.
        TextView timestampView = view.findViewById(IdResources.timestamp);
        if (timestampView != null) {
            timestampView.setBackgroundResource(Drawables.im_live_tips_bg);
            timestampView.setTextColor(ContextCompat.getColor(view.getContext(), Colors.im_color_b8b8b8));
        }

        TextView nicknameView = view.findViewById(IdResources.tv_nickname);
        if (nicknameView != null) {
            nicknameView.setTextColor(ContextCompat.getColor(view.getContext(), Colors.white));
        }

        // Notice and plain text rows share one bubble colour and white text. Tips rows get the
        // tips background on their content text instead. Every other row type gets only the
        // timestamp and nickname styling above.
        switch (chatRowAttrs) {

            case ROW_TYPE_TEXT_NOTICE:
            case ROW_TYPE_TEXT: {
                BubbleRelativeLayout bubbleLayout = view.findViewById(IdResources.bubble);
                if (bubbleLayout != null) {
                    bubbleLayout.setBubbleColor(ContextCompat.getColor(view.getContext(), Colors.im_color_080219));
                }
                TextView contentTextView = view.findViewById(IdResources.tv_chatcontent);
                if (contentTextView != null) {
                    contentTextView.setTextColor(ContextCompat.getColor(view.getContext(), Colors.white));
                }
            }
            break;
            case ROW_TYPE_TEXT_TIPS: {
                TextView contentTextView = view.findViewById(IdResources.tv_chatcontent);
                if (contentTextView != null) {
                    contentTextView.setBackgroundResource(Drawables.im_live_tips_bg);
                    contentTextView.setTextColor(ContextCompat.getColor(view.getContext(), Colors.im_color_00FFFF));
                }
            }
            break;
            default:
                break;
        }

    }

    /**
     * Set the row listener
     *
     * @param itemListener The row listener
     */
    public void setItemListener(ItemEventListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Callbacks that a holder forwards row events to. In MessageRowViewHolder, a container click
     * maps to onMessageClick and a long click maps to onMessageLongClick.
     */
    public interface ItemEventListener {
        /**
         * onMessageClick
         *
         * @param view        The event view
         * @param emMessage The message row click
         */
        void onMessageClick(View view, EMMessage emMessage);

        /**
         * onMessageLongClick
         */
        boolean onMessageLongClick(EMMessage emMessage);


        /**
         * onUserClick
         * @param view The event view
         * @param userId The userId
         * @param userName The user name
         */
        void onUserClick(View view, String userId, String userName);

        /**
         * onUserLongClick
         * @param view The event view
         * @param userId The userId
         * @param userName The user name
         */
        void onUserLongClick(View view, String userId, String  userName);

        /**
         * onBubbleClick
         *
         * @param message The message row click
         */
        void onBubbleClick(EMMessage message);
    }
}
