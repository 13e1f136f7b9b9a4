/*
 * Builds a popup for sharing one post and sends each tapped entry either to a share channel or
 * back to the caller. Facebook, WhatsApp, Messenger, friends, followers and copy-link are bound on
 * every popup. Favorite, hide and report follow the setOptions flags, download follows the post
 * type, and followers is hidden for the viewer's own post. Messenger and WhatsApp first build a
 * share link in the background behind a progress indicator, and followers submits to the API.
 * Outcomes are shown by toast and, for followers and friends, through the ShareListener. The
 * activity must be a LoginGuardActivity for the progress and copy paths, and a BaseActivity for
 * friends.
 */
package com.welretra.radella.ui.post;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import core.infra.app.AppComponent;
import app.network.api.ApiSchedulers;
import app.locale.ToastUtil;

import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.sytavik.welretra.lib.ui.BaseActivity;
import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.protocol.model.PostBriefInfo;
import com.welretra.radella.R;
import com.welretra.radella.cache.PostShareHelper;
import com.welretra.radella.feedmodel.ContactItem;
import com.welretra.radella.share.FacebookShareActivity;
import com.welretra.radella.share.ShareLink;
import com.welretra.radella.share.ShareLinkKt;
import com.welretra.radella.share.ShareUtils;
import com.welretra.radella.share2.ChatReceiverPicker;
import com.welretra.radella.share2.DelegatingShareItem;
import com.welretra.radella.share2.ShareDialogs;
import com.welretra.radella.widget.BasePopupWindow;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * help to share a post
 */

public class PostSharePresenter {
    private Post post;
    private Activity activity;
    private PostActionListener actionListener;
    /**
     * These flags are written only by setOptions. Each decides whether its popup entry is shown
     * and given a click handler.
     */
    private boolean showFavorite;
    private boolean showReport;
    private boolean showHide;
    /**
     * Told when a followers share completes or a friends send happens. The other channels never
     * call it.
     */
    private ShareListener shareListener;

    public PostSharePresenter(Activity activity, Post post) {
        this.activity = activity;
        this.post = post;
    }

    private void shareToFacebook(Activity activity, Post post) {
        // Hands the post directly to the Facebook share screen. Neither the share listener nor
        // markShared is called on this path.
        FacebookShareActivity.sharePost(post);
    }

