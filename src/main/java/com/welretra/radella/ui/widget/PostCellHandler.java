/*
 * Turns taps on a post cell into app actions. Each callback first converts the raw entry into a
 * Post through the configured PostConverter. It then opens a screen or dialog, toggles the like
 * state, copies text to the clipboard or shows a menu. An int bitmask gates the poster, image,
 * like, comment and menu callbacks, and setFlags also keeps the block option of a PostMenuFactory
 * in step with it. The setters return this, so a handler can be configured in one chain.
 */
package com.welretra.radella.ui.widget;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import app.event.PostLikeEvent;

import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.protocol.model.QuoteInfo;
import com.sytavik.welretra.protocol.model.UrlImgInfo;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.cache.LikeManager;
import com.welretra.radella.common.LoginGuard;
import com.welretra.radella.ui.post.CommentListDialog;
import com.welretra.radella.ui.post.LikeListDialogFragment;
import com.welretra.radella.ui.post.PostSharePresenter;
import com.welretra.radella.ui.topic.TopicDetailActivity;
import com.welretra.radella.ui.user.UserMainActivity;
import com.welretra.radella.util.ViewUtils;
import com.welretra.radella.widget.BasePopupWindow;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Locale;

public class PostCellHandler<T> implements PostCell.CellEventListener<T> {

    /**
     * Builds the popup shown by onShowAlert. The default is a PostMenuFactory.
     */
    public interface MenuFactory<T2> {
        /**
         * @param anchor the view the menu is opened from.
         * @param item   raw post object.
         * @param post   post taken from the item.
         * @return the created menu.
         */
        BasePopupWindow createMenu(View anchor, T2 item, Post post);
    }

    /**
     * Lets the owner take over a like tap. Returning true stops the like from being toggled.
     */
    public interface ClickInterceptor<T2> {
        boolean intercept(View targetView, T2 rawEntry, Post post);
    }

    /**
     * Consulted only in onLikeClick, after the flag check and the login check.
     */
    private ClickInterceptor<T> interceptor;
    /**
     * A gated callback runs only when its action bit is set here. isEnabled returns true for a
     * cleared bit, and that makes the callback return early. The default sets every bit except
     * BLOCK_ACTION, so poster, image, like, comment and menu taps all run and the block option
     * starts off. Example: setFlags(POSTER_ACTION | LIKE_ACTION) = 5 lets only poster and like
     * taps through.
     */
    int flags = ~BLOCK_ACTION;
    static final int POSTER_ACTION = 1;
    static final int POST_IMAGE_ACTION = 1 << 1;
    static final int LIKE_ACTION = 1 << 2;
    static final int COMMENT_ACTION = 1 << 3;
    static final int MENU_ACTION = 1 << 4;
    static final int BLOCK_ACTION = 1 << 6;
    PostCellBinders.PostConverter<T> postExtractor = null;
    /**
     * Topic name for which onQuoteClick does nothing. With null, every topic quote opens.
     */
    String topicFilter = null;
    /**
     * Collect and report are on by default. blockable starts false from the argument and is later
     * overwritten by setFlags and onMenuClick.
     */
    private MenuFactory<T> menuFactory = new PostMenuFactory<>(false);

    // true when the option bit is cleared in flags
    private boolean isEnabled(int option) {
        return 0 == (option & flags);
    }

    /**
     * Replaces the whole mask rather than adding bits. When the factory is a PostMenuFactory, its
     * blockable field follows the BLOCK_ACTION bit immediately.
     */
    public PostCellHandler<T> setFlags(int flags) {
        this.flags = flags;
        if (null != menuFactory &&
                menuFactory instanceof PostMenuFactory) {
            PostMenuFactory factory = (PostMenuFactory) menuFactory;
            factory.blockable = !isEnabled(BLOCK_ACTION);
        }
        return this;
    }

