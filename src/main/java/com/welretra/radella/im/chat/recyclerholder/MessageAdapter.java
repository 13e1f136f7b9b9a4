/*
 * Turns a list of EMMessage objects into chat rows, choosing a layout, holder and ChatRowProvider
 * for each message kind and direction. getItemViewType packs the ViewType ordinal and the
 * direction into one int. onCreateViewHolder unpacks it to inflate the layout, build and attach
 * the provider, and apply the row style. onBindViewHolder binds each message together with the one
 * before it. setMessages must be called before the RecyclerView asks for the item count.
 */
package com.welretra.radella.im.chat.recyclerholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hyphenate.chat.EMMessage;
import com.welretra.radella.im.ImResources;
import com.welretra.radella.im.chatrow.ChatRowProvider;
import com.welretra.radella.im.chatrow.LiveGiftRow;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<ChatRowViewHolder> {
    /**
     * Held by reference and not copied; the adapter does not notify the RecyclerView when the list
     * is replaced or changed.
     */
    private List<EMMessage> messages;
    private Context context;
    /**
     * Given to holders only when they are created, and to live gift rows, so it has to be set
     * before rows are built.
     */
    private ChatRowViewHolder.ItemEventListener rowListener;
    /**
     * Taken from the first message seen by getItemViewType and kept afterwards; passed to
     * applyRowStyle for every holder.
     */
    private EMMessage.ChatType chatType;

    public MessageAdapter(Context context) {
        this.context = context;
    }

    private View inflateRow (@NonNull ViewGroup parent, int res) {
        return LayoutInflater.from(parent.getContext()).inflate(res, parent, false);
    }

    public void setMessages(@NonNull List<EMMessage> messages) {
        this.messages = messages;
    }

    /**
     * item is the ViewType ordinal, already halved. Live gift and text tips share one layout and
     * MessageRowViewHolder; notices use a direction-specific notice layout with TipsRowViewHolder;
     * every other type uses the standard send or received layout with ChatRowViewHolder2.
     */
    private synchronized ChatRowViewHolder createHolder(boolean isSend, @NonNull ViewGroup parent, int item) {

        EMMessage.Direct direction = isSend ? EMMessage.Direct.SEND : EMMessage.Direct.RECEIVE;
        ViewType viewType = ViewType.values()[item];

        ChatRowViewHolder viewHolder;
        View view;

        switch (viewType) {
            case ROW_TYPE_LIVE_GIFT:
            case ROW_TYPE_TEXT_TIPS:
                view = inflateRow(parent, ImResources.LayoutResources.im_new_chat_row_ext);
                viewHolder = new MessageRowViewHolder(view);
                break;

            case ROW_TYPE_TEXT_NOTICE:
                if (isSend) {
                    view = inflateRow(parent, ImResources.LayoutResources.im_new_chat_row_send_notice);
                } else {
                    view = inflateRow(parent, ImResources.LayoutResources.im_new_chat_row_received_notice);
                }
                viewHolder = new TipsRowViewHolder(view);
                break;
            default:
                if (isSend) {
                    view = inflateRow(parent, ImResources.LayoutResources.im_new_chat_row_send);
                } else {
                    view = inflateRow(parent, ImResources.LayoutResources.im_new_chat_row_received);
                }

                viewHolder = new ChatRowViewHolder2(view);

                break;
        }

        if (rowListener != null) {
            viewHolder.setItemListener(rowListener);
        }

        /*
         Create chat row and bind view holder to the chat row
         */
        ChatRowProvider chatRow = ViewType.buildChatRow(context, item);

        bindRowPresenter(viewType, chatRow);

       viewHolder.bindChatRow(chatRow, direction);

       viewHolder.applyRowStyle(view, chatType, viewType);

        return viewHolder;
    }

    // Even view types are sent messages, odd ones received messages.
    @Override
    public int getItemViewType(int position) {
        EMMessage message = messages.get(position);

        if (chatType == null) {
            chatType = message.getChatType();
        }
        // Example: a received message whose ViewType ordinal is 3 gives 3 * 2 + 1 = 7;
        // onCreateViewHolder then reads 7 % 2 = 1 as received and 7 / 2 = 3 as the ordinal.
        int viewType = ViewType.pariseViewType(message).ordinal() * 2;

        if (message.direct() == EMMessage.Direct.SEND) {
            return viewType;
        }
        return viewType + 1;
    }

    @Override
    public @NonNull ChatRowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int item) {
        boolean isSend = item % 2 == 0;
        return createHolder(isSend, parent, item / 2);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    private void bindRowPresenter (ViewType viewType, ChatRowProvider chatRow) {
        // Only live gift rows take the adapter's listener; the cast relies on buildChatRow
        // returning a LiveGiftRow for that type.
        switch (viewType) {
            case ROW_TYPE_LIVE_GIFT:
                ((LiveGiftRow)chatRow).setListener(rowListener);
                break;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ChatRowViewHolder viewHolder, int position) {
        // The previous message drives timestamp grouping; the first row has none, so it gets null.
        if (position == 0) {
            viewHolder.bindMessage(messages.get(position), null);
        } else {
            viewHolder.bindMessage(messages.get(position), messages.get(position - 1));
        }
    }

    public void setRowListener(ChatRowViewHolder.ItemEventListener rowListener) {
        this.rowListener = rowListener;
    }
}