    /**
     * Submits the post id and poster id on the io scheduler and handles the reply on the main
     * thread.
     */
    private void shareToFollowers(Activity activity, Post post) {
        ((AppComponent) activity.getApplicationContext()).apiService().submitPostBrief(new PostBriefInfo(post.postId, post.posterUserId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MResponse<ApiSchedulers>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(MResponse<ApiSchedulers> apiResponse) {
                        // A code of 0 counts as success and marks the post shared through
                        // trackShare. Any other code shows the message from the server instead.
                        if(apiResponse.getCode() == 0) {
                            ToastUtil.showToastRes(activity, R.string.share_success);
                            trackShare(post);
                        }else{
                            ToastUtil.showToast(activity, apiResponse.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Errors only show a toast. RxJava does not call onComplete after onError,
                        // so a failed submit never reaches the share listener.
                        ToastUtil.showToastRes(activity, R.string.share_failed);

                    }

                    @Override
                    public void onComplete() {
                        // Runs whenever the stream completes, so the listener fires after a
                        // non-zero code as well as after success.
                        if(shareListener != null) {
                            shareListener.onShareDone();
                        }
                    }
                });
    }

    private void shareToFriends(Activity activity, Post post) {
        // Wraps the standard post share item so that each send to a picked contact also notifies
        // the share listener. The picker is registered as an activity result handler, which relies
        // on activity being a BaseActivity.
        DelegatingShareItem itemDelegate = new DelegatingShareItem(ShareDialogs.createPostShareItem(activity, post, post.posterNickName)) {
            @Override
            public void send(ContactItem target) {
                super.send(target);
                if(shareListener != null) {
                    shareListener.onShareDone();
                }
            }
        };
        ((BaseActivity)activity).registerActivityResultHandler(ChatReceiverPicker.create(itemDelegate));
    }

    /**
     * Progress is shown before the link is built off the main thread. Both the success path and
     * the error path hide it again on the main thread.
     */
    private void shareToMessenger(Activity activity, Post post) {
        ((LoginGuardActivity)this.activity).showProgress();
        ShareLink.createShareUri(activity, post)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(uri -> {
                    ((LoginGuardActivity)this.activity).hideProgress();
                    ShareUtils.shareToMessenger(activity, uri);
                    // The post is marked shared only after Messenger has been given the link. A
                    // failure shows a toast and leaves the post unmarked.
                    PostShareHelper.markShared(post, 34);
                }, throwable -> {
                    throwable.printStackTrace();
                    Toast.makeText(this.activity, R.string.share_fail, Toast.LENGTH_SHORT).show();
                    ((LoginGuardActivity)this.activity).hideProgress();
                });

    }

    /**
     * Follows the same flow as shareToMessenger. Only the target app and the value passed to
     * markShared differ.
     */
    private void shareToWhatsApp(Activity activity, Post post) {
        ((LoginGuardActivity)this.activity).showProgress();
        ShareLink.createShareUri(activity, post)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(uri -> {
                    ((LoginGuardActivity)this.activity).hideProgress();
                    ShareUtils.shareToWhatsApp(activity, uri);
                    PostShareHelper.markShared(post, 39);
                }, throwable -> {
                    throwable.printStackTrace();
                    Toast.makeText(this.activity, R.string.share_fail, Toast.LENGTH_SHORT).show();
                    ((LoginGuardActivity)this.activity).hideProgress();
                });
    }

    public static interface ShareListener{
        void onShareDone();
    }


    /**
     * Replaces any earlier listener. Passing null stops notifications from the followers and
     * friends paths.
     */
    public void setShareListener(ShareListener callback) {
        shareListener = callback;
    }

    /**
     * Each flag is read as its own bit, so callers may combine them. For example, FLAG_FAVORITE |
     * FLAG_REPORT gives 0x05. The callback is kept only when at least one of these three bits or
     * FLAG_DOWNLOAD is set; otherwise an earlier callback stays in place. The video download item uses the same
     * stored callback.
     */
    public void setOptions(int flags, PostActionListener callback) {
        showFavorite = (flags & PostActionListener.FLAG_FAVORITE) != 0;
        showHide = (flags & PostActionListener.FLAG_HIDE) != 0;
        showReport = (flags & PostActionListener.FLAG_REPORT) != 0;
        if (showFavorite || showReport || showHide || (flags & PostActionListener.FLAG_DOWNLOAD) != 0) {
            actionListener  =callback;
        }
    }

    /**
     * 显示分享弹层
     */
    public BasePopupWindow createShareDialog() {
        // Every entry's click handler runs its action first and then dismisses the popup. Each
        // optional entry is set to GONE explicitly when its flag is off, so the layout's default
        // visibility never decides it.
        BasePopupWindow alertDialog = new BasePopupWindow(activity) {

            @Override
            protected View createContentView() {
                View root = LayoutInflater.from(getActivity()).inflate(R.layout.post_share_alert, null);
                bindItem(root, R.id.fb_item, R.mipmap.post_share_fb, R.string.share_to_fb);
                bindItem(root, R.id.ws_item, R.mipmap.post_share_ws, R.string.share_to_ws);
                bindItem(root, R.id.fb_msger_item, R.mipmap.post_share_fb_msger, R.string.share_to_fb_messenger);
                bindItem(root, R.id.friends_item, R.mipmap.post_share_friends, R.string.menu_title_friend);
                bindItem(root, R.id.followers_item, R.mipmap.post_share_followers, R.string.friend_follower);

                root.findViewById(R.id.more_layout).setVisibility(View.VISIBLE);

                if (showFavorite) {
                    root.findViewById(R.id.favorite_item).setVisibility(View.VISIBLE);
                    bindItem(root, R.id.favorite_item, R.mipmap.post_share_favorites, R.string.cell_collect_title);
                    root.findViewById(R.id.favorite_item).setOnClickListener(v -> {
                        // actionListener is null if setOptions was never called or was given no
                        // matching flag. In that case the tap only dismisses the popup.
                        if (actionListener != null) {
                            actionListener.onAction(post, PostActionListener.FLAG_FAVORITE);
                        }
                        dismiss();
                    });
                } else {
                    root.findViewById(R.id.favorite_item).setVisibility(View.GONE);
                }
                root.findViewById(R.id.copy_item).setVisibility(View.VISIBLE);
                bindItem(root, R.id.copy_item, R.mipmap.share_copy_link, R.string.special_topic_share_copy);
                root.findViewById(R.id.copy_item).setOnClickListener(v -> {
                    copyLink(activity, post);
                    dismiss();
                });
                // The copy entry's start margin is set to 0 only when favorite is hidden. When
                // favorite is shown, the layout's own margin stays.
                if (!showFavorite) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) root.findViewById(R.id.copy_item).getLayoutParams();
                    params.setMarginStart(0);
                }
                if (showHide) {
                    root.findViewById(R.id.hide_item).setVisibility(View.VISIBLE);
                    bindItem(root, R.id.hide_item, R.mipmap.post_share_hide, R.string.cell_block_title);
                    root.findViewById(R.id.hide_item).setOnClickListener(v -> {
                        if (actionListener != null) {
                            actionListener.onAction(post, PostActionListener.FLAG_HIDE);
                        }
                        dismiss();
                    });
                } else {
                    root.findViewById(R.id.hide_item).setVisibility(View.GONE);
                }
                if (showReport) {
                    root.findViewById(R.id.report_item).setVisibility(View.VISIBLE);
                    bindItem(root, R.id.report_item, R.mipmap.post_share_report, R.string.cell_report_title);
                    root.findViewById(R.id.report_item).setOnClickListener(v -> {
                        if (actionListener != null) {
                            actionListener.onAction(post, PostActionListener.FLAG_REPORT);
                        }
                        dismiss();
                    });
                } else {
                    root.findViewById(R.id.report_item).setVisibility(View.GONE);
                }


                //pre-setup download button for video type post
                if(post.isTypeVideo()) {
                    // This entry is shown according to the post type, not FLAG_DOWNLOAD. Taps
                    // still go through actionListener, which setOptions keeps only when at least
                    // one flag is set.
                    root.findViewById(R.id.download_item).setVisibility(View.VISIBLE);
                    bindItem(root, R.id.download_item, R.mipmap.video_download, R.string.download_video_title);
                    root.findViewById(R.id.download_item).setOnClickListener(v -> {
                        if(actionListener != null) {
                            actionListener.onAction(post, PostActionListener.FLAG_DOWNLOAD);
                        }

                        dismiss();
                    });
                }else{
                    root.findViewById(R.id.download_item).setVisibility(View.GONE);
                }

                // The share channel entries dismiss the popup right away. The async Messenger,
                // WhatsApp and followers work continues after the popup closes.
                root.findViewById(R.id.fb_item).setOnClickListener(v -> {
                    shareToFacebook(activity, post);
                    dismiss();
                });

                root.findViewById(R.id.ws_item).setOnClickListener(v -> {
                    shareToWhatsApp(activity, post);
                    dismiss();
                });


                root.findViewById(R.id.fb_msger_item).setOnClickListener(v -> {
                    shareToMessenger(activity, post);
                    dismiss();
                });

                root.findViewById(R.id.friends_item).setOnClickListener(v -> {
                    shareToFriends(activity, post);
                    dismiss();
                });

                root.findViewById(R.id.followers_item).setOnClickListener(v -> {
                    shareToFollowers(activity, post);
                    dismiss();
                });

                root.findViewById(R.id.cancel_btn).setOnClickListener(v -> {
                    dismiss();
                });

                // Compares the poster id with the session's user id. On a match the followers
                // entry is hidden; otherwise it is shown.
                if (post != null && post.posterUserId == ((AppComponent)root.getContext().getApplicationContext()).userSessionManager().getUserId()){
                    root.findViewById(R.id.followers_item).setVisibility(View.GONE);
                } else {
                    root.findViewById(R.id.followers_item).setVisibility(View.VISIBLE);
                }

                return root;

            }

            // Fills the icon and text children of one entry. Every entry layout must contain
            // icon_imgview and content_txtview, or the lookups return null.
            private void bindItem(View root, int id, int icon, int text) {
                View item = root.findViewById(id);
                ImageView iconView = item.findViewById(R.id.icon_imgview);
                TextView textView = item.findViewById(R.id.content_txtview);
                iconView.setImageResource(icon);
                textView.setText(text);
            }


        };
        // Shows the popup before returning it, so the caller receives a window that is already
        // visible and can dismiss it.
        alertDialog.show();
        return alertDialog;
    }


    /**
     * Each flag is a distinct bit. The flags serve as setOptions input and also as the single
     * value passed to onAction for the tapped entry.
     */
    public interface PostActionListener {
        static int FLAG_FAVORITE = 0x01;
        static int FLAG_HIDE = 0x02;
        static int FLAG_REPORT = 0x04;
        static int FLAG_DOWNLOAD = 0x08;

        void onAction(Post p, int flag);
    }


    private void copyLink(Activity activity, Post post) {
        // Copy-link goes through the shared link helper, which needs the activity as a
        // LoginGuardActivity.
        ShareLinkKt.shareLink(post, (LoginGuardActivity)activity);
    }

    private void trackShare(Post post) {
        // Called only after a followers share returns code 0.
        PostShareHelper.markShared(post, 35);
    }


}
