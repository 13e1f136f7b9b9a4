package com.welretra.radella.base.listener;

import com.welretra.radella.model.bean.ChannelPermission;

import java.util.ArrayList;

/**
 * What a feed row asks of its screen: the post's menu, the permission notice when the channel's
 * rules refuse an action, and forwarding.
 */
public interface FeedActionListener {
    void showPostMenu(int position);

    /** permissions: the channel's rules; type: the action refused; isMember: 1 for a member. */
    void showPermissionDialog(ArrayList<ChannelPermission> permissions, int type, int isMember);

    void clickForward();
}
