/*
 * Shows one post inside a browser host, picking an image viewer or a video child fragment for the
 * content area and binding the poster, follow, reward, like, comment, share and music views around
 * it. Content arrives through setPostContent and is rendered from onActivityCreated, or later when
 * it changes while the fragment is resumed. renderPost swaps the child fragment, then refreshAll
 * binds the views and snapshots which chrome views take part in fades. The host activity supplies
 * exclusion lists, playback ownership and screen mode, and drives page callbacks such as
 * showLandscape, onPageShown and updateForMedia. Dialogs and popups opened here are queued as weak
 * cleanup actions that runPendingActions runs later. The nested ViewModel carries follow requests,
 * stored follow state and reward refreshes back through LiveData.
 */
package com.welretra.radella.ui.post;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;

import app.event.PostLikeEvent;
import app.event.RewardPostEvent;
import app.event.CoinBalanceEvent;
import app.locale.FragmentScopedValue;
import app.locale.SingleLiveEvent;
import app.locale.ToastUtil;
import app.network.api.ApiSchedulers;

import com.sytavik.welretra.lib.ui.BaseActivity;
import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.sytavik.welretra.lib.util.SystemBarUtil;
import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.model.Status;
import com.sytavik.welretra.protocol.model.AnalyticsApiKt;
import com.sytavik.welretra.protocol.model.FollowParam;
import com.sytavik.welretra.protocol.model.FollowResult;
import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.protocol.model.PostContent;
import com.sytavik.welretra.protocol.model.PostEventParam;
import com.sytavik.welretra.protocol.model.QuoteInfo;
import com.sytavik.welretra.protocol.model.RewardPostResult;
import com.sytavik.welretra.protocol.model.UrlImgInfo;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import core.infra.app.AppComponent;
import com.welretra.radella.cache.LikeManager;
import com.welretra.radella.cache.RewardCoinKt;
import com.welretra.radella.common.LoginGuard;
import com.welretra.radella.feedmodel.FeedPost;
import com.welretra.radella.im.livebroadcast.LiveGiftPickerDialog;
import com.welretra.radella.player.VideoPlaybackTracker;
import com.welretra.radella.ui.base.Refreshable;
import com.welretra.radella.ui.music.MusicDetailActivity;
import com.welretra.radella.ui.topic.TopicDetailActivity;
import com.welretra.radella.ui.user.UserMainActivity;
import com.welretra.radella.ui.widget.BoldMentionFormatter;
import com.welretra.radella.ui.widget.HighlightLinkMovement;
import com.welretra.radella.ui.widget.MentionTextParser;
import com.welretra.radella.ui.widget.PostActionMenu;
import com.welretra.radella.ui.widget.PostContentHelper;
import com.welretra.radella.ui.widget.PulseScaleAnimation;
import com.welretra.radella.ui.widget.PlainLinkStyle;
import com.welretra.radella.ui.widget.UrlSpanHighlighter;
import com.welretra.radella.util.CountFormatterKt;
import com.welretra.radella.util.ViewUtils;
import com.welretra.radella.widget.BasePopupWindow;
import com.welretra.uikit.UrlImageView;
import com.welretra.uikit.UserNicknameView;
import com.welretra.uikit.UserPortraitView;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment that renders a post in the browser - switches between image and video mode.
 */
