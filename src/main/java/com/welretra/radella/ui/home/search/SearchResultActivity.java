/*
 * Search results for a keyword taken from the launch intent. The first page runs a
 * people-and-channel search and a feed search together, and later pages fetch more feeds only.
 * Identity and channel matches go into searchResults, shared with SearchResultAdapter, and are
 * shown as up to three header rows plus a "more" row ahead of the feed rows in items. Follow
 * toggles from the adapter go to the server, and FollowEvent updates refresh the matching header
 * rows.
 */
package com.welretra.radella.ui.home.search;

import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.R;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.base.BaseFeedListActivity;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.HomeModel.item.FeedItem;
import com.welretra.radella.model.HomeModel.item.FeedItemViewModel;
import com.welretra.radella.model.HomeModel.item.ImageFeedItem;
import com.welretra.radella.model.HomeModel.item.ImageFeedItem2;
import com.welretra.radella.model.HomeModel.item.HeaderViewModel;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.model.bean.ChannelDetailBean;
import com.welretra.radella.model.bean.Feeds;
import com.welretra.radella.model.bean.IdentitiesAndChannels;
import com.welretra.radella.model.bean.ImageBean;
import com.welretra.radella.model.bean.UserInfoOtherBean;
import com.welretra.radella.model.event.FollowEvent;
import com.welretra.radella.utils.AppUtils;
import com.welretra.radella.utils.BoolUtils;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class SearchResultActivity extends BaseFeedListActivity implements SearchResultAdapter.Listener {

    private String searchKeyword;
    private List<Feeds.FeedsItem> feeds;
    private ArrayList<Object> searchResults;
    private ArrayList<Object> pendingResults;
    @Override
    public void initData() {

        // Sets up the refresh list before the delayed first load below uses it.
        super.setupRefreshList();
        searchKeyword = getIntent().getStringExtra("searchStr");

        setTitle(searchKeyword);
        setEmptyText(R.string.empty_search_result);
        // Posted to the refresh layout with a 100 ms delay, this shows the spinner and then runs
        // the first load.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                onRefreshData();
            }
        }, 100);
    }

    @Override
    public void onRefreshData() {
        // The keyword is read from the intent again on each refresh, and a null keyword loads
        // nothing.
        searchKeyword = getIntent().getStringExtra("searchStr");
        if (searchKeyword != null) {
            loadPage(page);
        }
    }

    public void loadSearchData() {
        ApiService2 apiService = ApiService2.getInstance();

        // zip waits for both responses and fails as a whole through onError if either one fails.
        // The combiner runs before observeOn, so it only puts results in fields, and items and the
        // adapter are changed later in onNext on the main thread.
        Observable
                .zip(ApiService2.rx(apiService.searchIdentitiesAndChannels(String.valueOf(UserSessionManager.getInstance(this).getUserId()), searchKeyword, "" + page, "" + pageSize))
                        , ApiService2.rx(apiService.searchFeeds(String.valueOf(UserSessionManager.getInstance(this).getUserId()), searchKeyword, "" + page, "" + pageSize)),
                        new Func2<IdentitiesAndChannels, Feeds, Void>() {
                            @Override
                            public Void call(IdentitiesAndChannels identitiesAndChannels, Feeds searchedFeeds) {
                                // Identities are added before channels, so user rows come first
                                // among the headers.
                                pendingResults = new ArrayList<>();
                                if (identitiesAndChannels.getIdentities() != null) {
                                    pendingResults.addAll(identitiesAndChannels.getIdentities());
                                }
                                if (identitiesAndChannels.getChannels() != null) {
                                    pendingResults.addAll(identitiesAndChannels.getChannels());
                                }
                                feeds = searchedFeeds.get_embedded().getFeeds();

                                return null;
                            }
                        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                        onLoadComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        showError(e.getMessage());
                        finishLoading();
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        // Only page 0 clears the rows, while searchResults is replaced on every
                        // call.
                        if (page == 0) {
                            items.clear();
                        }
                        searchResults.clear();
                        searchResults.addAll(pendingResults);

                        // At most three result headers, plus a "more" row when there are over
                        // three: 5 results give 3 + 1 = 4 headers, and 2 results give 2.
                        for (int i = 0; i < 3 && i < searchResults.size(); i++) {
                            items.add(new HeaderViewModel());
                        }
                        if (searchResults.size() > 3) {
                            items.add(new HeaderViewModel());
                        }
                        // headerCount records how many rows come before the feed rows.
                        headerCount = items.size();
                        appendFeeds(feeds, items);
                        adapter.notifyDataSetChanged();
                        finishLoading();
                    }
                });
    }

    /**
     * The same mapping as the guide screen: no videos gives a FeedItem, a first video of type "1"
     * an ImageFeedItem2, and any other type an ImageFeedItem. For forwarded posts, the forwarded
     * post's videos decide, and an empty or null list adds nothing and returns false.
     */
    public boolean appendFeeds(List<Feeds.FeedsItem> embeddedFeeds, ArrayList<com.waynell.videolist.a.b.a_2> feeds) {
        boolean result = embeddedFeeds != null && embeddedFeeds.size() > 0;
        if (result) {
            ArrayList<ImageBean> videos;
            for (int i = 0; i < embeddedFeeds.size(); i++) {
                if (embeddedFeeds.get(i).getPost().getForwardedPost() == null) {
                    videos = embeddedFeeds.get(i).getPost().getVideos();
                } else {
                    videos = embeddedFeeds.get(i).getPost().getForwardedPost().getVideos();
                }
                if (videos != null && videos.size() > 0) {
                    if (!"1".equals(videos.get(0).getType())) {
                        feeds.add(new ImageFeedItem(embeddedFeeds.get(i)));
                    } else {
                        feeds.add(new ImageFeedItem2(embeddedFeeds.get(i)));
                    }
                } else {
                    feeds.add(new FeedItem(embeddedFeeds.get(i)));
                }

            }
        }
        return result;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // Allocated once and shared with the adapter, which is why onNext clears and refills it in
        // place rather than replacing it.
        searchResults = new ArrayList<>();
        return new SearchResultAdapter(items, this, this, searchResults, this);
    }

    @Override
    protected void loadPage(int page) {
        // Page 0 or below runs the combined search, and any later page fetches only more feeds.
        if (page <= 0) {
            loadSearchData();
        } else {
            ApiService2.getInstance().searchMoreFeeds(String.valueOf(UserSessionManager.getInstance(this).getUserId()), searchKeyword, "" + page, "" + pageSize).enqueue(new ApiCallback<Feeds>() {
                @Override
                public void onSuccess(Feeds feeds) {
                    // transferDate is given items, and its negated result is passed to
                    // finishLoading.
                    SearchResultActivity.this.finishLoading(!feeds.get_embedded().transferDate(SearchResultActivity.this.items));

                }

                @Override
                public void onFailure(String error) {
                    SearchResultActivity.this.showError(error);
                    // On failure, loading ends with true, the same flag passed on the success path
                    // when transferDate returns false.
                    SearchResultActivity.this.finishLoading(true);
                }
            });

        }
    }

    public static void startSearchResult(Context context, String searchStr) {
        Intent intent = new Intent();
        intent.setClass(context, SearchResultActivity.class);
        intent.putExtra("searchStr", searchStr);
        context.startActivity(intent);

    }

    @Override
    public void finish() {
        super.finish();
        // Zero animations make the screen close without a transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void openMoreResults() {
        SearchResultMoreChannelAndIdentActivity.start(this, searchKeyword);
    }

    @Override
    public void toggleFollowIdentity(final UserInfoOtherBean userInfo) {
        // Users cannot follow themselves, so nothing happens when the identity is the current
        // user.
        if(!String.valueOf(UserSessionManager.getInstance(this).getUserId()).equals(userInfo.getIdentity().getId())){
            final String currentUserId = String.valueOf(UserSessionManager.getInstance(this).getUserId());
            final UserInfoOtherBean updateBean = new UserInfoOtherBean();
            // The request body carries the new state, and the local flag is flipped at once so the
            // row updates before the reply. Success then copies the server's value, and failure
            // flips the flag back.
            updateBean.setFollowed(!userInfo.isFollowed());
            userInfo.setFollowed(!userInfo.isFollowed());
                    ApiService2.getInstance().followIdentity(currentUserId, userInfo.getIdentity().getId(), updateBean).enqueue(new ApiCallback<UserInfoOtherBean>() {
                        @Override
                        public void onSuccess(UserInfoOtherBean userInfoOtherBean) {
                            userInfo.setFollowed(userInfoOtherBean.isFollowed());
                            // On success, the state is also copied into every feed row posted by
                            // this identity, so the header and the feed rows agree.
                            for (int i = 0; i < items.size(); i++) {
                                if (items.get(i) instanceof FeedItemViewModel) {
                                    if (userInfo.getIdentity().getId().equals(((FeedItemViewModel) items.get(i)).getItem().getPost().getPoster().getId())) {
                                        ((FeedItemViewModel) items.get(i)).getItem().getPost().setFollowed(userInfoOtherBean.isFollowed());
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(String s) {
                            userInfo.setFollowed(!userInfo.isFollowed());
                        }
                    });
        }

    }

    @Override
    public void toggleFollowChannel(final ChannelDetailBean channel) {
        // The current flag decides the call. When not followed, a follow request is sent with a
        // text/plain body of the formatted user id plus a newline. Otherwise an unfollow is sent
        // by user id. The local flag changes only after the server succeeds.
        if (!BoolUtils.isTrue(channel.getFollowed())) {

            RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), AppUtils.formatIdentity(String.valueOf(UserSessionManager.getInstance(this).getUserId())) + "\n");
            ApiService2.getInstance().followChannel(channel.getChannel().getId(), requestBody).enqueue(new ApiCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    channel.setFollowed(true);
                }

                @Override
                public void onFailure(String s) {
                    SearchResultActivity.this.showError(s);
                }
            });
        } else {
            ApiService2.getInstance().unfollowChannel(channel.getChannel().getId(), String.valueOf(UserSessionManager.getInstance(this).getUserId())).enqueue(new ApiCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    channel.setFollowed(false);
                }

                @Override
                public void onFailure(String s) {
                    SearchResultActivity.this.showError(s);
                }
            });
        }

    }


    @Subscribe
    public void onEvent(FollowEvent event) {

        // Only the first three results are checked, matching the at most three result headers.
        // Event type 0 means a user and any other type means a channel, and the loop stops at the
        // first match after notifying that position.
        for (int i = 0; i < searchResults.size() && i < 3; i++) {
            if (event.getType() == 0) { // 用户
                if (searchResults.get(i) instanceof UserInfoOtherBean) {
                    if (((UserInfoOtherBean) searchResults.get(i)).getIdentity().getId().equals(event.getId())) {
                        ((UserInfoOtherBean) searchResults.get(i)).setFollowed(event.isFollowed());
                        adapter.notifyItemChanged(i);
                        return;
                    }
                }
            } else { //频道
                if (searchResults.get(i) instanceof ChannelDetailBean) {
                    if (((ChannelDetailBean) searchResults.get(i)).getChannel().getId().equals(event.getId())) {
                        ((ChannelDetailBean) searchResults.get(i)).setFollowed(event.isFollowed());
                        adapter.notifyItemChanged(i);
                        return;
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
