/*
 * Holds the user-posts screen's toolbar, app bar and profile header, and fills the header from one
 * user bean. The constructor finds the header view by id and wraps it in Header, which looks up
 * its child views inside that view only. setIdentity writes the bean's avatar, name, about text
 * and three counts into those views, and getIdentity returns the last bean set.
 */
package com.welretra.radella.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.welretra.radella.R;
import com.welretra.radella.model.bean.UserInfoBean;
import com.welretra.radella.widget.WelretraAvatarImageView;

/** Binding of layout activity_user_posts (written by hand: the views and the variable its screen uses). */
public class UserPostsBinding extends ViewDataBinding {
    public final Toolbar toolbar;
    public final AppBarLayout appBar;
    public final Header header;
    private UserInfoBean identity;

    public UserPostsBinding(View root) {
        super(root);
        toolbar = root.findViewById(R.id.toolbar);
        appBar = root.findViewById(R.id.app_bar);
        // Header searches only inside the view with id header, so its ids are resolved in that
        // subtree rather than in the whole layout.
        header = new Header(root.findViewById(R.id.header));
    }

    /** Shows the identity in the header: avatar, name, about and counts. */
    public void setIdentity(UserInfoBean identity) {
        // identity must not be null, since every following line calls into it.
        this.identity = identity;
        header.avatar.setUserInfo(identity);
        header.name.setText(identity.getUsername());
        header.synopsis.setText(identity.getSynopsis());
        header.postCount.setText(identity.getPostCount());
        header.followerCount.setText(identity.getFollowerCount());
        header.followeeCount.setText(identity.getFolloweeCount());
    }

    public UserInfoBean getIdentity() {
        return identity;
    }

    /** The profile header in the collapsing app bar. */
    public static class Header {
        public final View headerContent;
        public final ImageView backgroundImage;
        public final WelretraAvatarImageView avatar;
        public final TextView name;
        public final TextView synopsis;
        public final TextView postCount;
        public final TextView followerCount;
        public final TextView followeeCount;

        /**
         * Package-private: only the enclosing binding creates it, from its header view.
         */
        Header(View root) {
            headerContent = root.findViewById(R.id.header_content);
            backgroundImage = root.findViewById(R.id.iv_bg);
            avatar = root.findViewById(R.id.iv_avatar);
            name = root.findViewById(R.id.tv_user_post_name);
            synopsis = root.findViewById(R.id.tv_user_post_synopsis);
            postCount = root.findViewById(R.id.tv_user_post_count);
            followerCount = root.findViewById(R.id.tv_user_post_followers);
            followeeCount = root.findViewById(R.id.tv_user_post_following);
        }
    }
}
