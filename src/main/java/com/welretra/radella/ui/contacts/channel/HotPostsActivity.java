/*
 * Lists one channel's hot posts page by page, using the same adapter as the channel page. start
 * puts the channel id into the "channelId" extra, and initViews reads it back before the base
 * setup runs. loadFeeds requests each page for that channel and the signed-in user, replacing the
 * list on page zero and appending otherwise.
 */
package com.welretra.radella.ui.contacts.channel;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.base.BaseActivity3;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.model.bean.Feeds;
import com.waynell.videolist.a.a.b_2;
import com.waynell.videolist.a.a.d;

public class HotPostsActivity extends BaseActivity3 {
    private String channelId;

    @Override
    public void initViews() {
        setTitle(getString(R.string.hot_posts));
        // The key is "channelId", not ChannelActivity's "channel_id"; start is what writes it.
        channelId = getIntent().getStringExtra("channelId");
        super.initViews();
    }

    @Override
    protected void loadFeeds(final int page) {
        ApiService2.getInstance().getHotPosts(channelId, String.valueOf(UserSessionManager.getInstance(HotPostsActivity.this).getUserId()), "" + page, "" + pageSize).enqueue(new ApiCallback<Feeds>() {
            @Override
            public void onSuccess(Feeds feeds) {
                boolean update = false;
                // Page zero clears the list; update is true only when items were shown before the
                // reload.
                if(page <= 0) {
                    if (feedItems.size() > 0)
                        update = true;
                    feedItems.clear();
                }
                // hasMore is set to the negation of what transferDate returns after appending the
                // page.
                setHasMore(!feeds.get_embedded().transferDate(feedItems));
                finishLoading();
                if (update) {
                    // Re-activate the first visible item once the reloaded list is laid out
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (videoListManager == null)
                                videoListManager = new d(new b_2(), feedItems);
                            if (layoutManager.c() == 0)
                                videoListManager.a(layoutManager, 0);
                        }
                    });
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                // Failures report through setLoadResult and show no message, unlike the channel
                // page.
                setLoadResult(false, true);
                finishLoading();
            }
        });
    }

    /** The hot posts show as the channel's posts do. */
    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new ChannelFeedsAdapter(feedItems, this, this);
    }

    public static void start(Context context, String channelId) {
        Intent launch = new Intent();
        launch.setClass(context, HotPostsActivity.class);
        launch.putExtra("channelId", channelId);
        context.startActivity(launch);
    }
}
