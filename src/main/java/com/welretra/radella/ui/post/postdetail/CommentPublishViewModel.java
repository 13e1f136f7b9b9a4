/*
 * Sends a new comment or reply on one post to the remote service and exposes each result as a
 * Resource in LiveData that the publishing dialog observes. setPostIds must be called first, since
 * publishComment reads the stored ids, which are 0 until set.
 */
package com.welretra.radella.ui.post.postdetail;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.sytavik.welretra.analytics.AnalyticsLogger;
import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.model.Status;
import com.sytavik.welretra.protocol.model.PostCommentInfo;
import com.sytavik.welretra.protocol.model.PublishCommentParam;
import com.sytavik.welretra.protocol.model.QuoteInfo;
import com.welretra.radella.ui.BaseViewModel;

import java.util.List;

public class CommentPublishViewModel extends BaseViewModel {

    private long postId;
    private long posterUserId;

    public CommentPublishViewModel(@NonNull Application application) {
        super(application);
    }

    public void setPostIds(long postId, long posterUserId) {
        this.postId = postId;
        this.posterUserId = posterUserId;
    }

    /**
     * Written with postValue, so results from the request's thread reach observers on the main
     * thread; every caller gets this same instance.
     */
    private MutableLiveData<Resource<PostCommentInfo>> publishResult = new MutableLiveData<>();

    public MutableLiveData<Resource<PostCommentInfo>> getPublishResult() {
        return publishResult;
    }

    public void publishComment(String content, PostCommentInfo postCommentInfo, List<QuoteInfo> quoteInfos) {
        PublishCommentParam param = new PublishCommentParam();
        param.postid = postId;
        param.postuserid = posterUserId;
        param.content = content;
        // Reply fields are filled only for a reply; for a top-level comment they keep their
        // defaults.
        if (postCommentInfo != null) {
            param.recontent = postCommentInfo.content;
            param.recommentuserid = postCommentInfo.userid;
            param.recommentid = postCommentInfo.commentid;
        }

        // Null when nobody is mentioned.
        param.atnicknamelist = quoteInfos;

        // One analytics event is logged per call before the request, and one of two more below
        // once the request settles as success or error.
        AnalyticsLogger.logEvent(getContext(), "\u63a5\u53e3\u7edf\u8ba1", "\u8bc4\u8bba\u63a5\u53e3", "\u603b\u8bf7\u6c42\u6570", 1L);

        // The subscription is registered through addDisposable; every Resource emitted after
        // resultTransformer is posted, whatever its status.
        addDisposable(getRemoteService().publishComment(param)
                .compose(resultTransformer())
                .subscribe(result -> {
                    publishResult.postValue(result);
                    if (result != null && result.status == Status.SUCCESS) {
                        AnalyticsLogger.logEvent(getContext(), "\u63a5\u53e3\u7edf\u8ba1", "\u8bc4\u8bba\u63a5\u53e3", "\u63a5\u53e3\u5904\u7406\u6210\u529f\u6570", 1L);
                    } else if (result != null && result.status == Status.ERROR) {
                        AnalyticsLogger.logEvent(getContext(), "\u63a5\u53e3\u7edf\u8ba1", "\u8bc4\u8bba\u63a5\u53e3", "\u63a5\u53e3\u5904\u7406\u5931\u8d25\u6570", 1L);
                    }
                })
        );
    }
}
