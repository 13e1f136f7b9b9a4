package com.welretra.radella.im.conversation.recyclerholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.qun.QunEntry;

import com.hyphenate.chat.EMBase;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.sytavik.welretra.protocol.model.WelretraContactUser;
import com.welretra.radella.im.ContactsManager;
import com.welretra.radella.im.ImHelper;
import com.welretra.radella.im.R;
import com.welretra.radella.im.conversation.k.ConversationItem;
import com.welretra.radella.im.easeui.utils.EaseMessageUtils;
import com.welretra.radella.im.utils.TimeUtils;
import com.welretra.uikit.UserPortraitView;

import java.util.Date;
import java.util.List;

/**
 * Rows of the conversation list: who the conversation is with, its last message and time, and its
 * unread count. A ConversationItem row stands for several conversations (chat rooms, strangers)
 * and shows the latest of them.
 */
public class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.Holder> {

    private List<? extends EMBase> conversations;
    private ConversationItemListener listener;

    public void setConversations(List<? extends EMBase> conversations) {
        this.conversations = conversations;
    }

    public void setListener(ConversationItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return conversations == null ? 0 : conversations.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.im_conversation_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        EMBase item = conversations.get(position);
        EMConversation conversation = item instanceof ConversationItem
                ? ((ConversationItem) item).getConversation() : (EMConversation) item;
        Context context = holder.itemView.getContext();

        if (item instanceof ConversationItem) {
            int type = ((ConversationItem) item).getType();
            holder.name.setText(type == ConversationItem.TYPE_CHAT_ROOMS ? R.string.chat_room : R.string.chat_unfollow);
            holder.avatar.resetAndSetAvatar(null, R.drawable.im_group_default_portrait);
        } else if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
            QunEntry group = ImHelper.getGroupInfo(Long.parseLong(conversation.conversationId()));
            holder.name.setText(group != null ? group.groupname : conversation.conversationId());
            holder.avatar.resetAndSetAvatar(null, R.drawable.im_group_default_portrait);
        } else {
            long uid = Long.parseLong(conversation.conversationId());
            WelretraContactUser user = ContactsManager.getInstance().getContact(uid);
            holder.name.setText(user != null ? user.getNickname() : conversation.conversationId());
            holder.avatar.bindUser(uid, user != null ? user.getAvatar() : null);
        }

        EMMessage last = conversation == null ? null : conversation.getLastMessage();
        holder.message.setText(last == null ? "" : EaseMessageUtils.getSummaryText(last, context));
        holder.time.setText(last == null ? "" : TimeUtils.formatMessageTime(context, new Date(last.getMsgTime())));
        int unread = conversation == null ? 0 : conversation.getUnreadMsgCount();
        holder.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        holder.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));

        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(v, item);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onItemLongClick(v, item);
            }
            return true;
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final UserPortraitView avatar;
        final TextView name;
        final TextView message;
        final TextView time;
        final TextView unread;

        Holder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            name = itemView.findViewById(R.id.name);
            message = itemView.findViewById(R.id.message);
            time = itemView.findViewById(R.id.time);
            unread = itemView.findViewById(R.id.unread_msg_number);
        }
    }

    public interface ConversationItemListener {
        void onItemClick(View v, EMBase conversation);

        void onItemLongClick(View v, EMBase conversation);
    }
}
