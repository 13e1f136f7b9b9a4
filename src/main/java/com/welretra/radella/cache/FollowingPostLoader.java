/*
 * Pages the user's following feed. A remote fetch returns brief entries from two timelines, which
 * are merged into one sorted list without duplicates, filtered for blocked posts and saved as JSON
 * in per-user shared preferences. On first load those cached briefs are read back. Each page's
 * post ids are then resolved into posts, from the local database on reload and through
 * PostRepository's default source list otherwise, and turned into FeedPost items.
 */
package com.welretra.radella.cache;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import app.network.api.ApiClient;
import app.network.api.ApiSchedulers;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sytavik.welretra.analytics.AnalyticsLogger;
import com.sytavik.welretra.protocol.model.FollowingPostBrief;
import com.sytavik.welretra.protocol.model.FollowingPostList;
import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.protocol.model.PostContent;
import com.welretra.radella.ad.PostAdInserter;
import com.welretra.radella.common.RxCompose;
import com.welretra.radella.feedmodel.FeedPost;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class FollowingPostLoader extends PagedLoader<FollowingPostBrief,FeedPost> {

    private static final String PREFS_NAME = "FollowingPost";
    private static final String KEY_BRIEFS = "FollowingPostBrief";

    public FollowingPostLoader(){
        // Pages hold ten briefs instead of the default twenty.
        super(10);
    }

    private void savePosts(List<Post> posts){
        PostDbWriter.savePostsAsync(DbManager.getCommonDb().postDao(), posts, false);
    }

    // Preferences file per user.
    private String getPrefsName(){
        // For user id 42 this gives FollowingPost_user_42, so each user's briefs are kept apart.
        return PREFS_NAME + "_user_" + DbManager.getUserId();
    }

    private void saveBriefs(List<FollowingPostBrief> briefs){
        try {
            SharedPreferences prefs = DbManager.getComponent().getApplicationContext().getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            String json = new Gson().toJson(briefs);
            editor.putString(KEY_BRIEFS, json);
            // commit writes synchronously and its result is ignored; any exception is only
            // printed.
            editor.commit();
            pageList.setHasMore(briefs.size() == 0);
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    @NonNull
    protected List<FollowingPostBrief> loadCached(){
        try {
            SharedPreferences prefs = DbManager.getComponent().getApplicationContext().getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
            Type listType = new TypeToken<List<FollowingPostBrief>>() {
            }.getType();
            // A missing key reads as an empty JSON array, so a first run yields an empty list; any
            // parse or lookup exception also ends in an empty list below.
            List<FollowingPostBrief> ret = new Gson().fromJson(prefs.getString(KEY_BRIEFS, "[]"), listType);
            // Briefs that were saved before a user was blocked are filtered out here.
            return BlockManager.getInstance().removeBlockedPosts(ret);
        } catch (Exception e){
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    @Override
    protected List<BatchLoader.BatchSource<Long,Post>> getPendingFetches(){
       List<BatchLoader.BatchSource<Long, Post>> ret = new ArrayList<>();
       ret.add(createLocalPostSource());
       return ret;
    }

    // Loads posts from the local database.
    private BatchLoader.BatchSource<Long, Post> createLocalPostSource(){
        return new BatchLoader.BatchSource<Long, Post>() {

            @Override
            public Observable<List<Post>> fetch(List<Long> idList) {
                // The database read runs on the IO scheduler, and its rows are then merged with
                // cached posts by PostRepository. No fallback is overridden, so a database error
                // fails the whole resolve.
                return Observable.fromCallable(()->PostDbWriter.loadPostsByIds(DbManager.getCommonDb().postDao(), idList))
                        .subscribeOn(Schedulers.io())
                        .map(localPosts -> PostRepository.mergePostsWithCache(localPosts, true));
            }
        };
    }

    // Newest first, then by post id descending, then by sharing user ascending.
    private Comparator<FollowingPostBrief> briefComparator(){
        return new Comparator<FollowingPostBrief>() {
            @Override
            public int compare(FollowingPostBrief first, FollowingPostBrief second) {
                // Createtime is compared first, then post id, then sharer. Equal time, post and
                // sharer compare as 0, which mergeSorted treats as a duplicate.
                if(first.createtime > second.createtime){
                    return -1;
                } else if(first.createtime < second.createtime ){
                    return 1;
                } else if(first.postid > second.postid){
                    return -1;
                } else if(first.postid < second.postid){
                    return 1;
                } else if(first.shareuserid > second.shareuserid){
                    return 1;
                } else if(first.shareuserid < second.shareuserid){
                    return -1;
                } else {
                    return 0;
                }
            }
        };
    }

    @Override
    public RemoteSource<List<FollowingPostBrief>> createRemoteSource() {
        return new RemoteSource<List<FollowingPostBrief>>() {
            @Override
            public Observable<List<FollowingPostBrief>> fetch() {
                // Counts every request in analytics; the two handlers below count successes and
                // failures.
                AnalyticsLogger.logEvent(null, "接口统计", "Following接口", "总请求数", 1L);
                return ApiClient.getService().fetchFollowingPosts(ApiSchedulers.EMPTY)
                        .compose(RxCompose.unwrapResponse(false))
                        .doOnNext(new Consumer<FollowingPostList>(){

                            @Override
                            public void accept(FollowingPostList followingPostList) throws Exception {
                                AnalyticsLogger.logEvent(null, "接口统计", "Following接口", "接口处理成功数", 1L);
                            }
                        })
                        .doOnError(new Consumer<Throwable>(){

                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                AnalyticsLogger.logEvent(null, "接口统计", "Following接口", "接口处理失败数", 1L);
                            }
                        })
                        .flatMap(new Function<FollowingPostList, ObservableSource<List<FollowingPostBrief>>>() {
                            @Override
                            public ObservableSource<List<FollowingPostBrief>> apply(FollowingPostList followingPostList) throws Exception {
                                // Merging happens before the block filter, so blocked entries from
                                // both timelines are removed together.
                                return BlockManager.getInstance().filterBlockedPosts(mergeTimelines(followingPostList));
                            }
                        })
                        .doOnNext(posts -> saveBriefs(posts));
            }
        };
    }

    public void saveContents(List<? extends PostContent> contents) {
        // Reduces the content list to FeedPost items, whose posts are then written to the database
        // asynchronously.
        List<FeedPost> fetched = PostAdInserter.filterContentItems(contents);
        saveFetched(fetched);
    }

    private void saveFetched(List<FeedPost> contents){
        // Null or empty input writes nothing.
        if(contents == null || contents.isEmpty()){
            return;
        }
       List<Post> posts = new ArrayList<>();
       for(FeedPost item : contents){
           posts.add(item.post);
       }
       savePosts(posts);
    }

    /**
     * User timeline entries go in first, so when both timelines carry entries that compare equal,
     * the user timeline's copy is kept.
     */
    private List<FollowingPostBrief> mergeTimelines(FollowingPostList list){
       List<FollowingPostBrief> ret = new ArrayList<FollowingPostBrief>();
       mergeSorted(list.usertimelinelist, ret);
       mergeSorted(list.viptimelinelist, ret);
       return ret;
    }

    // Inserts items not yet present at their sorted position.
    private void mergeSorted(List<FollowingPostBrief> from, List<FollowingPostBrief> to){
        Comparator<FollowingPostBrief> comparator = briefComparator();
        for(FollowingPostBrief item : from){
            // binarySearch needs the target list to be sorted by the same comparator; this holds
            // because every insert lands at the returned insertion point. A miss returns minus the
            // insertion point minus one, so -3 inserts at index 2. A match drops the item,
            // including duplicates within from.
            int pos = Collections.binarySearch(to, item, comparator);
            if(pos < 0){
                to.add(-pos-1, item);
            }
        }
    }

    @Override
    public List<FeedPost> convert(List<FollowingPostBrief> listData, Map<Long, Post> postMap) {
        List<FeedPost> contents = new ArrayList<>();
        for(FollowingPostBrief item : listData){
            // Briefs whose post was not resolved, or whose poster is now blocked, are left out, so
            // a page can hold fewer items than it has briefs.
            Post post = postMap.get(item.getPostId());
            if(post != null && !BlockManager.getInstance().isBlocked(post.getPosterId().longValue())){
               contents.add(FeedPost.fromFollowingBrief(post, item));
            }
        }
        return contents;
    }

    @Override
    protected void onPageLoaded(List<FollowingPostBrief> briefs){
        pageList.setHasMore(pageList.size() == 0);
        super.onPageLoaded(briefs);
    }
}
