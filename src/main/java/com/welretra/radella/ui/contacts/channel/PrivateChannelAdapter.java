/*
 * Lays out one position range: members first, then the add cell and the edit cell when operable,
 * then the info row once channelDetail is set. getItemViewType maps a position to one of four
 * types, and onBindViewHolder binds by type. The info row uses its own layout; the other types
 * share the member layout. editMode, identityId and channelDetail are set from outside without
 * notifying, so the caller must refresh after changing them. getItemCount is the sum of the
 * protected cellCount and rowCount.
 */
package com.welretra.radella.ui.contacts.channel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.R;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.bean.ChannelDetailBean;
import com.welretra.radella.model.bean.UserInfoBean;

import java.util.List;

/**
 * The channel manager grid (PrivateChannelManagerActivity): a cell a member, then, when operable,
 * an "add" cell and an "edit" cell, then full rows (the channel's name and synopsis, tapped to modify
 * them). In edit mode every member but the signed-in one (the host) shows a remove button.
 */
public class PrivateChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ChannelAdapterListener {
        void addFriends();

        void toggleOperable();

        void removeMember(int position);

        void onPermissionChanged(boolean checked, ApiCallback<ChannelDetailBean> callback);
    }

    protected static final int TYPE_MEMBER = 0;
    protected static final int TYPE_ADD = 1;
    protected static final int TYPE_EDIT = 2;
    protected static final int TYPE_INFO = 3;

    protected final List<UserInfoBean> members;
    protected final boolean operable;
    protected final ChannelAdapterListener listener;
    /**
     * Null until setChannelDetail is called; while it is null there is no info row, so binding
     * never reads it.
     */
    private ChannelDetailBean channelDetail;
    /**
     * Compared with each member's id in edit mode; if it is left null, no member matches, so every
     * member shows the remove button.
     */
    private String identityId;
    private boolean editMode;

    public PrivateChannelAdapter(List<UserInfoBean> members, boolean operable, ChannelAdapterListener listener) {
        this.members = members;
        this.operable = operable;
        this.listener = listener;
    }

    public void setChannelDetail(ChannelDetailBean channelDetail) {
        this.channelDetail = channelDetail;
    }

    public ChannelDetailBean getChannelDetail() {
        return channelDetail;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /** The cells before the full rows: the members, and the add and edit cells when operable. */
    protected int cellCount() {
        // Three members and operable give 5 cells; three members and not operable give 3.
        return members.size() + (operable ? 2 : 0);
    }

    /** The full rows after the cells; the info row once the detail has come. */
    protected int rowCount() {
        return channelDetail == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return cellCount() + rowCount();
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 members, operable and the detail set: 0–2 are members, 3 is add, 4 is edit and 5
        // is info. When not operable: 0–2 are members and 3 is info.
        if (position < members.size()) {
            return TYPE_MEMBER;
        }
        if (position < cellCount()) {
            return position == members.size() ? TYPE_ADD : TYPE_EDIT;
        }
        return TYPE_INFO;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        int layout = viewType == TYPE_INFO ? R.layout.item_channel_info : R.layout.item_channel_member;
        return new RecyclerView.ViewHolder(inflater.inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        View item = holder.itemView;
        if (type == TYPE_INFO) {
            ((TextView) item.findViewById(R.id.name)).setText(channelDetail.getChannel().getName());
            ((TextView) item.findViewById(R.id.synopsis)).setText(channelDetail.getChannel().getSynopsis());
            return;
        }
        TextView name = item.findViewById(R.id.name);
        View remove = item.findViewById(R.id.remove);
        // Hidden first because a holder can be reused; only a member in edit mode shows it again.
        remove.setVisibility(View.GONE);
        if (type == TYPE_MEMBER) {
            UserInfoBean member = members.get(position);
            name.setText(member.getUsername());
            // Clears a listener left from an add or edit cell this holder showed before.
            item.setOnClickListener(null);
            // The signed-in member gets no remove button; each member's id must be non-null, since
            // equals is called on it.
            if (editMode && !member.getId().equals(identityId)) {
                remove.setVisibility(View.VISIBLE);
                remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the position at tap time, so it stays right if rows moved since
                        // binding; it is -1 (NO_POSITION) if the row was removed meanwhile. The
                        // position equals the member's index because members come first.
                        listener.removeMember(holder.getAdapterPosition());
                    }
                });
            }
        } else if (type == TYPE_ADD) {
            name.setText("+");
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.addFriends();
                }
            });
        } else {
            // The only remaining type is TYPE_EDIT, shown as "-".
            name.setText("-");
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.toggleOperable();
                }
            });
        }
    }
}
