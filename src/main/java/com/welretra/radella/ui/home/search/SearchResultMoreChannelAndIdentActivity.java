/*
 * Runs a paged search for identities and channels matching a text passed in the start intent, and
 * lets the user follow or unfollow any result in place. Each page's identities and then its
 * channels go into one mixed list shared with the adapter. Follow changes go to the server, and
 * the confirmed state is broadcast as a FollowEvent. This activity also subscribes to that event
 * between initViews and onDestroy, so the matching row is updated and redrawn whichever screen
 * posted it.
 */
package com.welretra.radella.ui.home.search;

import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;

import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.base.BaseActivity4;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.model.bean.ChannelDetailBean;
import com.welretra.radella.model.bean.IdentitiesAndChannels;
import com.welretra.radella.model.bean.UserInfoOtherBean;
import com.welretra.radella.model.event.FollowEvent;
import com.welretra.radella.utils.AppUtils;
import com.welretra.radella.utils.BoolUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 频道搜索界面
 */
public class SearchResultMoreChannelAndIdentActivity extends BaseActivity4 implements FollowContract.View2{
    /**
     * Mixed list of UserInfoOtherBean and ChannelDetailBean items, owned by the adapter built in
     * createAdapter and changed in place by the callbacks here.
     */
    private ArrayList<Object> results;
    private String searchStr;

    @Override
    public void initViews() {
        super.initViews();
        // Must be read before the first loadPage, because every request sends searchStr.
        searchStr=getIntent().getStringExtra("searchStr");
        loadPage(startPage);
        EventBus.getDefault().register(this);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        results = new ArrayList<>();
        return new SearchResultAdapter(results, this);
    }

    @Override
    protected void loadPage(final int page) {
        // Requests pages of 10. A page of 0 or less replaces the list and any later page appends
        // to it. For example, page 0 with 3 identities and 2 channels gives 5 rows and totalCount
        // 5; a next page with 4 more makes totalCount 9.
        ApiService2.getInstance().searchIdentitiesAndChannels(String.valueOf(UserSessionManager.getInstance(this).getUserId()),searchStr, page+"", "10").enqueue(new ApiCallback<IdentitiesAndChannels>() {
            @Override
            public void onSuccess(IdentitiesAndChannels iaC) {
                if(page<=0){
                    results.clear();
                }
                if(iaC.getIdentities()!=null){
                    results.addAll(iaC.getIdentities());
                }
                if(iaC.getChannels()!=null){
                    results.addAll(iaC.getChannels());
                }
                // totalCount counts every row loaded so far, not only the rows from this page.
                totalCount = results.size();
                adapter.notifyDataSetChanged();
                onLoadFinished();
            }

            @Override
            public void onFailure(String msg) {
                showError(msg);
                onLoadFinished();
            }
        });
    }

    @Override
    protected void refresh() {
        // Pull-to-refresh only stops the indicator and reloads nothing.
        finishRefresh();
    }

    @Override
    public void onPlaceholder() {

    }

    @Override
    public void toggleUserFollow(final UserInfoOtherBean bean) {
        // Users cannot follow themselves, so nothing happens when the result is the signed-in
        // identity.
        if(!String.valueOf(UserSessionManager.getInstance(this).getUserId()).equals(bean.getIdentity().getId())){
            final String realUser = String.valueOf(UserSessionManager.getInstance(this).getUserId());
            // The request body carries the wanted state, computed before the bean is flipped on
            // the next line.
            final UserInfoOtherBean user = new UserInfoOtherBean();
            user.setFollowed(!bean.isFollowed());
            // toggled right away, reverted if the request fails
            bean.setFollowed(!bean.isFollowed());
            ApiService2.getInstance().updateUserFollow(realUser,bean.getIdentity().getId(),user).enqueue(new ApiCallback<UserInfoOtherBean>() {
                @Override
                public void onSuccess(UserInfoOtherBean data) {
                    // The server's answer wins over the optimistic flip. The posted event reaches
                    // onEvent below, which redraws the row.
                    bean.setFollowed(data.isFollowed());
                    EventBus.getDefault().post(new FollowEvent(data.isFollowed(),bean.getIdentity().getId(),0));
                }

                @Override
                public void onFailure(String msg) {
                    bean.setFollowed(!bean.isFollowed());
                }
            });
        }
    }

    @Override
    public void toggleChannelFollow(final ChannelDetailBean channel) {
        if (!BoolUtils.isTrue(channel.getFollowed())) {
            // Following sends the formatted user identity plus a newline as a text/plain body.
            // Unfollowing passes the raw user id instead.
            RequestBody body = RequestBody.create(MediaType.parse("text/plain"), AppUtils.formatIdentity(String.valueOf(UserSessionManager.getInstance(this).getUserId())) + "\n");
            ApiService2.getInstance().followChannel(channel.getChannel().getId(), body).enqueue(new ApiCallback<Void>() {
                @Override
                public void onSuccess(Void data) {
                    // Unlike users, a channel's state changes only after the server confirms.
                    channel.setFollowed(true);
                    EventBus.getDefault().post(new FollowEvent(true,channel.getChannel().getId(),1));
                }
                @Override
                public void onFailure(String msg) {
                    showError(msg);
                }
            });
        } else {
            ApiService2.getInstance().unfollowChannel(channel.getChannel().getId(), String.valueOf(UserSessionManager.getInstance(this).getUserId())).enqueue(new ApiCallback<Void>() {
                @Override
                public void onSuccess(Void data) {
                    channel.setFollowed(false);
                    EventBus.getDefault().post(new FollowEvent(false,channel.getChannel().getId(),1));
                }
                @Override
                public void onFailure(String msg) {
                    showError(msg);
                }
            });
        }
    }
    public static void start(Context context,String searchStr) {
        Intent starter = new Intent();
        starter.setClass(context, SearchResultMoreChannelAndIdentActivity.class);
        starter.putExtra("searchStr",searchStr);
        context.startActivity(starter);
    }
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    /**
     * Type 0 events match a user row by identity id, and any other type matches a channel row by
     * channel id. Only the first matching row is updated and redrawn.
     */
    @Subscribe
    public void onEvent(FollowEvent event) {
        for (int i=0;i<results.size();i++){
            if(event.getType()==0){
                if(results.get(i) instanceof UserInfoOtherBean){
                    if(((UserInfoOtherBean) results.get(i)).getIdentity().getId().equals(event.getId())){
                        ((UserInfoOtherBean) results.get(i)).setFollowed(event.isFollowed());
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
            }else{
                if(results.get(i) instanceof ChannelDetailBean){
                    if(((ChannelDetailBean) results.get(i)).getChannel().getId().equals(event.getId())){
                        ((ChannelDetailBean) results.get(i)).setFollowed(event.isFollowed());
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        }
    }
}
