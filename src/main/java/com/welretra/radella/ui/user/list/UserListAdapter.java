/*
 * Item provider that shows every BaseUser as a UserQuickViewHolder. Every holder it creates shares
 * the adapter's group view model and actions, which defaults to
 * FollowButtonFactory.createFollowActions. group must be set before holders are created, or row
 * clicks have no view model to post to. A non-null payload list rebinds only the follow button; a
 * null one does a full bind.
 */
package com.welretra.radella.ui.user.list;

import android.view.ViewGroup;

import com.sytavik.welretra.protocol.model.BaseUser;
import com.welretra.radella.recyclerview.MultiTypeAdapter;

import java.util.List;

public class UserListAdapter extends MultiTypeAdapter.ItemProvider<UserQuickViewHolder, BaseUser> {
    public UserListViewModel group;
    public UserQuickViewHolder.QuickViewActions actions = FollowButtonFactory.createFollowActions();

    @Override
    public boolean accepts(Object item) {
        return item instanceof BaseUser;
    }

    @Override
    public UserQuickViewHolder createViewHolder(ViewGroup parent) {
        UserQuickViewHolder holder = UserQuickViewHolder.create(parent);
        holder.viewModel = group;
        holder.actions = actions;
        return holder;
    }

    @Override
    public void onBind(BaseUser item, UserQuickViewHolder holder, int position) {
        holder.bind(item);
    }

    @Override
    public void bind(BaseUser item, UserQuickViewHolder holder, int position, List payloads) {
        if (payloads != null) {
            holder.bindFollowButton();
        } else {
            holder.bind(item);
        }
    }
}
