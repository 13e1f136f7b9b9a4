package com.welretra.radella.ui.home.search;

import com.welretra.radella.model.bean.ChannelDetailBean;
import com.welretra.radella.model.bean.UserInfoOtherBean;

/**
 * What a list of identities and channels asks of its screen: follow or unfollow a row.
 */
public interface FollowContract {

    interface View2 {
        /** The placeholder row was tapped. */
        void onPlaceholder();

        void toggleUserFollow(UserInfoOtherBean bean);

        void toggleChannelFollow(ChannelDetailBean channel);
    }
}
