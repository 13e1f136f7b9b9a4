/*
 * Holds the state behind a post's comment screen. open stores the post and poster ids, then loads
 * the post from the memory cache and the first comment page from the remote service. Results reach
 * observers only through LiveData posted from background threads. The comment list keeps a paging
 * cursor in listParam that advances after each successful fetch. The comment count lives on the
 * cached Post object, which increase, decrease and successful deletes change in place.
 */
package com.welretra.radella.ui.post;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.MediatorLiveData;

import app.locale.SingleLiveEvent;
import app.network.api.ApiSchedulers;

import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.model.Status;
import com.sytavik.welretra.protocol.model.CommentParam;
import com.sytavik.welretra.protocol.model.PageData;
import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.protocol.model.PostCommentInfo;
import com.sytavik.welretra.protocol.model.PostCommentListParam;
import com.sytavik.welretra.protocol.model.PostEventParam;
import com.welretra.radella.cache.PostRepository;
import com.welretra.radella.ui.BaseViewModel;

import io.reactivex.BackpressureStrategy;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class CommentListMV extends BaseViewModel {

    public enum FollowStatus{
        Followed,UnFollow,PrivateAccount
    }

    /**
     * Created on the first loadComments and then reused, so its page index carries over between
     * calls; reloadComments rewinds it.
     */
    private PostCommentListParam listParam;
    private long postId;
    private long posterUserId;

    private MutableLiveData<Resource<Post>> postResult = new SingleLiveEvent<>();
    /**
     * Set on an io thread once the memory lookup finds the post; it stays null until then, which
     * makes the count methods do nothing.
     */
    private Post post;
    private MutableLiveData<Post> postLive = new MutableLiveData<>();
    private MutableLiveData<Long> commentCountLive = new MutableLiveData<>();

    private MutableLiveData<Resource<PageData<PostCommentInfo>>> commentListResult = new MediatorLiveData<>();
    private MutableLiveData<PostCommentInfo> deleteCommentLive = new MutableLiveData<>();
   public CommentListMV(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<Post> getPostLive() {
        return postLive;
    }

    public MutableLiveData<Long> getCommentCountLive() {
        return commentCountLive;
    }

    public MutableLiveData<PostCommentInfo> getDeleteCommentLive() {
        return deleteCommentLive;
    }

    public MutableLiveData<Resource<PageData<PostCommentInfo>>> getCommentListResult() {
        return commentListResult;
    }

    public Post getPost() {
        return post;
    }

    public MutableLiveData<Resource<Post>> getPostResult() {
        return postResult;
    }

    public void open(final long postId, final long posterUserId) {
        this.postId = postId;
        this.posterUserId = posterUserId;
        loadPost();
        loadComments();
    }

    /**
     * 加载Post
     */
    public void loadPost() {
        List<Long> ids = new ArrayList<>();
        ids.add(postId);
        // Both subscribing and observing happen on io, so the result is delivered with postValue;
        // a null or empty list leaves post unchanged and errors are dropped.
        addDisposable(PostRepository.loadFromMemory(ids)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(postList -> {
                    if (postList!=null && !postList.isEmpty()) {
                        this.post = (Post) postList.get(0);
                        postLive.postValue(post);
                    }
                }, throwable -> {
                }));

    }

    public void sendPostEvent() {
        PostEventParam param = new PostEventParam();
        // Uses the ids stored by open; the returned resource is not examined.
        param.eventtype = 4;
        param.targetpostid = postId;
        param.targetuserid = posterUserId;
        addDisposable(getRemoteService().sendPostEvent(param)
                .compose(resultTransformer())
                .subscribe(new Consumer<Resource<ApiSchedulers>>() {
                    @Override
                    public void accept(Resource<ApiSchedulers> result) {

                    }
                }));
    }

    /**
     * 加载评论列表
     */
    public void loadComments() {
        if(listParam == null){
            listParam = new PostCommentListParam();
            listParam.postid = postId;
        }

        addDisposable(getRemoteService().fetchPostComments(listParam)
                .doOnNext((Consumer<MResponse<PageData<PostCommentInfo>>>) response -> {
                    if (response.getCode() == 0) {
                        listParam.pageindex++;
                    }
                })
                .compose(resultTransformer())
                .toFlowable(BackpressureStrategy.LATEST)
                .subscribe((Consumer<Resource>) result -> commentListResult.postValue(result)));

    }

    /**
     * 删除一条评论
     * @param comment
     */
    public void deleteComment(PostCommentInfo comment) {
        CommentParam param = new CommentParam();
        param.commentid = comment.commentid;

        addDisposable(getRemoteService().postComment(param)
                .compose(resultTransformer())
                .toFlowable(BackpressureStrategy.LATEST)
                .subscribe(new Consumer<Resource<ApiSchedulers>>() {
                    @Override
                    public void accept(Resource<ApiSchedulers> result) {
                        // LOADING results are skipped, so observers of deleteCommentLive get only
                        // the outcome: the deleted comment on success, or null for any other
                        // status or a null result.
                        if (result!=null && result.status==Status.LOADING) {
                            return;
                        }

                        if (result!=null && result.status==Status.SUCCESS) {
                            deleteCommentLive.postValue(comment);
                            // Lowers the cached count only after the server confirms, and only if
                            // the post has loaded.
                            decreaseCommentCount();
                        } else {
                            deleteCommentLive.postValue(null);
                        }
                    }
                }));
    }

    /**
     * 评论数量增加
     */
    public void increaseCommentCount() {
       // Changes the shared Post object in place and posts the new total; nothing happens before
       // loadPost has found the post.
       if (post != null) {
           post.commentCount++;
           commentCountLive.postValue(post.commentCount);
       }
    }

    /**
     * 评论数量减少
     */
    public void decreaseCommentCount() {
        if (post != null) {
            post.commentCount--;
            commentCountLive.postValue(post.commentCount);
        }
    }


    /**
     * 从新加载一遍列表
     */
    public void reloadComments() {
        // Needs listParam, which only loadComments creates, so call this after open; setting page
        // 1 before loading starts the list again from its first page.
        listParam.pageindex = 1;
        loadComments();
    }
}
