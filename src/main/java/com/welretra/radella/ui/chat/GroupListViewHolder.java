/*
 * Row view holder for a group list. bind stores the QunEntry and shows its thumbnail and name, and
 * a tap on the row opens the group chat, through IMManager, for whichever entry was bound last.
 * Views are looked up once in the constructor, so bind only updates their content.
 */
package com.welretra.radella.ui.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.qun.QunEntry;

import com.welretra.radella.R;
import com.welretra.radella.im.IMManager;
import com.welretra.uikit.CircleUrlImageView;
import com.welretra.uikit.UrlImageView;

public class GroupListViewHolder extends RecyclerView.ViewHolder {
    private CircleUrlImageView iconView;
    private TextView           nameView;

    /**
     * Set by bind and read at click time, so a recycled row always opens the entry it currently
     * shows.
     */
    private QunEntry           group;

    public GroupListViewHolder(View itemView) {
        super(itemView);
        initViews();
    }

    private void initViews() {
        iconView = itemView.findViewById(R.id.icon);
        nameView = itemView.findViewById(R.id.name);

        iconView.glideConfig = UrlImageView.GlideConfig.forContext(itemView.getContext());

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGroup();
            }
        });
    }

    private void openGroup() {
        // group stays null until the first bind, and a tap before then does nothing.
        if (group != null) {
            IMManager.getInstance().openGroupChat(itemView.getContext(), group.qunid);
        }
    }

    public static GroupListViewHolder create(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_chat_group_list_vh, parent, false);
        return new GroupListViewHolder(itemView);
    }

    public void bind(QunEntry type) {
        group = type;
        // The default group portrait resource is passed along with the thumbnail URL.
        iconView.setStringUrlWithResId(type.groupthumbheadurl, R.drawable.chat_group_default_portrait);
        nameView.setText(type.groupname);
    }
}
