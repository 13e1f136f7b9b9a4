/*
 * Loads a user's posts page by page, keeps the accumulated list, and handles post selection and
 * deletion. fetchPage is the shared pipeline. requestPosts and processResponse run on a
 * single-thread executor; then, on the main thread, a successful response updates currentPage,
 * posts and isEnd before resultTransformer wraps it. loadPage delivers results to postsResult on
 * the main thread. nextPageObservable returns a stream for the caller to subscribe to, which drops
 * LOADING results and posts the rest from io. Subclasses override requestPosts, processResponse
 * and requestDelete to reuse this flow with other endpoints.
 */
package com.welretra.radella.ui.user;

import android.app.Application;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.locale.SingleLiveEvent;
import app.network.api.ApiSchedulers;

import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.model.Status;
import com.sytavik.welretra.protocol.model.DeletePostParam;
import com.sytavik.welretra.protocol.model.PageData;
import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.protocol.model.PostContent;
import com.sytavik.welretra.protocol.model.UserMainPostPageParam;
import com.welretra.radella.ui.BaseViewModel;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class UserPostListViewModel extends BaseViewModel {
    public static final int REQUEST_CODE = 14001;
    /**
     * Static, so every instance shares one worker thread, and requests and response processing
     * from all instances run one at a time.
     */
    private static Executor executor = Executors.newSingleThreadExecutor();
    private long userId;
    private int currentPage = 0;
    /**
     * Sent as the page size on every request and used as the list's initial capacity.
     */
    private final int pageSize = 10;
    /**
     * Changed only in main-thread steps of fetchPage and deletePost; getPosts returns this same
     * list object.
     */
    private ArrayList<Post> posts = new ArrayList<>(pageSize);

    private SingleLiveEvent<Resource<PageData<Post>>> postsResult = new SingleLiveEvent<>();
    private MutableLiveData<Resource<Object>> deleteResult = new SingleLiveEvent<>();
    /**
     * Carries the whole current list and the index of the chosen post, set by selectPost.
     */
    private SingleLiveEvent<Pair<PageData<Post>, Integer>> pageSelection = new SingleLiveEvent<>();
    private MutableLiveData<ApiSchedulers> actionResult = new SingleLiveEvent<>();

    /**
     * Taken from the last successful page's isend field; non-zero means no more pages.
     */
    private boolean isEnd = false;

    public UserPostListViewModel(@NonNull Application application) {
        super(application);
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }


    public void refresh() {
        // Page 1 clears the list before appending, so refresh replaces the list rather than adding
        // to it.
        loadPage(1);
    }

    public void loadMore() {
        // currentPage advances only after a successful response, so after a failed load this
        // requests the same page again. For example, currentPage 2 requests page 3, and only
        // success sets it to 3.
        loadPage(currentPage + 1);
    }

    public void loadPage(int pageIndex) {
        addDisposable(fetchPage(userId, pageIndex, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(postsResult::setValue));
    }

    public Flowable<Resource<PageData<Post>>> nextPageObservable() {
        // The stream is not subscribed here; the caller owns the subscription. Each non-LOADING
        // result is also posted to postsResult from an io thread.
        return fetchPage(userId, currentPage + 1, pageSize)
                .observeOn(Schedulers.io())
                .filter(result -> result.status != Status.LOADING)
                .doOnNext(result -> postsResult.postValue(result));
    }

    public LiveData<Pair<PageData<Post>, Integer>> getPageSelection() {
        return pageSelection;
    }

    private Flowable<Resource<PageData<Post>>> fetchPage(long forUserId, int pageIndex, int pageSize) {
        return requestPosts(forUserId, pageIndex, pageSize)
                .map(response -> {
                    // Code 0 marks success, and only then does processResponse run, on the
                    // executor thread.
                    if (response.getCode() == 0) {
                        processResponse(forUserId, response);
                    }
                    return response;
                })
                .subscribeOn(Schedulers.from(executor))
                .observeOn(AndroidSchedulers.mainThread())
                .map(response -> {
                    if (response.getCode() == 0) {
                        // These state changes run on the main thread, the same thread deletePost
                        // uses when it removes posts.
                        currentPage = pageIndex;
                        appendPosts(pageIndex, response);
                        // Any non-zero isend marks the end of the list.
                        isEnd = response.getData().isend != 0;
                    }
                    return response;
                })
                .observeOn(Schedulers.io())
                .compose(resultTransformer())
                .toFlowable(BackpressureStrategy.LATEST);
    }

    protected Observable<MResponse<PageData<Post>>> requestPosts(long forUserId,
                                                     int pageIndex, int pageSize) {
        UserMainPostPageParam param = new UserMainPostPageParam();
        param.pageindex = pageIndex;
        param.pagesize = pageSize;
        param.userid = forUserId;
        return getRemoteService().fetchUserMainPosts(param);
    }

    /**
     * Subclass hook that runs on the executor thread only for code 0; the base replaces data.list
     * with the result of processPosts.
     */
    protected void processResponse(long forUserId, MResponse<PageData<Post>> response) {
        PageData<Post> data = response.getData();
        data.list = processPosts(data.list);
    }

    private void appendPosts(int pageIndex, MResponse<PageData<Post>> response) {
        // Loading page 1 replaces the list with that page; any other index appends to what is
        // already there.
        if (pageIndex == 1) {
            posts.clear();
        }
        posts.addAll(response.getData().list);
    }

    public void selectPost(PostContent content) {
        PageData<Post> pageData = new PageData<>();
        pageData.list = posts;
        int pos = 0;
        for (int i = 0; i < posts.size(); ++i) {
            // Compares by reference, so content must be the same object held in posts. If none
            // matches, pos stays 0; if several match, the last one wins.
            if (posts.get(i) == content) {
                pos = i;
            }
        }
        // isEnd becomes 1 or 0 so that receivers of the selection know whether more pages exist.
        pageData.isend = isEnd ? 1 : 0;
        pageSelection.setValue(Pair.create(pageData, pos));
    }

    public LiveData<Resource<Object>> getDeleteResult() {
        return deleteResult;
    }

    public void deletePost(long postId, long posterUserId, Object data) {
        // The result is copied with the caller's data. On SUCCESS the post is removed on the main
        // thread, and every result is then posted to deleteResult from io.
        addDisposable(requestDeleteWithResult(postId, posterUserId)
                .observeOn(Schedulers.io())
                .map(result -> Resource.copyWith(result, data))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(result -> {
                    if (result.status == Status.SUCCESS) {
                        removePost(postId);
                    }
                })
                .observeOn(Schedulers.io())
                .subscribe(result -> deleteResult.postValue(result)));
    }

    private Flowable<Resource<ApiSchedulers>> requestDeleteWithResult(long postId, long posterUserId) {
        return requestDelete(postId, posterUserId)
                .map(UserPostListViewModel::identity)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .compose(resultTransformer())
                .toFlowable(BackpressureStrategy.LATEST);
    }

    protected Observable<MResponse<ApiSchedulers>> requestDelete(long postId, long posterUserId) {
        DeletePostParam param = new DeletePostParam();
        param.postid = postId;
        param.posteruserid = posterUserId;
        return getRemoteService().deletePost(param);
    }

    private void removePost(long postId) {
        // Scans from the end and removes only the first match it finds, which is the last post
        // with that id.
        for (int i = posts.size() - 1; i >= 0; i--) {
            if (posts.get(i).postId == postId) {
                posts.remove(i);
                break;
            }
        }
    }

    public MutableLiveData<ApiSchedulers> getActionResult() {
        return actionResult;
    }

    public ArrayList<Post> getPosts() {
        return posts;
    }

    public LiveData<Resource<PageData<Post>>> getPostsResult() {
        return postsResult;
    }

    static <T> MResponse<T> identity(MResponse<T> r) {
        return r;
    }
}