    @Override
    public void onMenuClick(UIPostCell v, T item) {
        if (isEnabled(MENU_ACTION)) return;
        // Returns without a menu when LoginGuard reports the user is not logged in.
        if (!LoginGuard.runIfLoggedIn(v, true, null)) return;

        Post post = PostCellBinders.convertPost(postExtractor, item);
        Activity activity = ViewUtils.getActivity(v);
        // Nothing happens when the view has no activity or the converter yields no post.
        if (null != activity && null != post) {
            PostSharePresenter sharePresenter = new PostSharePresenter(activity, post);
            MenuFactory<T> menuFactory = this.menuFactory;
            if (null != menuFactory &&
                    menuFactory instanceof PostMenuFactory) {
                PostMenuFactory factory = (PostMenuFactory) menuFactory;
                // Recomputed here as well, so a factory set later through setMenuFactory also
                // follows the current flags. Example: collectable true, block bit clear and
                // reportable true give options 1 | 4 = 5, which is passed to setOptions.
                factory.blockable = !isEnabled(BLOCK_ACTION);
                // option bits: 1 collect, 2 block, 4 report
                int options = (factory.collectable ? 1 : 0) |
                        (factory.blockable ? 2 : 0) |
                        (factory.reportable ? 4 : 0) ;
                // Only the lowest set bit is acted on. 8 maps to download, although options never
                // includes 8 here.
                sharePresenter.setOptions(options, (post1, option) -> {
                    // A new PostActionMenu is built for each chosen option, bound to the cell and
                    // to the post the presenter hands back.
                    PostActionMenu postActionMenu = new PostActionMenu(v, post1);
                    if (0 != (option & 1)) {
                        postActionMenu.collect();
                    } else if (0 != (option & 2)) {
                        postActionMenu.block(false);
                    } else if (0 != (option & 4)) {
                        postActionMenu.report();
                    } else if (0 != (option & 8)) {
                        postActionMenu.download();
                    }
                });
            }

            // The share dialog is created whatever the menu factory is; only the extra options
            // depend on it being a PostMenuFactory.
            sharePresenter.createShareDialog();
        }
    }

    @Override
    public void onShowAlert(UIPostCell v, T item) {
        // Shows the popup built by the current menu factory. With a null factory, nothing is
        // shown.
        if (null != menuFactory && (!(menuFactory instanceof PostCellHandler))) {
            Post post = PostCellBinders.convertPost(postExtractor, item);
            menuFactory.createMenu(v, item, post);
        }
    }

    @Override
    public void onCellCopy(UIPostCell v, T item) {
        ClipboardManager clipboard = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        Post post = PostCellBinders.convertPost(postExtractor, item);
        if (null != clipboard && null != post) {
            // Example: nickname foo, uid 12 and postid 345 copy "nickname(foo)  uid(12)
            // postid(345)". Locale.ENGLISH keeps the digits ASCII whatever the device locale.
            clipboard.setPrimaryClip(ClipData.newPlainText("Post", String.format(Locale.ENGLISH, "nickname(%s)  uid(%d)  postid(%d)", post.posterNickName, post.posterUserId, post.postId)));
        }
    }

    @Override
    public void onPosterClick(UIPostCell v, T item) {
        if (isEnabled(POSTER_ACTION)) return;
        Post post = PostCellBinders.convertPost(postExtractor, item);
        UserMainActivity.launchWithTransition(v.getPortraitView(), v.getPortraitView(), post.posterUserId);
    }

    @Override
    public void onLikersClick(UIPostCell v, T item) {
        Post post = PostCellBinders.convertPost(postExtractor, item);
        // Not gated by the flags: the likers list opens whatever the mask holds.
        LikeListDialogFragment.show(v, post.postId, post.likeCount);
    }

    @Override
    public void onCommentClick(UIPostCell v, T item) {
        if (isEnabled(COMMENT_ACTION)) return;
        Post post = PostCellBinders.convertPost(postExtractor, item);
        // Anchors the comment dialog on the cell's content text view and passes the post's current
        // comment count.
        CommentListDialog.showCommentList(v.contentTextview, post.postId, post.posterUserId, post.commentCount);
    }

