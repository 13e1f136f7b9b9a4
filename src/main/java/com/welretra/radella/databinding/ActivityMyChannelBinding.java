/*
 * Exposes the toolbar, app bar, collapsing toolbar and the channel header views of the my-channel
 * screen, and shows a channel's name in the header. The channel set last is kept for getChannel.
 * The avatar and background image views are not set here; only the name follows the channel.
 */
package com.welretra.radella.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.welretra.radella.R;
import com.welretra.radella.model.bean.ChannelDetailBean;

/** Binding of layout activity_my_channel (written by hand: the members its screens use). */
public class ActivityMyChannelBinding extends ViewDataBinding {

    public final Toolbar toolbar;
    public final AppBarLayout appBar;
    public final CollapsingToolbarLayout collapsingToolbar;
    public final Header header;
    private ChannelDetailBean.ChannelResultBean channel;

    public ActivityMyChannelBinding(View root) {
        super(root);
        toolbar = root.findViewById(R.id.toolbar);
        appBar = root.findViewById(R.id.app_bar);
        collapsingToolbar = root.findViewById(R.id.collapsing_toolbar);
        // The header is its own nested layout, so its views are looked up inside the header root
        // rather than the whole screen; ids such as avatar or name therefore resolve to the
        // header's own views.
        header = new Header(root.findViewById(R.id.header));
    }

    public void setChannel(ChannelDetailBean.ChannelResultBean channel) {
        this.channel = channel;
        // A null channel is stored and clears the name instead of throwing.
        header.name.setText(channel == null ? null : channel.getName());
    }

    public ChannelDetailBean.ChannelResultBean getChannel() {
        return channel;
    }

    /** The channel header included in the collapsing toolbar. */
    public static class Header {
        public final ImageView avatar;
        public final ImageView backgroundImage;
        public final View infoLayout;
        public final TextView name;

        /**
         * Package-private, so only this binding creates a Header, from the header's root view.
         */
        Header(View root) {
            avatar = root.findViewById(R.id.avatar);
            backgroundImage = root.findViewById(R.id.background_image);
            infoLayout = root.findViewById(R.id.info_layout);
            name = root.findViewById(R.id.name);
        }
    }
}
