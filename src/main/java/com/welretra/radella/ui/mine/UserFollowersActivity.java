/*
 * Shows a paged list of users who follow, or are followed by, the user whose id arrives in the
 * launch intent, and lets the viewer follow any of them or open their posts. The launch extras set
 * up the screen once in initData, which picks the title and the endpoint and requests page 0. Each
 * page request sends the viewed user's id and the logged-in user's id, then fills the shared
 * userList that the adapter displays. Follow taps from the adapter go to the server, update the
 * row, and broadcast a FollowEvent.
 */
package com.welretra.radella.ui.mine;

import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;

import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.base.BaseActivity4;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.model.bean.UserInfoOtherBean;
import com.welretra.radella.model.event.FollowEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class UserFollowersActivity extends BaseActivity4 implements FollowersAdapter.OnUserActionListener {
    private String userId;
    private ArrayList<UserInfoOtherBean> userList = new ArrayList<>();
    /**
     * Defaults to true and is read once from the intent, so one activity instance only ever shows
     * followers or only ever shows following.
     */
    private boolean showFollowers = true;


    @Override
    public void initData() {
        super.initData();

        // With no "follow" extra the screen opens as the followers list.
        showFollowers = getIntent().getBooleanExtra("follow", true);
        if (showFollowers) {
            setTitle(R.string.nd_channel_followers_title);
        } else {
            setTitle(R.string.following1);
        }
        userId = getIntent().getStringExtra("user_id");
        // Pages count from 0, so this first request replaces whatever userList holds.
        loadData(0);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new FollowersAdapter(userList, this);
    }

    @Override
    protected void loadData(final int page) {
        if (showFollowers) {
            fetchFollowers(page);
        } else {
            fetchFollowing(page);
        }
    }

    private void fetchFollowers(final int page) {
        // Page and page size go out as strings; page 2 with a pageSize of 20 sends "2" and "20".
        ApiService2.getInstance().getFollowers(userId, String.valueOf(UserSessionManager.getInstance(UserFollowersActivity.this).getUserId()), page + "", pageSize + "")
                .enqueue(new ApiCallback<ArrayList<UserInfoOtherBean>>() {
                    @Override
                    public void onSuccess(ArrayList<UserInfoOtherBean> data) {
                        if (data != null) {
                            // Only page 0 clears the list; later pages append, so after pages 0
                            // and 1 of 20 items the adapter holds 40 rows in server order.
                            if (page == 0) {
                                userList.clear();
                            }
                            userList.addAll(data);
                            adapter.notifyDataSetChanged();
                            // the flag tells whether the load failed
                            onLoadFinished(false);
                        }
                    }

                    @Override
                    public void onFailure(String err) {
                        showToast(err);
                        onLoadFinished(true);
                    }
                });
    }

    private void fetchFollowing(final int page) {
        // Same request and list handling as fetchFollowers, aimed at the accounts this user
        // follows.
        ApiService2.getInstance().getFollowings(userId,
                String.valueOf(UserSessionManager.getInstance(UserFollowersActivity.this).getUserId()),
                page + "",
                pageSize + "")
                .enqueue(new ApiCallback<ArrayList<UserInfoOtherBean>>() {
                    @Override
                    public void onSuccess(ArrayList<UserInfoOtherBean> data) {
                        if (data != null) {
                            if (page == 0) {
                                userList.clear();
                            }
                            userList.addAll(data);
                            adapter.notifyDataSetChanged();
                            onLoadFinished(false);
                        }
                    }

                    @Override
                    public void onFailure(String err) {
                        showToast(err);
                        onLoadFinished(true);
                    }
                });
    }

    @Override
    protected void onLoadMore() {
        loadMore();
    }


    @Override
    public void onFollowClicked(UserInfoOtherBean user) {
        if (user != null) {
            followUser(user);
        }
    }

    private void followUser(final UserInfoOtherBean user) {
        // The request body is a fresh bean with only the followed flag set, sent for the tapped
        // user's identity id.
        UserInfoOtherBean other = new UserInfoOtherBean();
        other.setFollowed(true);
        ApiService2.getInstance().setFollowStatus(String.valueOf(UserSessionManager.getInstance(UserFollowersActivity.this).getUserId()), user.getIdentity().getId(), other)
                .enqueue(new ApiCallback<UserInfoOtherBean>() {
                    @Override
                    public void onSuccess(UserInfoOtherBean res) {
                        // The row is marked followed only after the server accepts the request, so
                        // the UI never runs ahead of the server.
                        user.setFollowed(true);
                        // indexOf returns -1 when the list no longer holds this user, and then no
                        // row is refreshed.
                        int index = userList.indexOf(user);
                        if (index != -1) {
                            adapter.notifyItemChanged(index);
                        }
                        // The event carries the followed value from the server response, not the
                        // local true, along with the user's identity id.
                        EventBus.getDefault().post(new FollowEvent(res.isFollowed(), user.getIdentity().getId()));
                    }

                    @Override
                    public void onFailure(String err) {
                        showToast(err);
                        // On failure the user is reset to not followed, whatever the flag held
                        // before the tap.
                        user.setFollowed(false);
                        int index = userList.indexOf(user);
                        if (index != -1) {
                            adapter.notifyItemChanged(index);
                        }
                    }
                });
    }

    @Override
    public void openUserPosts(UserInfoOtherBean user) {
        if (user != null) {
            UserPostsActivity.launch(this, user.getIdentity().getId());
        }
    }

    /**
     * The extra keys "user_id" and "follow" must match the ones initData reads; showFollow false
     * opens the following list.
     */
    public static void start(Context context, String userId, boolean showFollow) {
        Intent i = new Intent();
        i.setClass(context, UserFollowersActivity.class);
        i.putExtra("user_id", userId);
        i.putExtra("follow", showFollow);
        context.startActivity(i);
    }

}