    @Override
    public void onLikeClick(UIPostCell v, View targetView, T item) {
        if (isEnabled(LIKE_ACTION)) return;
        if (!LoginGuard.runIfLoggedIn(v, true, null)) return;
        // An interceptor that returns true consumes the tap after the login check, so the like
        // state stays unchanged.
        if (null != interceptor) {
            if (interceptor.intercept(v, item, PostCellBinders.convertPost(postExtractor, item)))
                return;
        }
        toggleLike(v, targetView, item);
    }

    /**
     * praise holds the like state from before the tap. unlikePost or tryLikePost returns whether
     * the state actually changed, and only a change animates and posts an event. The label update
     * waits for the pulse to finish, then shows whatever post.likeCount holds at that moment
     * together with the flipped state.
     */
    private void toggleLike(final UIPostCell v, View targetView, T item) {
        final Post post = PostCellBinders.convertPost(postExtractor, item);
        final LikeManager likeManager = LikeManager.getInstance();
        final boolean praise = likeManager.isPostLiked(post);
        boolean itemChanged = praise ? likeManager.unlikePost(post) : likeManager.tryLikePost(post);
        if (itemChanged) {
            PulseScaleAnimation.startOrReset(targetView, new PulseScaleAnimation.OnAnimationFinishListener() {
                @Override
                public void onFinished() {
                    v.setPraise(post.likeCount + "", !praise);
                }
            }, likeManager.isPostLiked(post));
        }
        if (itemChanged) {
            // Event type 16 is sent when the post was liked before the tap and 1 otherwise, tagged
            // with the current session's user id.
            PostLikeEvent likeEvent = new PostLikeEvent(praise ? 16 : 1, UserSessionManager.getInstance(v.getContext()).getUserId());
            likeEvent.setPost(post);
            EventBus.getDefault().post(likeEvent);
        }
    }

    @Override
    public void onImageClick(UIPostCell v, T p, List laurelList, final int idx) {
        if (isEnabled(POST_IMAGE_ACTION)) return;
        // The full-size image list is copied into an array. idx picks the starting image, and
        // laurelList is passed through unchanged.
        List<UrlImgInfo> res = PostCellBinders.convertPost(postExtractor, p).sourceimgurllist;
        ImagesActivity.launch(res.toArray(new UrlImgInfo[res.size()]), v.getContext(), idx, laurelList);
    }

    @Override
    public void onUserIdClick(UIPostCell v, long userId) {
        // Opens the user page directly, with no flag or login check.
        UserMainActivity.launch(userId);
    }

    @Override
    public void onQuoteClick(UIPostCell v, QuoteInfo info) {
        // Example: with topicFilter "cats", tapping a "cats" quote does nothing, while a "dogs"
        // quote opens that topic. A null or empty filter opens every quote.
        if (TextUtils.isEmpty(topicFilter) || !topicFilter.equals(info.name)) {
            TopicDetailActivity.open(info.name, info.identity);
        }
    }

    @Override
    public void onThumbnailLoaded(UIPostCell v, T p, long timeMillis, final Bitmap bitmap) {
        final UrlImgInfo item = PostCellBinders.convertPost(postExtractor, p).thumbimgurllist.get(0);
    }

    @Override
    public void onCellRecycled(UIPostCell v, T p) {
    }

    /**
     * Every callback uses this converter to turn the raw entry into a Post.
     */
    public PostCellHandler<T> setPostExtractor(PostCellBinders.PostConverter<T> postExtractor) {
        this.postExtractor = postExtractor;
        return this;
    }

    /**
     * use topic name to filter quick topic click behavior
     */
    public PostCellHandler<T> setTopicFilter(String topicName) {
        this.topicFilter = topicName;
        return this;
    }

    /**
     * A factory that is not a PostMenuFactory is still used by onShowAlert, but onMenuClick then
     * adds no extra share options.
     */
    public PostCellHandler<T> setMenuFactory(MenuFactory<T> factory) {
        this.menuFactory = factory;
        return this;
    }

    public PostCellHandler<T> setInterceptor(ClickInterceptor<T> interceptor) {
        this.interceptor = interceptor;
        return this;
    }

}