public class PostBrowserFragment extends BaseEventFragment
        implements View.OnClickListener, View.OnLongClickListener, Refreshable, MentionTextParser.QuoteClickListener, PostImageViewerFragment.PageChangeListener,
        RewardCoinListFragment.RewardCoinDelegate<Post> {

    /**
     * Chrome views that fade together in dispatchVisibility. collectFadeTargets records each one's
     * visibility when a post is bound, and only views that were VISIBLE at that moment are
     * animated later.
     */
    static final int[] CHROME_VIEW_IDS = {
            R.id.toolbar, R.id.image_idx, R.id.post_txt_collapse, R.id.share_content,
            R.id.music_content, R.id.share_btn, R.id.comment_btn, R.id.praise_btn
    };
    private static final int MAX_PREVIEW_IMAGES = 3;
    /**
     * Bundle key under which onSaveInstanceState stores the image viewer's current page. onCreate
     * reads it back into selectIdx.
     */
    private static final String KEY_SELECT_IDX = "select_idx";
    /**
     * The shown content, either a Post or a FeedPost that wraps one, which resolvePost unwraps. It
     * stays null until setPostContent receives a non-null value.
     */
    private PostContent postContent;

    /**
     * Each view is held through a FragmentScopedValue bound to this fragment and created in
     * initView. The repeated getValue null checks in this class assume the value can be null.
     */
    private FragmentScopedValue<ImageButton> backButton;
    private FragmentScopedValue<UserNicknameView> nicknameView;
    private FragmentScopedValue<UserPortraitView> avatarView;
    private FragmentScopedValue<TextView> followButton;
    private FragmentScopedValue<TextView> actionMenuButton;
    private FragmentScopedValue<TextCollapseView> postTxtCollapse;
    private FragmentScopedValue<ViewGroup> contentView;
    private FragmentScopedValue<ViewGroup> shareContent;
    private FragmentScopedValue<UserNicknameView> sharerTxtView;
    private FragmentScopedValue<ViewGroup> musicContent;
    private FragmentScopedValue<TextView> musicSharerTxt;
    private FragmentScopedValue<Toolbar> toolbar;
    private FragmentScopedValue<View> shareBtn;
    private FragmentScopedValue<View> commentBtn;
    private FragmentScopedValue<View> praiseBtn;
    private FragmentScopedValue<ImageView> praiseIcon;
    private FragmentScopedValue<TextView> praiseCountTxt;
    private FragmentScopedValue<TextView> imageIdxTxt;
    private FragmentScopedValue<View> rootView;
    /**
     * Pairs of a chrome view and its visibility as recorded by the last collectFadeTargets run.
     * While it is null, dispatchVisibility returns without doing anything.
     */
    private List<Pair<FragmentScopedValue<View>, Integer>> fadeTargets;
    /**
     * Page to open in the image viewer. -1 means none was chosen, and showImageFragment maps any
     * negative value to page 0.
     */
    private int selectIdx = -1;
    /**
     * Quote styler passed to PostContentHelper.buildText. onActivityCreated replaces it with a
     * BoldMentionFormatter before the first render, because a context is needed.
     */
    private PlainLinkStyle quoteStyler = new PlainLinkStyle(null);
    /**
     * Queued cleanups, such as dismissing a share popup or removing a dialog fragment, added by
     * popFragmentByTag and addWeakAction. runPendingActions runs them and clears the list. Targets
     * are held only through weak references, so the queue does not keep them reachable.
     */
    private List<WeakAction<?>> weakActions = new ArrayList<>(4);

    /**
     * True only for a video whose first thumbnail is wider than it is tall. A 1920x1080 thumbnail
     * gives true, while 1080x1920, a square thumbnail or an empty thumbnail list gives false.
     */
    private boolean isLandscapeVideo() {
        Post p = getCurrentPost();
        if (p == null) return false;
        if (!p.isTypeVideo()) return false;

        UrlImgInfo ij = null;
        if (p.thumbimgurllist != null && p.thumbimgurllist.size() > 0) {
            ij = p.thumbimgurllist.get(0);
        }

        return ij != null && ij.width > ij.height;
    }

    /**
     * Nothing happens when the host is not a PostBrowserState or has no playback ownership.
     */
    private void startVideoPlayback() {
        VideoPlaybackTracker.PlaybackOwnership owner = getBrowserHost() != null ? getBrowserHost().getPlaybackOwnership() : null;
        if (owner != null)
            owner.requestPlayback(getContext(), owner.ownerPriority);
    }

    /**
     * Writes the current post's reward-coin count, formatted by formatCount, onto the action menu
     * button. It runs after a RewardPostEvent changes the count and again when the ViewModel
     * reports a successful reward fetch.
     */
    private void updateRewardCount() {
        Post p = getCurrentPost();
        if (p == null)
            return;

        if (actionMenuButton == null || actionMenuButton.getValue() == null)
            return;
        actionMenuButton.getValue().setText(CountFormatterKt.formatCount(getContext(), p.rewardcoincount));
    }

    /**
     * Runs each queued action whose target is still reachable, then empties the queue. Without an
     * activity the queue is left as it is for a later call.
     */
    private void runPendingActions() {
        if (getActivity() == null)
            return;

        for (WeakAction<?> a : weakActions) {
            a.invokeIfAlive();
        }
        weakActions.clear();
    }

    /**
     * Opens the reward list for the current post after a login check. This fragment is registered
     * as the reward delegate only when the viewer is not the poster. The dialog fragment is then
     * found by tag and queued for removal on the next runPendingActions.
     */
    private void showRewardDialog() {
        if (!LoginGuard.runIfLoggedIn(actionMenuButton.getValue(), null)) return;

        Post post = getCurrentPost();
        if (post == null)
            return;

        // newInstanceFromView can return null; then no delegate is set and nothing is queued.
        RewardCoinListFragment dfm = RewardCoinListFragment.newInstanceFromView(getView(), post.postId, getCurrentPost().posterUserId, post.rewardcoincount);
        if (dfm != null) {
            if (UserSessionManager.getInstance(getContext()).getUserId() != post.posterUserId)
                dfm.setDelegate(new WeakReference<RewardCoinListFragment.RewardCoinDelegate<Post>>(this));
            popFragmentByTag(RewardCoinListFragment.class.getSimpleName());
        }
    }

    /**
     * Returns true, meaning "show the follow button", when there is no post or no view. Otherwise
     * it compares the poster id with the session user in the ViewModel.
     */
    private boolean isNotSelf() {
        Post p = getCurrentPost();
        if (p == null)
            return true;
        if (getView() == null)
            return true;
        return !getViewModel().isSelf(p.posterUserId);
    }

    /**
     * True exactly when the content resolves to a post. Content that is neither a Post nor a
     * FeedPost with a post set gives false.
     */
    private boolean hasPostAndContent() {
        PostContent pc = getPostContent();
        Post p = getCurrentPost();
        return pc != null && p != null;
    }

    /**
     * Reloads the follow state for the current poster without first resetting the button, unlike
     * updateFollowState. When the viewer is the poster, or is logged out, nothing happens.
     */
    private void updateFollowButton() {
        if (followButton != null && followButton.getValue() != null) {
            Post p = getCurrentPost();
            if (p == null)
                return;
            loadFollowState(p.posterUserId);
        }
    }

    /**
     * Hides the action menu when no post resolves and shows it otherwise. Nothing changes while
     * the view reference is gone or the fragment is detached.
     */
    private void updateActionMenuVisibility() {
        if (actionMenuButton != null && actionMenuButton.getValue() != null) {
            if (getActivity() == null)
                return;
            if (!hasPostAndContent()) {
                actionMenuButton.getValue().setVisibility(View.GONE);
                return;
            }
            actionMenuButton.getValue().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests sensor orientation for a landscape video and portrait for everything else. It
     * writes only when the requested value differs from the current one.
     */
    private void updateOrientation() {
        if (getActivity() == null) return;

        if (getCurrentPost() == null) return;

        if (!isLandscapeVideo()) {
            if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR)
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    /**
     * The new fragment is still in the INITIALIZED state, so setPostContent only stores the
     * content. Rendering happens later in onActivityCreated.
     */
    public static PostBrowserFragment newInstance(PostContent content) {
        PostBrowserFragment newFragment = new PostBrowserFragment();
        newFragment.setPostContent(content);
        newFragment.setArguments(new Bundle());
        return newFragment;
    }

    /**
     * Share, comment and like counts are written as plain decimals, so 1200 shows as "1200",
     * unlike the reward count, which goes through formatCount. The like icon's selected state
     * mirrors LikeManager.
     */
    private void updateCounters(Post post) {
        if (shareBtn != null && shareBtn.getValue() != null)
            ((TextView) shareBtn.getValue().findViewById(R.id.tip_txtview))
                    .setText("" + post.shareCount);
        if (commentBtn != null && commentBtn.getValue() != null)
            ((TextView) commentBtn.getValue().findViewById(R.id.tip_txtview))
                    .setText("" + post.commentCount);
        if (praiseCountTxt != null && praiseCountTxt.getValue() != null)
            praiseCountTxt.getValue().setText("" + post.likeCount);
        if (praiseIcon != null && praiseIcon.getValue() != null)
            setPraiseSelected(LikeManager.getInstance().isPostLiked(post));
    }

    /**
     * Binds the poster nickname and avatar, and taps on either open the poster profile through
     * onClick. It then writes the reward count and resets the follow button for the poster.
     */
    private void bindPostViews(Post post) {
        if (backButton != null && backButton.getValue() != null)
            backButton.getValue().setOnClickListener(this);
        if (nicknameView != null && nicknameView.getValue() != null) {
            nicknameView.getValue().bindUser(post.posterUserId, post.posterNickName);
            nicknameView.getValue().setOnClickListener(this);
        }
        if (avatarView != null && avatarView.getValue() != null) {
            avatarView.getValue().bindUser(post.posterUserId, post.posterHeadIcon);
            avatarView.getValue().setOnClickListener(this);
        }
        if (actionMenuButton != null && actionMenuButton.getValue() != null)
            actionMenuButton.getValue().setText(CountFormatterKt.formatCount(getContext(), post.rewardcoincount));

        this.updateFollowState(post.posterUserId);
    }

    /**
     * The music strip shows only when the post has a positive music id and a non-empty title. For
     * example, musicid 0, or musicid 7 with an empty title, hides it.
     */
    private void updateMusicInfo(Post smsg) {
        if (musicContent != null && musicContent.getValue() != null) {
            if (smsg.musicid <= 0 || TextUtils.isEmpty(smsg.musictitle)) {
                musicContent.getValue().setVisibility(View.GONE);
            } else {
                musicContent.getValue().setVisibility(View.VISIBLE);
                musicSharerTxt.getValue().setText(smsg.musictitle);
            }
        }
    }

    private void openPosterProfile(View view) {
        Post p = getCurrentPost();
        if (p == null)
            return;
        openUserProfile(view, p.posterUserId);
    }

    /**
     * Renders the stored content when it resolves to a post. It is called on first creation and
     * when setPostContent sees a change while resumed.
     */
    private void renderCurrent() {
        PostContent pc = getPostContent();
        Post p = resolvePost(pc);
        if (p == null) return;

        renderPost(p);
    }

    private void refreshCounters() {
        Post p = getCurrentPost();
        if (p == null)
            return;
        updateCounters(p);
    }

    /**
     * Follows the poster after a login check. The button switches to pending text and loses its
     * click listener, so repeated taps send no further requests. The follow result observer in
     * onActivityCreated later hides the button, or restores it on error.
     */
    private void followPoster() {
        Post smsg = getCurrentPost();
        if (smsg == null)
            return;
        if (getView() == null)
            return;

        if (followButton == null || followButton.getValue() == null)
            return;

        if (!LoginGuard.runIfLoggedIn(followButton.getValue(), null)) return;

        followButton.getValue().setText(R.string.search_user_follow_pending);
        followButton.getValue().setOnClickListener(null);
        long targetUserId = smsg.posterUserId;
        getViewModel().followUser(targetUserId);
    }

    /**
     * The host counts only when the activity implements PostBrowserState; otherwise this returns
     * null. Callers that dereference it inside try blocks then drop their action.
     */
    private PostBrowserState getBrowserHost() {
        return getActivity() instanceof PostBrowserState ? (PostBrowserState) getActivity() : null;
    }

    private PostImageViewerFragment getImageFragment() {
        return findChildFragment(PostImageViewerFragment.class);
    }

    private Post getCurrentPost() {
        return resolvePost(getPostContent());
    }

    private PostContent getPostContent() {
        return postContent;
    }

    /**
     * ViewModelProviders.of(this) scopes the ViewModel to this fragment, so each call returns the
     * same instance and its LiveData outlive view recreation.
     */
    private PostBrowserViewModel getViewModel() {
        return ViewModelProviders.of(this).get(PostBrowserViewModel.class);
    }

    /**
     * Hiding also removes the click listener. Showing resets the label to the default follow text,
     * which overwrites the pending text set by followPoster.
     */
    private void setFollowHidden(boolean hidden) {
        if (followButton != null && followButton.getValue() != null) {
            if (hidden) {
                followButton.getValue().setVisibility(View.GONE);
                followButton.getValue().setOnClickListener(null);
            } else {
                followButton.getValue().setVisibility(View.VISIBLE);
                followButton.getValue().setText(R.string.follow);
                followButton.getValue().setOnClickListener(this);
            }
        }
    }

    private PostVideoFragment getVideoFragment() {
        return findChildFragment(PostVideoFragment.class);
    }

    /**
     * There is no null check here, so callers must make sure praiseIcon is bound.
     */
    private void setPraiseSelected(boolean isSelected) {
        praiseIcon.getValue().setSelected(isSelected);
    }

    /**
     * Snapshots the visibility of each chrome view as the post left it, so a view hidden now (for
     * example the music strip of a post without music) is skipped by later fades. Each id must
     * resolve in the inflated layout, or getVisibility throws.
     */
    private void collectFadeTargets() {
        if (fadeTargets == null)
            fadeTargets = new ArrayList<>(CHROME_VIEW_IDS.length);
        fadeTargets.clear();

        for (int vId : CHROME_VIEW_IDS) {
            View tgt = rootView.getValue().findViewById(vId);
            fadeTargets.add(new Pair<>(new FragmentScopedValue<>(this, tgt), tgt.getVisibility()));
        }
    }

    /**
     * Passes the chrome visibility to the host's setFullscreen. The cast requires the host
     * activity to be a BaseActivity.
     */
    private void setChromeVisible(boolean visible) {
        if (getActivity() == null)
            return;
        ((BaseActivity) getActivity()).setFullscreen(visible);
    }

    /**
     * Re-applies the follow button state for the current poster. It is used after a kind change
     * and after login.
     */
    private void checkFollowState() {
        Post smsg = getCurrentPost();
        if (smsg == null)
            return;

        this.updateFollowState(smsg.posterUserId);
    }

    private boolean isImagePost() {
        Post post = getCurrentPost();
        return post != null && post.isTypeImage();
    }

    private boolean isVideoPost() {
        Post post = getCurrentPost();
        return post != null && post.isTypeVideo();
    }

    /**
     * Returns [favorite, hide, report]. All three are false when there is no post. When a host call
     * throws (a null host included), the defaults set above are kept, and hide and report are then
     * cleared whenever the viewer is the poster.
     */
    private List<Boolean> computeMenuFlags() {
        // Arrays.asList returns a fixed-size list, so the set calls below work but adding elements
        // would throw.
        List<Boolean> flags = Arrays.asList(false, false, false);
        PostContent postContent = getPostContent();
        Post post = getCurrentPost();
        if (postContent != null && post != null) {
            boolean canFavorite = true;
            boolean canHide = false;
            boolean canReport = true;
            try {
                canFavorite = !getBrowserHost().isFavoriteDisabled();
                canHide = getBrowserHost().isHideAllowed();
                canReport = getBrowserHost().isReportAllowed();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Example: the viewer is the poster and the host allows everything. The flags become
            // [true, false, false], so only favorite remains.
            boolean isNotSelf = !getViewModel().isSelf(post.posterUserId);
            canHide &= isNotSelf;
            canReport &= isNotSelf;

            flags.set(0, canFavorite);
            flags.set(1, canHide);
            flags.set(2, canReport);
        }
        return flags;
    }

    /**
     * Starts an endless marquee on the music title, since -1 means repeat forever.
     * setSelected(true) is required because a marquee only scrolls on a selected or focused
     * TextView.
     */
    private void startMarquee() {
        if (musicSharerTxt != null && musicSharerTxt.getValue() != null && musicSharerTxt.getValue().getVisibility() == View.VISIBLE) {
            musicSharerTxt.getValue().setEllipsize(TextUtils.TruncateAt.MARQUEE);
            musicSharerTxt.getValue().setMarqueeRepeatLimit(-1);
            musicSharerTxt.getValue().setSelected(true);
        }
    }

    /**
     * Matches the host's fullscreen state to the toolbar's current visibility without running any
     * animation.
     */
    private void syncChromeVisibility() {
        if (rootView != null && rootView.getValue() != null) {
            boolean lv = rootView.getValue().findViewById(R.id.toolbar).getVisibility() == View.VISIBLE;
            setChromeVisible(lv);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onCreate already registers, so the first onStart skips this step. After onStop
        // unregisters, a later start registers again.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // While the fragment is stopped, RewardPostEvent posts are not delivered to
        // onRewardChanged.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initView(View rootView, @Nullable Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);
        backButton = new FragmentScopedValue<>(this, rootView.findViewById(R.id.back));
        nicknameView = new FragmentScopedValue<>(this, rootView.findViewById(R.id.nickname));
        avatarView = new FragmentScopedValue<>(this, rootView.findViewById(R.id.avatar));
        avatarView.getValue().glideConfig = UrlImageView.GlideConfig.forFragment(this);
        followButton = new FragmentScopedValue<>(this, rootView.findViewById(R.id.follow));
        actionMenuButton = new FragmentScopedValue<>(this, rootView.findViewById(R.id.action_menu));
        actionMenuButton.getValue().setOnClickListener(this);

        postTxtCollapse = new FragmentScopedValue<>(this, rootView.findViewById(R.id.post_txt_collapse));
        postTxtCollapse.getValue().getPostTxt().setMovementMethod(HighlightLinkMovement.getInstance());
        // A long press on the post text copies its plain text to the clipboard under the label
        // "PostTxt". It returns false, leaving the event unhandled, when the view is not a
        // TextView or no clipboard service exists.
        postTxtCollapse.getValue().getPostTxt().setOnLongClickListener(v -> {
            TextView tv = v instanceof TextView ? (TextView) v : null;
            ClipboardManager cm = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (tv != null && cm != null) {
                ClipData cd = ClipData.newPlainText("PostTxt", tv.getText());
                cm.setPrimaryClip(cd);
                return true;
            }
            return false;
        });
        shareContent = new FragmentScopedValue<>(this, rootView.findViewById(R.id.share_content));
        sharerTxtView = new FragmentScopedValue<>(this, rootView.findViewById(R.id.sharer_txtview));
        musicContent = new FragmentScopedValue<>(this, rootView.findViewById(R.id.music_content));
        musicContent.getValue().setOnClickListener(this);
        musicSharerTxt = new FragmentScopedValue<>(this, rootView.findViewById(R.id.music_sharer_txtview));
        musicSharerTxt.getValue().setOnClickListener(this);
        toolbar = new FragmentScopedValue<>(this, rootView.findViewById(R.id.toolbar));
        SystemBarUtil.setStatusBarMargin(getContext(), toolbar.getValue());

        contentView = new FragmentScopedValue<>(this, rootView.findViewById(R.id.content));

        shareBtn = new FragmentScopedValue<>(this, rootView.findViewById(R.id.share_btn));
        shareBtn.getValue().setOnClickListener(this);
        // The share, comment and praise buttons share one layout with icon_imgview and tip_txtview
        // children. Each gets the same background and the text color 0xFFE1E0E0.
        shareBtn.getValue().setBackground(ContextCompat.getDrawable(getContext(), R.drawable.browser_action_bg));
        ((ImageView) shareBtn.getValue().findViewById(R.id.icon_imgview)).setImageResource(R.mipmap.browser_share);
        ((TextView) shareBtn.getValue().findViewById(R.id.tip_txtview)).setTextColor(0xFFE1E0E0);

        commentBtn = new FragmentScopedValue<>(this, rootView.findViewById(R.id.comment_btn));
        commentBtn.getValue().setBackground(ContextCompat.getDrawable(getContext(), R.drawable.browser_action_bg));
        commentBtn.getValue().setOnClickListener(this);
        ((ImageView) commentBtn.getValue().findViewById(R.id.icon_imgview)).setImageResource(R.mipmap.browser_cmt);
        ((TextView) commentBtn.getValue().findViewById(R.id.tip_txtview)).setTextColor(0xFFE1E0E0);

        praiseBtn = new FragmentScopedValue<>(this, rootView.findViewById(R.id.praise_btn));
        praiseBtn.getValue().setBackground(ContextCompat.getDrawable(getContext(), R.drawable.browser_action_bg));
        praiseBtn.getValue().setOnClickListener(this);
        ((TextView) praiseBtn.getValue().findViewById(R.id.tip_txtview)).setTextColor(0xFFE1E0E0);
        // The praise icon and count are children of the praise button. They are kept separately so
        // onPraiseClick and updateCounters can update them without view lookups.
        praiseIcon = new FragmentScopedValue<>(this, praiseBtn.getValue().findViewById(R.id.icon_imgview));
        praiseIcon.getValue().setImageResource(R.drawable.ic_browser_praise);
        praiseCountTxt = new FragmentScopedValue<>(this, praiseBtn.getValue().findViewById(R.id.tip_txtview));
        // A long press on the praise button opens the like list through onLongClick.
        praiseBtn.getValue().setOnLongClickListener(this);

        imageIdxTxt = new FragmentScopedValue<>(this, rootView.findViewById(R.id.image_idx));
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        // rootView is captured here, before initView runs. collectFadeTargets, dispatchVisibility
        // and toggleVisibility search it for the chrome views.
        View root = inflater.inflate(R.layout.post_browser_fragment, parent, false);
        rootView = new FragmentScopedValue<>(this, root);
        return root;
    }

    public void setSelectIdx(int selectIdx) {
        this.selectIdx = selectIdx;
    }

    /**
     * Uses the toolbar as the reference: a visible toolbar fades the chrome out, anything else
     * fades it in.
     */
    public void toggleVisibility() {
        if (rootView != null && rootView.getValue() != null)
            dispatchVisibility(rootView.getValue().findViewById(R.id.toolbar).getVisibility() != View.VISIBLE);
    }

    /**
     * Host hook for a resumed video page. It asks the host's playback owner to start playback.
     */
    public void onVideoPageResumed() {
        startVideoPlayback();
    }

    @Override
    public void onClick(View v) {
        if (getView() == null)
            return;
        if (backButton != null && backButton.getValue() == v) {
            // A non-null view implies the fragment is attached, so getActivity is not null here.
            getActivity().finish();
        } else if (avatarView != null && avatarView.getValue() == v || nicknameView != null && nicknameView.getValue() == v) {
            // Nickname taps also pass the avatar view, so the profile transition starts from the
            // avatar either way.
            openPosterProfile(avatarView.getValue());
        } else if (followButton != null && followButton.getValue() == v) {
            followPoster();
        } else if (actionMenuButton != null && actionMenuButton.getValue() == v) {
            showRewardDialog();
        } else if (postTxtCollapse != null && postTxtCollapse.getValue() == v) {
            // Taps on the post text itself are ignored.
        } else if (praiseBtn != null && praiseBtn.getValue() == v) {
            onPraiseClick(v);
        } else if (shareBtn != null && shareBtn.getValue() == v) {
            showShareDialog(v);
        } else if (commentBtn != null && commentBtn.getValue() == v) {
            onCommentClick(v);
        } else if (musicContent != null && musicContent.getValue() == v || musicSharerTxt != null && musicSharerTxt.getValue() == v) {
            onMusicClick(v);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (praiseBtn != null && praiseBtn.getValue() == view) {
            Post post = getCurrentPost();
            if (post == null)
                return false;

            // Shows the like list, then queues its removal for the next runPendingActions.
            LikeListDialogFragment.show(getView(), post.postId, post.likeCount);
            popFragmentByTag(LikeListDialogFragment.class.getSimpleName());
            return true;
        }
        return false;
    }

    /**
     * Only Update events for the shown post count. The post's reward count is overwritten from the
     * event and displayed, then the ViewModel fetches the count again, and a successful fetch
     * calls updateRewardCount through the observer set in onActivityCreated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRewardChanged(RewardPostEvent event) {
        Post post = getCurrentPost();
        if (post == null)
            return;
        if (event instanceof RewardPostEvent.Update) {
            if (post.postId != ((RewardPostEvent.Update) event).readPostId())
                return;
            post.rewardcoincount = ((RewardPostEvent.Update) event).readRewardCoin();
            updateRewardCount();

            getViewModel().rewardPost(post);
        }
    }

    /**
     * Fades chrome between alpha 0.2 and 1.0 over the platform's short animation time. The host
     * fullscreen state is updated even when no view animates.
     */
    public void dispatchVisibility(boolean visible) {
        if (rootView == null || rootView.getValue() == null || fadeTargets == null) return;
        long duration = rootView.getValue().getResources().getInteger(android.R.integer.config_shortAnimTime);
        int i;
        for (i = 0; i < fadeTargets.size(); i++) {
            // Views that were not VISIBLE at snapshot time stay untouched, so a post without music
            // never shows the music strip.
            if (fadeTargets.get(i).second != View.VISIBLE) {
                continue;
            }
            final View v = fadeTargets.get(i).first.getValue();
            // Animates only when the state must change: fading in a view that is not visible, or
            // fading out a visible one. For example, visible=false on a VISIBLE toolbar runs from
            // 1.0 to 0.2, while on an INVISIBLE toolbar it does nothing.
            if (v != null && (v.getVisibility() != View.VISIBLE || !visible) && (v.getVisibility() == View.VISIBLE || visible)) {
                AlphaAnimation anim = new AlphaAnimation(visible ? 0.2f : 1.0f, visible ? 1.0f : 0.2f);
                anim.setDuration(duration);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationEnd(Animation a) {
                        // Visibility is changed only when the fade ends, so the view stays shown
                        // while it animates. INVISIBLE keeps the view's layout space.
                        v.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                    }

                    public void onAnimationRepeat(Animation a) {
                    }

                    public void onAnimationStart(Animation a) {
                    }
                });
                v.startAnimation(anim);
            }
        }

        setChromeVisible(visible);
    }

    /**
     * Landscape hook: a video hides the chrome, and an image only syncs the host fullscreen state
     * with the toolbar. With sameType, orientation is re-evaluated and queued cleanups run.
     */
    public void showLandscape(boolean sameType) {
        if (isVideoPost())
            dispatchVisibility(false);
        else if (isImagePost())
            syncChromeVisibility();

        if (sameType) {
            updateOrientation();
            runPendingActions();
        }
    }

    /**
     * Same as showLandscape except video pages show chrome and no queued cleanups run.
     */
    public void onPageShown(boolean sameType) {
        if (isVideoPost())
            dispatchVisibility(true);
        else if (isImagePost())
            syncChromeVisibility();

        if (sameType)
            updateOrientation();
    }

    /**
     * Refreshing updates only the share, comment and like counters and the like icon.
     */
    @Override
    public void refresh() {
        refreshCounters();
    }

    /**
     * Replaces the content area with a new image viewer opened at selectIdx, or at 0 when
     * selectIdx is negative, and shows the page index. commit is asynchronous, so getImageFragment
     * can return null until the transaction runs.
     */
    private void showImageFragment(Post post) {
        if (getView() == null)
            return;

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        PostImageViewerFragment idv = new PostImageViewerFragment();
        idv.showPost(post, selectIdx < 0 ? 0 : selectIdx);
        idv.setPageListener(this);
        ft.replace(R.id.content, idv);
        ft.commit();

        imageIdxTxt.getValue().setVisibility(View.VISIBLE);

        // Sends the image-post analytics event and logs the post id under the "Analytics" tag.
        AnalyticsApiKt.browserImagePost(getContext(), post);
        Log.d("Analytics", "post" + post.postId);

    }

    /**
     * Null is ignored. The change test compares the new content with the old one through equals,
     * before the field is replaced. Below RESUMED the content is only stored, so a fragment made
     * through newInstance renders it in onActivityCreated.
     */
    public void setPostContent(PostContent pc) {
        if (pc == null)
            return;

        boolean hasChange = !pc.equals(postContent);
        postContent = pc;

        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
            return;
        renderIfVisible(hasChange);
    }

    /**
     * A Post resolves to itself and a FeedPost to its inner post, which may be null. Any other
     * PostContent resolves to null.
     */
    private Post resolvePost(PostContent pc) {
        if (pc == null)
            return null;
        Post post = pc instanceof Post ? (Post) pc : null;
        if (post == null)
            post = pc instanceof FeedPost ? ((FeedPost) pc).post : null;
        return post;
    }

    /**
     * Views, text, share header, music strip, counters and menu are bound first. The fade snapshot
     * comes last so it sees the visibilities those steps set, such as a GONE music strip.
     */
    private void refreshAll(Post post) {
        bindPostViews(post);
        renderContent(getPostContent());
        updateCounters(post);
        updateActionMenuVisibility();

        collectFadeTargets();
    }

    @Override
    public void onChangeKind(int kind) {
        super.onChangeKind(kind);
        checkFollowState();
    }

    private void renderIfVisible(boolean hasChange) {
        if (!hasChange)
            return;
        renderCurrent();
    }

    /**
     * Share flow: login check, a presenter that refreshes the counters once sharing completes, the
     * share-menu options, and the dialog the presenter creates queued for dismissal on the next
     * runPendingActions.
     */
    private void showShareDialog(View v) {
        Post p = getCurrentPost();
        if (p == null) {
            return;
        }
        if (!LoginGuard.runIfLoggedIn(v, true, null)) return;

        Activity ac = ViewUtils.findActivity(v);
        if (ac == null) return;

        // ViewUtils.findActivity returned non-null, so the presenter gets the activity that holds
        // the clicked view.
        PostSharePresenter presenter = new PostSharePresenter(ac, p);
        presenter.setShareListener(() -> refreshCounters());
        showActionMenu(presenter);
        addWeakAction(presenter.createShareDialog());
    }

    @Override
    public void onLogin() {
        super.onLogin();
        checkFollowState();
    }

    /**
     * Opens music details only for a positive music id that is not in the host's excluded music
     * list. If the host is not a PostBrowserState, the cast throws and the click is dropped.
     */
    private void onMusicClick(View v) {
        Post p = getCurrentPost();
        if (p == null)
            return;

        if (p.musicid <= 0)
            return;

        boolean isDeleted = false;
        try {
            isDeleted = ((PostBrowserState) getActivity()).getExcludedMusicIds().contains(p.musicid);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (isDeleted)
            return;

        MusicDetailActivity.openDetail(p.musicid);
    }

    /**
     * Replaces the content area with a video fragment for the post and hides the page index, since
     * a video has no pages.
     */
    private void showVideoFragment(Post post) {
        if (getView() == null)
            return;

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        PostVideoFragment vd = new PostVideoFragment();
        vd.setPost(post);
        ft.replace(R.id.content, vd);
        ft.commit();

        imageIdxTxt.getValue().setVisibility(View.GONE);
    }

    /**
     * Opens the comment list for the post, then queues the dialog fragment for removal.
     */
    private void onCommentClick(View v) {
        Post p = getCurrentPost();
        if (p == null)
            return;
        CommentListDialog.showCommentList(v, p.postId, p.posterUserId, p.commentCount);
        popFragmentByTag(CommentListDialog.class.getSimpleName());
    }

    /**
     * Restores the image page chosen before recreation. The default keeps any selectIdx set by
     * setSelectIdx.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            selectIdx = savedInstanceState.getInt(KEY_SELECT_IDX, selectIdx);
        }

        // Registers with EventBus from creation on, which is why onStart checks for an existing
        // registration first.
        EventBus.getDefault().register(this);
    }

    /**
     * Shows the follow button with its default label when the viewer is not the poster, and hides
     * it otherwise. If logged in, it loads the stored follow state. Earlier observers are removed
     * first so repeated calls do not stack them; a true flag then hides the button.
     */
    private void updateFollowState(long targetUserId) {
        if (followButton == null || followButton.getValue() == null)
            return;
        if (isNotSelf()) {
            setFollowHidden(false);
            if (getContext() != null && UserSessionManager.getInstance(getContext()).isLoggedIn()) {
                getViewModel().loadFollowState(targetUserId);
                getViewModel().getFollowStateData().removeObservers(this);
                getViewModel().getFollowStateData().observe(this, followed -> setFollowHidden(followed));
            }
        } else {
            setFollowHidden(true);
        }
    }

    /**
     * Pending transactions are flushed so a dialog shown just before can be found by its tag. The
     * fragment is not removed now: its removal is queued and happens when runPendingActions runs.
     */
    private void popFragmentByTag(String tag) {
        if (getActivity() == null)
            return;

        getActivity().getSupportFragmentManager().executePendingTransactions();
        Fragment dfm = getActivity().getSupportFragmentManager().findFragmentByTag(tag);
        if (dfm == null)
            return;

        weakActions.add(new WeakAction<Fragment>(dfm) {
            @Override
            public void accept(Fragment fragment) {
                if (getActivity() != null)
                    try {
                        // commit throws if the activity state was already saved. The error is
                        // printed and the dialog stays.
                        getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        });
    }

    /**
     * Saves the image viewer's current page only for image posts whose viewer is attached.
     * onCreate restores it as selectIdx.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (isImagePost()) {
            PostImageViewerFragment ivd = getImageFragment();
            if (ivd != null)
                outState.putInt(KEY_SELECT_IDX, ivd.getCurrentPage());
        }
    }

    /**
     * Toggles the like after a login check: unlike if the post is liked, otherwise try to like.
     * Nothing visible changes and no event is posted when LikeManager reports failure.
     */
    private void onPraiseClick(View v) {
        Post p = getCurrentPost();
        if (p == null)
            return;

        if (!LoginGuard.runIfLoggedIn(v, true, null)) return;

        LikeManager lm = LikeManager.getInstance();
        boolean isLiked = lm.isPostLiked(p);

        // isLiked is the state before the tap; the UI and the event below are derived from it.
        boolean success = isLiked ? lm.unlikePost(p) : lm.tryLikePost(p);
        if (success) {
            if (praiseIcon != null && praiseIcon.getValue() != null &&
                    praiseCountTxt != null && praiseCountTxt.getValue() != null) {
                // The count and icon are updated in the animation callback. The last argument
                // reads the like state after the toggle.
                PulseScaleAnimation.startOrReset(praiseIcon.getValue(), () -> {
                    praiseCountTxt.getValue().setText("" + p.likeCount);
                    setPraiseSelected(!isLiked);
                }, lm.isPostLiked(p));
                // The event type is 16 when the post was liked before the tap and 1 otherwise. It
                // carries the session user id and the post.
                PostLikeEvent event = new PostLikeEvent(isLiked ? 16 : 1, UserSessionManager.getInstance(v.getContext()).getUserId());
                event.setPost(p);
                EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * The share header shows when the feed wrapper has a positive sharer id. Tapping it opens the
     * sharer profile directly, with no exclusion check, unlike openUserProfile.
     */
    private void bindShareHeader(FeedPost fsp) {
        if (shareContent == null || shareContent.getValue() == null) {
            return;
        }

        if (fsp == null || fsp.shareUserId <= 0) {
            shareContent.getValue().setVisibility(View.GONE);
        } else {
            shareContent.getValue().setVisibility(View.VISIBLE);
            sharerTxtView.getValue().bindUser(fsp.shareUserId, fsp.shareUserNickname);
            sharerTxtView.getValue().setOnClickListener(v ->
                    UserMainActivity.launch(fsp.shareUserId));
        }
    }

    /**
     * Null or empty text hides the text block. Otherwise the text is set and URL spans are
     * highlighted on the inner TextView.
     */
    private void bindPostText(CharSequence txt) {
        if (postTxtCollapse == null || postTxtCollapse.getValue() == null) {
            return;
        }
        if (TextUtils.isEmpty(txt)) {
            postTxtCollapse.getValue().setVisibility(View.GONE);
        } else {
            postTxtCollapse.getValue().setVisibility(View.VISIBLE);
            postTxtCollapse.getValue().updatePost(txt);
            UrlSpanHighlighter.highlightUrls(postTxtCollapse.getValue().getPostTxt());
        }
    }

    /**
     * Topics whose name is in the host's excluded-topic list are not opened. A missing host makes the
     * lookup throw, and the click is dropped.
     */
    @Override
    public void onTopicClick(MentionTextParser.QuoteRange id) {
        QuoteInfo qi = id.info;
        if (qi == null)
            return;

        boolean isDeleted = false;
        try {
            // getBrowserHost returns null for a host that is not a PostBrowserState, and the
            // NullPointerException is caught below.
            isDeleted = getBrowserHost().getExcludedTopics().contains(qi.name);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (isDeleted)
            return;

        TopicDetailActivity.open(qi.name, qi.identity);
    }

    /**
     * Writes the page index through image_selected_fmt with pos and total exactly as the image
     * viewer reports them.
     */
    @Override
    public void onPageChanged(int pos, int total) {
        if (imageIdxTxt != null && imageIdxTxt.getValue() != null) {
            imageIdxTxt.getValue().setText(getString(R.string.image_selected_fmt, pos, total));
        }
    }

    /**
     * Video posts pass "active" to the video child. Then orientation is requested without a change
     * check: sensor for landscape video, portrait otherwise. Landscape in mode 2 hides chrome
     * through showLandscape, landscape in mode 1 changes nothing, and every other case shows
     * chrome. Both calls pass false because orientation was just set.
     */
    public void updateForMedia(boolean prev, boolean active) {
        // For a post that is not a video, playback is requested from the host owner. For a video,
        // only the child video's visibility is set from active.
        if (!isVideoPost()) {
            startVideoPlayback();
        } else {
            if (getView() == null)
                return;
            Fragment f = getChildFragmentManager().findFragmentById(R.id.content);
            if (f instanceof PostVideoFragment) {
                ((PostVideoFragment) f).setVideoVisible(active);
            }
        }

        if (getCurrentPost() != null && getActivity() != null) {
            boolean isLandscape;
            if (isLandscapeVideo()) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                isLandscape = true;
            } else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                isLandscape = false;
            }

            // The cast requires the host to be a PostBrowserActivity. Mode 1 or 2 with a landscape
            // video decides whether chrome is hidden or left alone.
            int mode = ((PostBrowserActivity) getActivity()).getScreenOrientation();
            if (isLandscape && (mode == 1 || mode == 2)) {
                if (mode == 2) {
                    showLandscape(false);
                }
            } else {
                onPageShown(false);
            }
        }

        // Reloads the follow state for the newly shown page's poster.
        updateFollowButton();

        // Restarts the music title marquee if the strip is visible.
        startMarquee();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The styler is replaced before the first render so that quotes in the text are built with
        // it.
        quoteStyler = new BoldMentionFormatter(getContext());
        renderCurrent();
        // Both observers are bound to the view lifecycle, so they detach when the view is
        // destroyed.
        getViewModel().getFollowResult().observe(getViewLifecycleOwner(), fr -> {
            // Success hides the follow button, and an error shows the message and restores the
            // button. Any other status changes nothing.
            if (fr.status == Status.SUCCESS) {
                setFollowHidden(true);
            } else if (fr.status == Status.ERROR) {
                ToastUtil.showToast(getActivity(), fr.message);
                setFollowHidden(false);
            }
        });
        getViewModel().getRewardSuccessData().observe(getViewLifecycleOwner(), b -> updateRewardCount());
    }

    /**
     * A post that is neither an image nor a video gets no child fragment, but its views are still
     * bound.
     */
    private void renderPost(Post post) {
        if (post.isTypeImage()) {
            showImageFragment(post);
        } else if (post.isTypeVideo()) {
            showVideoFragment(post);
        }
        refreshAll(post);
    }

    /**
     * Same as the logged-in branch of updateFollowState, but it leaves the button's visibility and
     * label as they are.
     */
    private void loadFollowState(long targetUserId) {
        if (isNotSelf()) {
            if (getContext() != null && UserSessionManager.getInstance(getContext()).isLoggedIn()) {
                getViewModel().loadFollowState(targetUserId);
                getViewModel().getFollowStateData().removeObservers(this);
                getViewModel().getFollowStateData().observe(this, followed -> setFollowHidden(followed));
            }
        }
    }

    /**
     * Looks only at the child in the content container. It returns null when there is no view or
     * the child's class does not match; isAssignableFrom also accepts subclasses.
     */
    private <T extends Fragment> T findChildFragment(Class<T> clz) {
        if (getView() == null)
            return null;

        Fragment f = getChildFragmentManager().findFragmentById(R.id.content);
        return f != null && clz.isAssignableFrom(f.getClass()) ? (T) f : null;
    }

    /**
     * Null content, or content that resolves to no post, clears the text and the share header.
     */
    private void renderContent(PostContent pc) {
        if (pc == null) {
            bindPostText(null);
            bindShareHeader(null);
            return;
        }

        Post p = resolvePost(pc);
        if (p == null) {
            bindPostText(null);
            bindShareHeader(null);
            return;
        }
        // This fragment is passed as the quote click listener, so taps on topics and mentions
        // reach onTopicClick and onMentionClick.
        bindPostText(PostContentHelper.buildText(p, this, quoteStyler));

        // The share header is updated only for a FeedPost; for a plain Post it keeps its previous
        // state.
        if (pc instanceof FeedPost) {
            bindShareHeader((FeedPost) pc);
        }

        updateMusicInfo(p);
    }

    /**
     * Reward delegate callback from the reward list. After a login check, it opens the gift picker
     * for the current post.
     */
    @Override
    public void onResult(Post post) {
        if (!LoginGuard.runIfLoggedIn(getView(), null)) return;

        Post smsg = getCurrentPost();
        if (smsg == null)
            return;

        LiveGiftPickerDialog.newInstance(getFragmentManager(),
                LiveGiftPickerDialog.RewardTarget.ofPost(smsg.postId, smsg.posterNickName),
                (LiveGiftPickerDialog.AwardCallback<RewardPostResult>) (gift, result, user) -> {
                    // On an award, the new reward count and coin balance are posted as events. A
                    // failure while building them is printed, and the API call below still runs.
                    try {
                        EventBus.getDefault().post(new RewardPostEvent.Update(smsg.postId, result.getRewardcoincount()));
                        EventBus.getDefault().post(new CoinBalanceEvent.Update(UserSessionManager.getInstance(getContext().getApplicationContext()).getUserId(),
                                result.getGivecoin()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Reports a post event with type 41 for the current post and poster. The
                    // response is ignored and errors are printed.
                    PostEventParam param = new PostEventParam();
                    param.eventtype = 41;
                    param.targetpostid = smsg.postId;
                    param.targetuserid = smsg.posterUserId;
                    ((AppComponent) getContext().getApplicationContext()).apiService().sendPostEvent(param)
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .subscribe((Consumer<MResponse<ApiSchedulers>>) response -> {

                            }, (Consumer<Throwable>) throwable -> throwable.printStackTrace());
                });

    }

    /**
     * A mention tap opens the mentioned user's profile without a transition, subject to the host's
     * excluded-user check.
     */
    @Override
    public void onMentionClick(MentionTextParser.QuoteRange id) {
        QuoteInfo qi = id.info;
        if (qi == null)
            return;
        openUserProfile(null, qi.identity);
    }

    /**
     * Queues dismissal of the popup window for the next runPendingActions.
     */
    private void addWeakAction(BasePopupWindow window) {
        weakActions.add(new WeakAction<BasePopupWindow>(window) {
            @Override
            public void accept(BasePopupWindow basePopupWindow) {
                basePopupWindow.dismiss();
            }
        });
    }

    /**
     * Does nothing when HighlightLinkMovement reports that the text cannot be clicked. At three
     * lines, the text expands to half the content height (a 1600 px area gives 800 px) unless the
     * area is not laid out yet. Otherwise it collapses back to three lines. Both branches scroll
     * back to the top.
     */
    private void toggleTextCollapse(TextView tv) {
        if (!HighlightLinkMovement.getInstance().canClick(tv)) {
            return;
        }
        if (tv.getMaxLines() == 3) {
            if (contentView == null || contentView.getValue() == null) {
                return;
            }
            if (contentView.getValue().getHeight() <= 0) {
                return;
            }

            tv.setMaxHeight(contentView.getValue().getHeight() / 2);
            tv.scrollTo(0, 0);
        } else {
            tv.setMaxLines(3);
            tv.scrollTo(0, 0);
        }
    }

    /**
     * Builds the share menu's option mask from computeMenuFlags. With flags [true, false, true]
     * the mask is 1 | 4 = 5, so favorite and report are offered and hide is not.
     */
    private void showActionMenu(PostSharePresenter presenter) {
        PostContent pc = getPostContent();
        Post p = getCurrentPost();
        if (pc == null || p == null) {
            return;
        }

        List<Boolean> flags = computeMenuFlags();
        // Bits 1, 2 and 4 enable the matching menu entries.
        int filterMask = (flags.get(0) ? PostSharePresenter.PostActionListener.FLAG_FAVORITE : 0) |
                (flags.get(1) ? PostSharePresenter.PostActionListener.FLAG_HIDE : 0) |
                (flags.get(2) ? PostSharePresenter.PostActionListener.FLAG_REPORT : 0);

        // The handler acts on the first matching bit, checked in the order favorite, hide, report,
        // download. It builds a PostActionMenu from the current view and returns if the view is
        // gone.
        presenter.setOptions(filterMask, (p_, action) -> {
            if (getView() == null)
                return;
            PostActionMenu helper = new PostActionMenu(getView(), p_);
            if ((action & PostSharePresenter.PostActionListener.FLAG_FAVORITE) != 0) {
                helper.collect();
            } else if ((action & PostSharePresenter.PostActionListener.FLAG_HIDE) != 0) {
                helper.block(true);
            } else if ((action & PostSharePresenter.PostActionListener.FLAG_REPORT) != 0) {
                helper.report();
            } else if ((action & PostSharePresenter.PostActionListener.FLAG_DOWNLOAD) != 0) {
                helper.download();
            }
        });
    }

    /**
     * If the activity is not a PostBrowserState, the host is null, the lookup throws, and no
     * profile opens. Ids found in the host's excluded-user list are not opened either. A null view opens
     * the profile without a shared-element transition.
     */
    private void openUserProfile(View v, long userId) {
        boolean isDeleted = false;
        try {
            isDeleted = getBrowserHost().getExcludedUserIds().contains(userId);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (isDeleted)
            return;

        if (v == null)
            UserMainActivity.launch(userId);
        else
            UserMainActivity.launchWithTransition(v, v, userId);
    }

    /**
     * ViewModel for the post browser: follow state, follow requests and reward.
     */
    public static class PostBrowserViewModel extends com.welretra.radella.ui.BaseViewModel {
        /**
         * Three SingleLiveEvent streams: follow request results, the stored follow flag for a
         * poster, and reward-fetch success.
         */
        private MutableLiveData<Resource<FollowResult>> followResult = new SingleLiveEvent<>();
        private MutableLiveData<Boolean> followState = new SingleLiveEvent<>();
        private MutableLiveData<Boolean> rewardSuccess = new SingleLiveEvent<>();

        public PostBrowserViewModel(@NonNull Application application) {
            super(application);
        }

        /**
         * Builds a follow request for targetuserid with type 1. LATEST backpressure keeps only the
         * newest pending result when the consumer falls behind.
         */
        private Flowable<Resource<FollowResult>> buildFollowRequest(long targetuserid) {
            FollowParam param = new FollowParam();
            param.targetuserid = targetuserid;
            param.type = 1;
            return requestFollow(param).compose(resultTransformer())
                    .toFlowable(BackpressureStrategy.LATEST);
        }

        /**
         * The result goes to onFollowResult before observers of getFollowResult see it.
         */
        public void followUser(long targetUserId) {
            // The result goes to onFollowResult first and is then posted for observers, so it can
            // arrive from any thread.
            addDisposable(buildFollowRequest(targetUserId).subscribe((Consumer<Resource<FollowResult>>) r -> {
                onFollowResult(r);
                followResult.postValue(r);
            }));
        }

        public boolean isSelf(long userId) {
            // Compares against the repository's session user id.
            return getRepository().getUserId() == userId;
        }

        public void loadFollowState(long posterUserId) {
            // Posts the stored follow flag for the poster. postValue allows delivery from a
            // background thread.
            addDisposable(localFollowSingle(posterUserId).subscribe((Consumer<Boolean>) followed -> followState.postValue(followed)));
        }

        public LiveData<Resource<FollowResult>> getFollowResult() {
            return followResult;
        }

        public MutableLiveData<Boolean> getFollowStateData() {
            return followState;
        }

        public LiveData<Boolean> getRewardSuccessData() {
            return rewardSuccess;
        }

        public void rewardPost(Post post) {
            // Fetches the post's coin count on the io scheduler and signals success only when the
            // response code is 0. Other codes and errors are dropped by the empty consumer.
            addDisposable(RewardCoinKt.getPostCoin(getApplication(), post)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe((Consumer<MResponse<Long>>) response -> {
                        if (response.getCode() == 0) {
                            rewardSuccess.postValue(Boolean.TRUE);
                        }
                    }, io.reactivex.internal.functions.Functions.emptyConsumer()));
        }
    }

    /**
     * Single-method callback that receives the target of a queued action.
     */
    private interface ActionCallback<T> {
        public void accept(T t);
    }

    /**
     * Queued action that holds its target only through a weak reference.
     */
    private abstract static class WeakAction<T> implements ActionCallback<T> {
        private WeakReference<T> targetRef;

        public WeakAction(T object) {
            targetRef = new WeakReference<>(object);
        }

        /**
         * Calls accept only while the target is still reachable. A collected target is skipped
         * without error.
         */
        public void invokeIfAlive() {
            if (targetRef != null && targetRef.get() != null) {
                accept(targetRef.get());
            }
        }
    }
}
