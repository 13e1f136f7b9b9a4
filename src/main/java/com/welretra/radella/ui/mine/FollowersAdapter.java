/*
 * Binds each UserInfoOtherBean of the given list to an item_user_follower row and turns taps into
 * listener calls: the follow button calls onFollowClicked, and the rest of the row calls
 * openUserPosts. The adapter keeps the caller's list, so changes to it show only after the caller
 * notifies.
 */
package com.welretra.radella.ui.mine;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.R;
import com.welretra.radella.model.bean.UserInfoOtherBean;

import java.util.List;

/**
 * Rows of a follower or following list: the user's name, and a follow button while the user is
 * not followed. A row opens that user's posts.
 */
public class FollowersAdapter extends RecyclerView.Adapter<FollowersAdapter.Holder> {

    public interface OnUserActionListener {
        void onFollowClicked(UserInfoOtherBean user);

        void openUserPosts(UserInfoOtherBean user);
    }

    private final List<UserInfoOtherBean> users;
    private final OnUserActionListener listener;

    public FollowersAdapter(List<UserInfoOtherBean> users, OnUserActionListener listener) {
        this.users = users;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_follower, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final UserInfoOtherBean user = users.get(position);
        // A user without an identity shows a blank name instead of failing.
        holder.name.setText(user.getIdentity() == null ? "" : user.getIdentity().getUsername());
        // Visibility is set both ways on every bind, so a row recycled from a followed user
        // doesn't hide the button for an unfollowed one. After a follow, the row changes only once
        // it is bound again.
        holder.follow.setVisibility(user.isFollowed() ? View.GONE : View.VISIBLE);
        // Both listeners are set again on each bind, so a recycled row reports the user it now
        // shows.
        holder.follow.setOnClickListener(v -> listener.onFollowClicked(user));
        holder.itemView.setOnClickListener(v -> listener.openUserPosts(user));
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView follow;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            follow = itemView.findViewById(R.id.btn_follow);
        }
    }
}
