/*
 * Singleton that holds the current user's liked posts and liked comments in memory, keyed by id.
 * The maps are filled from the user database after it opens and emptied before it closes. Like and
 * unlike calls first flip the flag through EntityFlagSync. When the flip reports a change, the
 * code updates the model's like state, removes cleared entries from the map and queues the
 * database write. It then sends a like event to the server, and for posts it also rewrites the
 * cached post in the common database.
 */
package com.welretra.radella.cache;

import androidx.collection.LongSparseArray;

import app.network.api.ApiClient;
import app.link.FieldHolder;

import com.sytavik.welretra.db.AppDataBase;
import com.sytavik.welretra.db.LikedCommentEntity;
import com.sytavik.welretra.db.LikedPostEntity;
import com.sytavik.welretra.db.PostDao;
import com.sytavik.welretra.db.UserDb;
import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.protocol.model.PostCommentInfo;
import com.sytavik.welretra.protocol.model.PostEventParam;

import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class LikeManager implements AppDataBase.DataBaseStateListener {

    private static LikeManager INSTANCE = new LikeManager();
    /**
     * Entries loaded from the database always have their flag set. Entries cleared by an unlike
     * are removed from these maps after the change is applied.
     */
    private LongSparseArray<LikedCommentEntity> likedComments = new LongSparseArray<>();
    private LongSparseArray<LikedPostEntity> likedPosts = new LongSparseArray<>();

    /**
     * Passed to setFlagCreating so that a first like on an id can build a fresh entity.
     */
    private Callable<LikedCommentEntity> commentEntityFactory = new Callable<LikedCommentEntity>() {
        @Override
        public LikedCommentEntity call() throws Exception {
            return new LikedCommentEntity();
        }
    };

    private Callable<LikedPostEntity> postEntityFactory = new Callable<LikedPostEntity>() {
        @Override
        public LikedPostEntity call() throws Exception {
            return new LikedPostEntity();
        }
    };

    private LikeManager() {
    }

    public static LikeManager getInstance() {
        return INSTANCE;
    }

    /**
     * Used by likePost. It only stores the like: the post's counters are not touched, no event is
     * sent and the post is not cached. The entity is removed from the map when its flag is clear,
     * but it is still passed on so the delete can be queued.
     */
    private void persistLikePost(final Post post) {

        UserDb userDb = DbManager.getUserDb();
        LikedPostEntity like = this.likedPosts.get(post.postId);

        if (!like.getFieldState())
            this.likedPosts.remove(post.postId);

        EntityFlagSync.persistEntity(userDb.likedPostDao(), like, false);
    }

    /**
     * The flag decides the direction: clear means unlike, set means like. The cleared entity is
     * removed from the map first but still given to persistEntity, so its row is deleted. The
     * event and the post write run after the model has been updated, so both carry the new like
     * count.
     */
    private void applyLikeChange(Post post) {

        UserDb userDb = DbManager.getUserDb();
        LikedPostEntity like = this.likedPosts.get(post.postId);
        boolean liked = like.getFieldState();
        if (!liked) {

            post.unlike();
            this.likedPosts.remove(post.postId);
        } else {
            post.like();
        }

        EntityFlagSync.persistEntity(userDb.likedPostDao(), like, false);

        sendPostLikeEvent(liked, post);
        syncPostToDb(post);
    }

    private void syncPostToDb(Post post) {
        PostDao dao = DbManager.getCommonDb().postDao();

        List<Post> list = new ArrayList<>();
        list.add(post);

        PostDbWriter.savePostsAsync(dao, list, false);
    }


    public boolean isPostLikedById(Long postId) {
        return EntityFlagSync.isFlagged(postId, likedPosts);
    }

    /**
     * Unlike tryLikePost, this only records the like locally and in the user database. The post
     * object and the server are left untouched.
     */
    public boolean likePost(Post post) {
        boolean liked = EntityFlagSync.setFlagCreating(post.postId, likedPosts, postEntityFactory);
        if (liked) {
            persistLikePost(post);
        }

        return liked;
    }

    /**
     * Runs the full change only when clearFlag reports true.
     */
    public boolean unlikePost(Post post) {

        boolean unliked = EntityFlagSync.clearFlag(post.postId, likedPosts);
        if (unliked) {
            applyLikeChange(post);
        }

        return unliked;
    }

    @Override
    public void onAfterOpen(long userId) {

        // Clears before loading so that no likes from a previous user survive the reload.
        this.likedComments.clear();
        this.likedPosts.clear();

        UserDb udb = DbManager.getUserDb();
        loadLikeState(udb.likedCommentDao().fetchAll(), likedComments);
        loadLikeState(udb.likedPostDao().fetchAll(), likedPosts);
    }

    @Override
    public void onBeforeClose(long userId) {

        // Emptied before the database closes so lookups made while no user is open report "not
        // liked".
        this.likedComments.clear();
        this.likedPosts.clear();
    }

    public boolean isPostLiked(Post p) {
        return isPostLikedById(p.postId);
    }

    /**
     * A successful like updates the post's like state, stores it, reports it to the server and
     * saves the post. A repeated like returns false and does nothing.
     */
    public boolean tryLikePost(Post post) {

        boolean liked = EntityFlagSync.setFlagCreating(post.postId, likedPosts, postEntityFactory);
        if (liked) {
            applyLikeChange(post);
        }

        return liked;
    }

    /**
     * Does the same as applyLikeChange for a comment, except that no post row is rewritten. The
     * event is skipped when post is null.
     */
    private void applyCommentLike(com.sytavik.welretra.protocol.model.PostCommentInfo comment, Post post) {

        UserDb udb = DbManager.getUserDb();
        LikedCommentEntity lce = this.likedComments.get(comment.commentid);

        boolean liked = lce.getFieldState();
        if (!liked) {
            comment.unlike();
            this.likedComments.remove(comment.commentid);
        } else {
            comment.like();
        }

        EntityFlagSync.persistEntity(udb.likedCommentDao(), lce, false);
        sendCommentLikeEvent(liked, comment, post);
    }

    public boolean isCommentLikedById(Long commentId) {
        return EntityFlagSync.isFlagged(commentId, likedComments);
    }

    public boolean isCommentLiked(com.sytavik.welretra.protocol.model.PostCommentInfo comment) {
        return isCommentLikedById(comment.commentid);
    }

    public boolean unlikeComment(com.sytavik.welretra.protocol.model.PostCommentInfo postComment, Post post) {

        boolean unLiked = EntityFlagSync.clearFlag(postComment.commentid, likedComments);
        if (unLiked) {
            applyCommentLike(postComment, post);
        }

        return unLiked;
    }

    public boolean likeComment(com.sytavik.welretra.protocol.model.PostCommentInfo postComment, Post post) {

        boolean liked = EntityFlagSync.setFlagCreating(postComment.commentid, likedComments, commentEntityFactory);
        if (liked) {
            applyCommentLike(postComment, post);
        }

        return liked;
    }

    /**
     * Every stored row stands for a like, so its flag is set before it is put into the map under
     * its field value. The raw LongSparseArray type lets one method fill both the comment map and
     * the post map.
     */
    private void loadLikeState(List<? extends FieldHolder<Long>> persist, LongSparseArray results) {

        for (FieldHolder<Long> e : persist) {

            e.setFieldState(true);
            results.put(e.getField().longValue(), e);
        }
    }

    private void sendPostLikeEvent(boolean liked, Post p) {

        // Event type 0 reports a post like and 10 reports a post unlike.
        int type = liked ? 0 : 10;
        PostEventParam eventParam = new PostEventParam(type, p);
        sendLikeEvent(eventParam);
    }

    private void sendCommentLikeEvent(boolean liked, com.sytavik.welretra.protocol.model.PostCommentInfo comment, Post post) {
        if (post == null)
            return;

        // Event type 7 reports a comment like and 8 a comment unlike. The comment's id, content,
        // recontent and author are copied into the event.
        int type = liked ? 7 : 8;
        PostEventParam eventParam = new PostEventParam(type, post);

        eventParam.targetcommentid = comment.commentid;
        eventParam.targetcommentcontent = comment.content;
        eventParam.targetcommentrecontent = comment.recontent;
        eventParam.targetcommentuserid = comment.userid;

        sendLikeEvent(eventParam);
    }

    /**
     * Fire-and-forget: the request is subscribed on the io scheduler, the result is ignored, and
     * an error is only printed.
     */
    private void sendLikeEvent(final PostEventParam p) {

        ApiClient.getService().sendPostEvent(p)
                .subscribeOn(Schedulers.io())
                .subscribe(Functions.emptyConsumer(), new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                        throwable.printStackTrace();
                    }
                });
    }
}
