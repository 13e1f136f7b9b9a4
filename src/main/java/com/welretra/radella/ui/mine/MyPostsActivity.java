/*
 * Lists posts for the signed-in user on top of BaseActivity3's paged list. loadPage fetches one
 * page through getPosts and merges it into feedList, replacing the list when the page is 0 or
 * less. A NetChangeBean event reloads the list when connectivity returns and marks it as ended
 * when connectivity is lost.
 */
package com.welretra.radella.ui.mine;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.base.BaseActivity3;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.model.bean.Feeds;
import com.welretra.radella.model.bean.NetChangeBean;

import org.greenrobot.eventbus.Subscribe;

public class MyPostsActivity extends BaseActivity3 {

    @Override
    public void initViews() {
        super.initViews();
        setTitle(this.getString(R.string.my_posts));
    }

    @Subscribe
    public void onEvent(final NetChangeBean net) {
        // The event may arrive off the main thread, so the state changes and refresh are run on
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (net.isConnection()) {
                    updateState(false);
                    if (recyclerView != null) {
                        refreshList(recyclerView);
                    }
                } else {
                    // Clearing isLoading while offline means a pending load does not block the
                    // next refresh once the network returns.
                    isLoading = false;
                    updateState(true);
                }
            }
        });
    }

    @Override
    protected void loadPage(int page) {
        ApiService2.getInstance()
                .getPosts(
                        String.valueOf(UserSessionManager.getInstance(MyPostsActivity.this).getUserId()),
                        String.valueOf(UserSessionManager.getInstance(MyPostsActivity.this).getUserId()),
                        "" + page,
                        "" + pageSize)
                .enqueue(new ApiCallback<Feeds>() {
                    @Override
                    public void onSuccess(Feeds data) {
                        boolean hasData = false;
                        // On the first page, the code notes whether the list was already
                        // populated, then clears it so the results replace the old items.
                        if (page <= 0) {
                            hasData = feedList.size() > 0;
                            feedList.clear();
                        }

                        Feeds._embedded embeddedBean = data.get_embedded();
                        // The returned flag is used as "more pages remain", and updateState gets
                        // its negation.
                        boolean hasMore = embeddedBean.transferDate(feedList);
                        updateState(!hasMore);

                        showEmptyMessage(R.string.empty_my_post);
                        finishLoading();
                        // This runs only when a first-page reload replaced existing items. It is
                        // posted to recyclerView so it runs after the current layout pass, and the
                        // adapter object is created once and then reused.
                        if (hasData) {
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (videoListAdapter == null) {
                                        videoListAdapter = new com.waynell.videolist.a.a.d(
                                                new com.waynell.videolist.a.a.b_2(), feedList);
                                    }
                                    if (listView.c() == 0) {
                                        videoListAdapter.a(listView, 0);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        // Unlike MyCollectionActivity, a failure reports the load result through
                        // setLoadResult and shows the unstable-connection message instead of the
                        // empty-list text.
                        setLoadResult(false, true);
                        showEmptyMessage(R.string.your_internet_connection_is_unstable);
                        finishLoading();
                    }
                });
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new PostsAdapter(null, feedList, this, null);
    }

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MyPostsActivity.class);
        context.startActivity(intent);
    }
}
