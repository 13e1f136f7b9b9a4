/*
 * Row for a contact or group in the receiver list. bind shows the name and, depending on the
 * ContactItem type, either a group avatar with a placeholder or a user portrait. It keeps the item
 * in the public receiver field for click handling.
 */
package com.welretra.radella.ui.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.im.ContactsManager;

import com.welretra.radella.R;
import com.welretra.radella.feedmodel.ContactItem;
import com.welretra.uikit.UrlImageView;
import com.welretra.uikit.UserPortraitView;

public class ReceiverViewHolder extends RecyclerView.ViewHolder {
    private UserPortraitView iconView;
    private TextView textView;

    /**
     * Public so the adapter's click listener can read the contact bound last. It is null until the
     * first bind.
     */
    public ContactItem      receiver;

    public ReceiverViewHolder(View itemView) {
        super(itemView);
        initViews();
    }

    private void initViews() {
        iconView = itemView.findViewById(R.id.icon);
        textView = itemView.findViewById(R.id.textView);

        // The image config comes from the row's context and is created once per holder.
        iconView.glideConfig = UrlImageView.GlideConfig.forContext(itemView.getContext());
    }


    public static ReceiverViewHolder create(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_chat_receiver_row, parent, false);
        return new ReceiverViewHolder(itemView);
    }

    // type 1 is a group, type 0 a single contact
    private int getPlaceholderRes(ContactItem item) {
        // The official contact (a single contact under the official id) also gets the group portrait.
        // Every other case gets the default personal portrait.
        if (item.getType() == 1) {
            return R.drawable.chat_group_default_portrait;
        } else if (item.getType() == 0 && ContactsManager.getInstance().getOfficialUid() == item.getId()) {
            return R.drawable.chat_group_default_portrait;
        } else {
            return R.drawable.im_default_portrait;
        }
    }

    public void bind(ContactItem receiver) {
        this.receiver = receiver;

        // Groups get an avatar with the placeholder from getPlaceholderRes, which for type 1 is
        // always the group portrait. Every other type is bound as a user by id and avatar URL; for
        // example, a type-0 contact with id 42 goes to bindUser(42, avatar).
        if (receiver.getType() == 1) {
            iconView.resetAndSetAvatar(receiver.getAvatar(), getPlaceholderRes(receiver));
        } else {
            iconView.bindUser(receiver.getId(), receiver.getAvatar());
        }

        // The name is set for every type, after the image.
        textView.setText(receiver.getName());
    }
}
