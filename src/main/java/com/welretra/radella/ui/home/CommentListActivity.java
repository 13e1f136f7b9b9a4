/*
 * Shows one post, given by the "postId" extra, above its comment list, with an input bar that
 * either comments on the post or forwards it. The post and its comments are fetched separately
 * through ApiService2 into the two lists that createAdapter shares with CommentListAdapter; each
 * callback changes a list and then notifies the adapter. The input bar has two modes chosen by
 * isForwarding: the send button checks the post's channel permission and then calls postComment or
 * forwardPost. While forwarding, typing "@" opens a friend picker, and the picked names become
 * tracked mention spans. The action sheet for the post changes relation flags with the poster
 * through updateUserSetting, and EventBus carries refresh events out and network changes in.
 */
package com.welretra.radella.ui.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.im.easeui.menu.EaseEmojiconMenu;
import com.welretra.radella.im.easeui.menu.EaseEmojiconMenuBase;
import com.welretra.radella.im.easeui.utils.EaseSmileUtils;
import com.welretra.radella.im.emojicon.DefaultEmojicons;
import com.welretra.radella.im.emojicon.EaseEmojicon;
import com.welretra.radella.im.emojicon.EmojiconGroup;
import com.welretra.radella.R;
import com.welretra.radella.base.ActionSheetPopup;
import com.welretra.radella.base.BaseActivity4;
import com.welretra.radella.base.LoadMoreAdapter;
import com.welretra.radella.base.PermissionTexts;
import com.welretra.radella.base.listener.FeedActionListener;
import com.welretra.radella.databinding.ActivityCommentListBinding;
import com.welretra.radella.gcm.GcmRegistrar;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.HomeModel.item.FeedItem;
import com.welretra.radella.model.HomeModel.item.FeedItemViewModel;
import com.welretra.radella.model.HomeModel.item.ImageFeedItem;
import com.welretra.radella.model.HomeModel.item.ImageFeedItem2;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.model.bean.ChannelPermission;
import com.welretra.radella.model.bean.CommentBeanRequest;
import com.welretra.radella.model.bean.CommentListBean;
import com.welretra.radella.model.bean.Feeds;
import com.welretra.radella.model.bean.ForwardBean;
import com.welretra.radella.model.bean.ImageBean;
import com.welretra.radella.model.bean.NetChangeBean;
import com.welretra.radella.model.bean.PostBeanResult;
import com.welretra.radella.model.bean.PostOperationBean;
import com.welretra.radella.model.bean.TextPosition;
import com.welretra.radella.model.bean.UserInfoBean;
import com.welretra.radella.model.bean.UserInfoOtherBean;
import com.welretra.radella.model.db.AppInitializer;
import com.welretra.radella.model.event.PostSuccessEvent;
import com.welretra.radella.model.event.RefreshPostEvent;
import com.welretra.radella.model.request.PostActivities;
import com.welretra.radella.ui.friends.ChooseUserActivity;
import com.welretra.radella.utils.AppUtils;
import com.welretra.radella.utils.BoolUtils;
import com.welretra.radella.utils.PermissionUtils;
import com.welretra.radella.utils.PrefUtils;
import com.welretra.radella.utils.log.LogUtils;
import com.welretra.radella.widget.DialogBuilder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as the adapter's listener for both feed actions and comment actions. feedItems and
 * comments are the adapter's own backing lists, so any change to them must be followed by a notify
 * call.
 */
public class CommentListActivity extends BaseActivity4 implements FeedActionListener, CommentListAdapter.CommentListAdapterListener {

    private ActivityCommentListBinding binding;
    private String postId;
    private LayoutInflater inflater;
    /**
     * Id of the comment being replied to, or null for a top-level comment; postComment sends it,
     * and resetInput and replyToComment set it.
     */
    private String targetCommentId;
    /**
     * Created in createAdapter, then cleared, filled and prepended by the load and post callbacks
     * below.
     */
    private ArrayList<CommentListBean.CommentBean> comments;
    /**
     * Stays null until createAdapter runs. Index 0 is read as the displayed post by the send,
     * forward and long-click paths, which first check that the list is non-empty.
     */
    protected ArrayList<com.waynell.videolist.a.b.a_2> feedItems = null;
    /**
     * True while the input bar forwards the post instead of commenting; clickForward(View) flips
     * it and replyToComment clears it.
     */
    private boolean isForwarding;
    private EaseEmojiconMenuBase emojiconMenu;
    /**
     * Highlight colour for the forward button, read from the theme on first use; 0 means it has
     * not been read yet.
     */
    private int forwardColor = 0;
    /**
     * Set from the "repeat" extra that clickForward() adds; it makes handleRepeat start the screen
     * in forwarding mode.
     */
    private boolean isRepeat;
    /**
     * Set by addFeeds from the channel of the first loaded item; when true, the forward button is
     * hidden and resetInput leaves its style alone.
     */
    private boolean isPrivateChannel;

    /**
     * Friends chosen in the picker, across every pick; forwardPost sends their identity ids as the
     * notify list.
     */
    private ArrayList<UserInfoOtherBean> selectedFriends;
    private ArrayList<TextPosition> mentionPositions = new ArrayList<TextPosition>();

    /** The signed-in user, the identity of the other version's calls. */
    private String myId() {
        // Recomputed from the session on every call rather than cached, so each request uses the
        // user who is signed in at that moment.
        return String.valueOf(UserSessionManager.getInstance(this).getUserId());
    }

    /**
     * The only extra set here is "postId"; without "repeat" the screen opens in comment mode.
     */
    public static void start(Context context, String postId) {
        Intent starter = new Intent();
        starter.setClass(context, CommentListActivity.class);
        starter.putExtra("postId", postId);
        context.startActivity(starter);
    }

    @Override
    public void initBinding() {
        // The comment layout is inflated into the base class container, and sending stays disabled
        // until the text watcher sees text.
        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_comment_list, container, true);
        binding.setCanSend(false);
    }

    @Override
    public void initData() {
        // The order matters: listeners are attached before handleRepeat calls clickForward, and
        // both loads run asynchronously, so feedItems may still be empty when the user first taps
        // send.
        super.initData();
        setTitle(getString(R.string.title_comment));
        inflater = LayoutInflater.from(this);
        pageNum = 1;
        postId = getIntent().getStringExtra("postId");
        isRepeat = getIntent().getBooleanExtra("repeat", false);
        setListeners();
        loadFeeds();
        loadComments(0);
        // The notification key joins the user id and the post id as strings, so user "12" and post
        // "345" clear "12345".
        GcmRegistrar.clearNotification(this, myId() + postId);
        initEmojiconMenu();
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);

        handleRepeat();
    }

    /**
     * With repeat set, clickForward turns forwarding on, because isForwarding starts false. The
     * forward button is then disabled, so this launch cannot leave forwarding mode, and send is
     * enabled even with empty text.
     */
    private void handleRepeat() {
        if (isRepeat) {
            clickForward(binding.forwardButton);
            binding.setCanSend(isRepeat);
            binding.forwardButton.setEnabled(!isRepeat);
        }
    }

    @Override
    protected void onDestroy() {
        // Only index 0 is checked; it holds the first item that loadFeeds added.
        if (feedItems != null && feedItems.size() > 0 && (feedItems.get(0) instanceof ImageFeedItem2)) {
            feedItems.get(0).b(null, 0);
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void setListeners() {
        binding.commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogUtils.debug("commentListActivity-->>beforeTextChanged=====" + s + ", i:" + start + ", i1:" + count + ", i2:" + after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtils.debug("commentListActivity-->>onTextChanged=====" + s + ", i:" + start + ", i1:" + before + ", i2:" + count);

                // Mentions after the changed range move with the text.
                int shift = count - before;
                // For example, a mention at [5,9) with two characters typed at index 0 (start 0,
                // before 0, count 2) gives shift 2, and 5 >= 0 moves it to [7,11). Mentions that
                // start before the changed range keep their place.
                if (shift != 0) {
                    for (TextPosition textPosition : mentionPositions) {
                        if (textPosition.getStart() >= start + before) {
                            textPosition.setStart(textPosition.getStart() + shift);
                            textPosition.setEnd(textPosition.getEnd() + shift);
                        }
                    }
                }

                if (TextUtils.isEmpty(s)) {
                    return;
                }

                // The test looks at the last character of the whole text, not at the character
                // just inserted. It only fires while forwarding and when nothing was removed.
                if (isForwarding && before == 0 && s.subSequence(s.length() - 1, s.length()).toString().equals("@")) {
                    LogUtils.debug("commentListActivity-->>onTextChanged11=====" + s);
                    PostChooseFriendActivity.startChooseFriends(CommentListActivity.this);
                }

                // A removal whose start falls strictly inside a mention deletes from the mention's
                // start to the end of the current text, and drops that friend and its position.
                // For example, with "@amy hi" and [0,4), deleting index 3 clears the rest of the
                // text.
                if (before > 0) {
                    Iterator<TextPosition> iterator = mentionPositions.iterator();
                    while (iterator.hasNext()) {
                        TextPosition textPosition = iterator.next();
                        if (start > textPosition.getStart() && start < textPosition.getEnd()) {
                            binding.commentInput.getText().delete(textPosition.getStart(), s.length());
                            selectedFriends.remove(textPosition.getBean());
                            iterator.remove();
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                LogUtils.debug("commentListActivity-->>afterTextChanged=====" + editable);
                // This runs after every change, including setText("") and programmatic appends, so
                // the send flag always follows whether the box is empty.
                if (TextUtils.isEmpty(editable)) {
                    binding.setCanSend(false);
                } else {
                    binding.setCanSend(true);
                }
            }
        });
        //该listener为了点击消息列表的时候，隐藏掉输入法的emoji menu
        binding.commentList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideEmojiconPanel();
                return false;
            }
        });
        //点击输入框隐藏emoji menu
        binding.commentInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideEmojiconPanel();
            }
        });

        binding.commentInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Delete on an empty box outside forwarding mode cancels a pending reply through
                // resetInput. Returning false lets the EditText still handle the key.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (TextUtils.isEmpty(binding.commentInput.getText().toString()) && !isForwarding) {
                        isForwarding = false;
                        resetInput();
                    }
                }
                return false;
            }
        });

        binding.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwarding is checked against permission type 2 and commenting against type 4,
                // both with the user's membership as 1 or 0. If the post has not loaded yet, the
                // tap does nothing.
                if (isForwarding) {
                    if (feedItems != null && feedItems.size() > 0) {
                        Feeds.FeedsItem feedsItem = ((FeedItemViewModel) feedItems.get(0)).getItem();
                        if (PermissionUtils.hasPermission(feedsItem.getPermissions(),
                                2,
                                BoolUtils.isTrue(feedsItem.getMember()) ? 1 : 0)) {
                            forwardPost();
                        } else {
                            showPermissionDialog(feedsItem.getPermissions(),
                                    2,
                                    BoolUtils.isTrue(feedsItem.getMember()) ? 1 : 0);
                        }
                    }
                } else {
                    if (feedItems != null && feedItems.size() > 0) {
                        Feeds.FeedsItem feedsItem = ((FeedItemViewModel) feedItems.get(0)).getItem();
                        if (PermissionUtils.hasPermission(feedsItem.getPermissions(),
                                4,
                                BoolUtils.isTrue(feedsItem.getMember()) ? 1 : 0)) {
                            postComment();
                        } else {
                            showPermissionDialog(feedsItem.getPermissions(),
                                    4,
                                    BoolUtils.isTrue(feedsItem.getMember()) ? 1 : 0);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the friend picker's result; its chosen friends arrive under
        // "result_friends".
        if (requestCode == 1) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                // The result is added to any earlier selection, matching mentionPositions, which
                // keeps entries from earlier picks.
                ArrayList<UserInfoOtherBean> picked = (ArrayList<UserInfoOtherBean>) data.getSerializableExtra("result_friends");
                // An empty or missing result leaves the input and the mention list unchanged.
                if (picked != null && picked.size() > 0) {
                    if (selectedFriends == null) {
                        selectedFriends = new ArrayList<UserInfoOtherBean>();
                    }
                    selectedFriends.addAll(picked);
                    for (int i = 0; i < picked.size(); i++) {
                        UserInfoBean userInfoBean = picked.get(i).getIdentity();
                        SpannableString s = new SpannableString("@" + userInfoBean.getUsername());
                        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Before the first name is added, the last character is removed; this is
                        // the "@" whose typing opened the picker. For example, "hi @" becomes "hi
                        // ", then "@amy" is appended at [3,7).
                        if (i == 0) {
                            String temp = binding.commentInput.getText().toString();
                            binding.commentInput.getText().delete(temp.length() - 1, temp.length());
                        }
                        // The start is taken before the append and the end after it. The position
                        // is added to mentionPositions only after the append, so the watcher's
                        // shift loop does not move the new entry.
                        TextPosition textPosition = new TextPosition();
                        textPosition.setText(s.toString());
                        textPosition.setStart(binding.commentInput.getText().toString().length());
                        binding.commentInput.append(s);
                        textPosition.setEnd(binding.commentInput.getText().toString().length());
                        textPosition.setBean(picked.get(i));
                        mentionPositions.add(textPosition);
                        LogUtils.debug("commentListActivity-->>position:" + mentionPositions);
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showPostMenu(final int position) {
        // For another user's post, the relation info is fetched first because the menu's toggle
        // icons read it. For the user's own post, null is passed, and those branches never read
        // the bean.
        if (!((FeedItemViewModel) feedItems.get(position)).getItem().getPost().getPoster().getId().equals(myId())) {
            ApiService2.getInstance().getOtherUserInfo(myId(), ((FeedItemViewModel) feedItems.get(position)).getItem().getPost().getPoster().getId()).enqueue(new ApiCallback<UserInfoOtherBean>() {
                @Override
                public void onSuccess(UserInfoOtherBean userInfoOtherBean) {
                    showPostMenu(position, userInfoOtherBean);
                }

                @Override
                public void onFailure(String message) {
                    showToast(message);
                }
            });
        } else {
            showPostMenu(position, null);
        }
    }

    /**
     * Builds the action sheet. Favorite is always offered. Items of type 1 get only report; other
     * items get delete, or a set of relation toggles, depending on who owns the post and who hosts
     * its channel.
     */
    public void showPostMenu(final int position, final UserInfoOtherBean bean) {
        final ActionSheetPopup popup = new ActionSheetPopup(this);
        // The star icon shows the current favorite state; performPostAction(3) flips it.
        int mark = ((FeedItemViewModel) feedItems.get(position)).getItem().isFavorite() ? R.drawable.ic_star_highlight_24dp : R.drawable.ic_star_gray_24dp;
        popup.addItem(getString(R.string.collection), mark, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performPostAction(3, position);
                popup.dismiss();
            }
        });
        if (((FeedItemViewModel) feedItems.get(position)).getItem().getType() != 1) {
            if (((FeedItemViewModel) feedItems.get(position)).getItem().getPost().getPoster().getId().equals(myId())) {
                popup.addAlertItem(getString(R.string.delete), R.drawable.item_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        performPostAction(1, position);
                        popup.dismiss();
                    }
                });
            } else if (((FeedItemViewModel) feedItems.get(position)).getItem().getPost().getChannel() != null
                    && ((FeedItemViewModel) feedItems.get(position)).getItem().getPost().getChannel().getHost().getId().equals(myId())) {
                // A channel host may delete someone else's post; this uses a plain item, while the
                // poster's own delete uses an alert item.
                popup.addItem(getString(R.string.delete), R.drawable.item_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        performPostAction(1, position);
                        popup.dismiss();
                    }
                });
            }
            // From here on, bean is the non-null relation from the other user, fetched in the
            // one-argument overload.
            if (!((FeedItemViewModel) feedItems.get(position)).getItem().getPost().getPoster().getId().equals(myId())) {
                String id = "";
                if (feedItems.get(position) instanceof FeedItemViewModel) {
                    id = ((FeedItemViewModel) feedItems.get(position)).getItem().getPost().getPoster().getId();
                }
                int drawable = R.drawable.ic_block_someone_post_normal;
                // Each toggle icon shows the bean's current flag, and its click asks
                // updateUserSetting to invert that flag for the relation with the poster.
                if (bean.getMute()) {
                    drawable = R.drawable.ic_block_someone_post;
                }
                final String finalId = id;
                if (!((FeedItemViewModel) feedItems.get(position)).getItem().getPost().getPoster().getId().equals(myId())) {
                    popup.addToggleItem(getString(R.string.bolck_someone_post), getString(R.string.bolck_someone_post_explain), drawable, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            updateUserSetting(2, myId(), finalId, bean);
                            popup.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showInfoDialog(getString(R.string.hide_his_posts), popup);
                        }
                    });
                }
                int forbidden = R.drawable.ic_someone_block_my_post_normal;
                if (bean.isForbidden()) {
                    forbidden = R.drawable.ic_someone_block_my_post;
                }
                popup.addToggleItem(getString(R.string.someone_bolck_me), getString(R.string.someone_bolck_me_explain), forbidden, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateUserSetting(1, myId(), finalId, bean);
                        popup.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showInfoDialog(getString(R.string.not_share_my_posts), popup);
                    }
                });
                // The heat and post-notify icons are inverted: the "blocked" drawable shows when
                // the notify flag is false.
                int hotDrawable = !bean.getHeatNotify() ? R.drawable.ic_block_his_heat : R.drawable.ic_block_his_heat_normal;
                popup.addToggleItem(getString(R.string.not_receiving_his_heat_notification), getString(R.string.bolck_someone_heat_explain), hotDrawable, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateUserSetting(4, myId(), finalId, bean);
                        popup.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showInfoDialog(getString(R.string.not_receive_his_heat_notification), popup);
                    }
                });
                int notifyDrawable = !bean.getPostNotify() ? R.drawable.ic_block_his_operate : R.drawable.ic_block_his_operate_normal;
                popup.addToggleItem(getString(R.string.not_receiving_his_dynamic_notifications), getString(R.string.bolck_his_operate_explain), notifyDrawable, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateUserSetting(3, myId(), finalId, bean);
                        popup.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showInfoDialog(getString(R.string.not_receive_his_posts_notification), popup);
                    }
                });

                popup.addItem(getString(R.string.transfer_to_other_identity), R.drawable.transfer_to_other_identity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChooseUserActivity.startChooseUser(CommentListActivity.this, finalId, 1);
                        popup.dismiss();
                    }
                });

                if (feedItems.get(position) instanceof FeedItemViewModel) {
                    Feeds.FeedsItem item = ((FeedItemViewModel) feedItems.get(position)).getItem();
                    // Blacklisting is offered only if the user is not already banned and the item
                    // is followed; addFeeds marks every item it loads as followed.
                    if (!bean.getBanned() && item.isFollowed()) {
                        popup.addInfoItem(getString(R.string.add_black_list), R.drawable.add_black_list, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showConfirmDialog(getString(R.string.confim_block),
                                        5, myId(), finalId, bean);
                                popup.dismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showInfoDialog(getString(R.string.block_him), popup);
                            }
                        });
                    }
                }
                // Report runs through performPostAction(2), which sends activity code 23 for the
                // post.
                popup.addAlertItem(getString(R.string.report), R.drawable.item_report, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        performPostAction(2, position);
                        popup.dismiss();
                    }
                });
            }
        } else {
            popup.addAlertItem(getString(R.string.report), R.drawable.item_report, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performPostAction(2, position);
                    popup.dismiss();
                }
            });
        }
        popup.show();
    }

    public void showConfirmDialog(String title, final int action, final String identityId,
                                  final String targetId, final UserInfoOtherBean bean) {
        AlertDialog.Builder builder = DialogBuilder.newBuilder(this);
        AppUtils.applyDialogStyle(builder);
        builder.setMessage(title).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Only the confirm button applies the change; cancel simply closes the dialog.
                updateUserSetting(action, identityId, targetId, bean);
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        }).show();
    }

    public void updateUserSetting(final int action, String identityId, final String targetId, UserInfoOtherBean bean) {
        // The update carries a null identity and only the one flag that the action changes, each
        // set to the inverse of the value in bean. Action codes: 1 forbidden, 2 mute, 3 post
        // notify, 4 heat notify, 5 banned.
        UserInfoOtherBean relationUpdate = new UserInfoOtherBean();
        relationUpdate.setIdentity(null);
        String fromId = identityId;
        String toId = targetId;
        switch (action) {
            case 1:
                relationUpdate.setForbidden(!bean.isForbidden());
                // the forbidden flag is stored on the relation from the other identity to this one
                fromId = targetId;
                toId = identityId;
                break;
            case 2:
                relationUpdate.setMute(!bean.getMute());
                break;
            case 3:
                relationUpdate.setPostNotify(!bean.getPostNotify());
                break;
            case 4:
                relationUpdate.setHeatNotify(!bean.getHeatNotify());
                break;
            case 5:
                relationUpdate.setBanned(!bean.getBanned());
                break;
        }
        // The bean passed in is not updated here, so a later menu built from the same bean shows
        // the old state.
        ApiService2.getInstance().updateRelation(fromId, toId, relationUpdate).enqueue(new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                showToast(getString(R.string.success));
                // Action 5 also records the target as blocked locally, but only after the server
                // accepts the change.
                if (action == 5) {
                    AppInitializer.setBlocked(targetId, true);
                }
            }

            @Override
            public void onFailure(String message) {
                showToast(message);
            }
        });
    }

    public void showInfoDialog(String title, ActionSheetPopup popup) {
        // The action sheet is closed before the explanation dialog opens, so the two never
        // overlap.
        popup.dismiss();
        AlertDialog.Builder dialog = DialogBuilder.newBuilder(this);
        AppUtils.applyDialogStyle(dialog);
        dialog.setMessage(title).setPositiveButton(R.string.i_know, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    public void performPostAction(int type, int position) {
        // activity code sent to the server: 23 report, 1 collect, 11 cancel collect
        int activityType = 0;
        // Only FeedItemViewModel items can be acted on; for any other item the method does
        // nothing.
        Feeds.FeedsItem feedsItem = null;
        if (feedItems.get(position) instanceof FeedItemViewModel) {
            feedsItem = ((FeedItemViewModel) feedItems.get(position)).getItem();
        }

        if (feedsItem != null) {
            switch (type) {
                case 1:
                    // Delete sends no activity; deletePost closes the screen once the server
                    // confirms.
                    deletePost(feedItems.get(position));
                    break;
                case 2:
                    activityType = 23;
                    break;
                case 3:
                    if (PermissionUtils.hasPermission(feedsItem.getPermissions(),
                            1,
                            BoolUtils.isTrue(feedsItem.getMember()) ? 1 : 0)) {
                        if (feedsItem.isFavorite()) {
                            activityType = 11;
                            // The favorite flag is flipped before the request, so the UI changes
                            // at once. For example, true becomes false with code 11, and a failure
                            // flips it back to true.
                            feedsItem.setFavorite(false);
                        } else {
                            activityType = 1;
                            feedsItem.setFavorite(true);
                        }
                    } else {
                        showPermissionDialog(feedsItem.getPermissions(),
                                1,
                                BoolUtils.isTrue(feedsItem.getMember()) ? 1 : 0);
                        // Without collect permission (type 1), the method explains why and returns
                        // before any request is made or any state changes.
                        return;
                    }
                    break;
                default:
                    break;
            }
            if (type != 1) {
                final Feeds.FeedsItem actedItem = feedsItem;
                // Only the favorite action needs to be undone on failure; report changes no local
                // state.
                final boolean flippedFavorite = type == 3;
                PostActivities postActivities = new PostActivities();
                postActivities.setPost(feedsItem.getPost().getId());
                postActivities.setType(activityType);
                ApiService2.getInstance().postActivity(postActivities).enqueue(new ApiCallback<PostOperationBean>() {
                    @Override
                    public void onSuccess(PostOperationBean postOperationBean) {
                        showToast(getString(R.string.success));
                    }

                    @Override
                    public void onFailure(String message) {
                        if (flippedFavorite) {
                            actedItem.setFavorite(!actedItem.isFavorite());
                        }
                        showToast(message);
                    }
                });
            }

        }
    }

    protected void deletePost(com.waynell.videolist.a.b.a_2 feedItem) {
        Feeds.FeedsItem feedsItem = ((FeedItemViewModel) feedItem).getItem();
        ApiService2.getInstance().deletePost(feedsItem.getPost().getId()).enqueue(new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                showToast(getString(R.string.success));
                // The screen exists to show this one post, so it closes once the post is deleted.
                finish();
            }

            @Override
            public void onFailure(String message) {
                showToast(message);
            }
        });
    }

    @Override
    public void showPermissionDialog(ArrayList<ChannelPermission> permissions, int type, int isMember) {
        // PermissionTexts supplies two titles for the permission type, and both are passed on to
        // build the message text.
        String[] titles = PermissionTexts.getTitles(type);
        String permisstion = PermissionUtils.getPermissionMessage(permissions, type, isMember, titles[0], titles[1]);
        AlertDialog dialog = DialogBuilder.newBuilder(this, R.style.AppCompatAlertDialogStyle)
                .setTitle(getString(R.string.permission_verify))
                .setMessage(permisstion)
                .setPositiveButton(getString(R.string.i_know), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
        dialog.setCancelable(true);
        dialog.show();
    }

    private void initEmojiconMenu() {
        // The menu is inflated and filled with the default emoji group once. It is then added to
        // the container, which assumes this method runs only once, from initData.
        if (emojiconMenu == null) {
            emojiconMenu = (EaseEmojiconMenu) inflater.inflate(R.layout.ease_layout_emojicon_menu, null);
            List<EmojiconGroup> emojiconGroupList = new ArrayList<EmojiconGroup>();
            emojiconGroupList.add(new EmojiconGroup(R.drawable.ee_1, Arrays.asList(DefaultEmojicons.getEmojicons())));
            ((EaseEmojiconMenu) emojiconMenu).init(emojiconGroupList);
            ((EaseEmojiconMenu) emojiconMenu).setTabBarVisibility(false);
        }

        binding.emojiconContainer.addView(emojiconMenu);

        emojiconMenu.setEmojiconMenuListener(new EaseEmojiconMenuBase.EaseEmojiconMenuListener() {

            @Override
            public void onExpressionClicked(EaseEmojicon emojicon) {
                if (emojicon == null) {
                    return;
                }
                // Only small emoji with text are inserted, turned into a smiley span by
                // EaseSmileUtils; big and custom expressions are ignored.
                if (emojicon.getKind() != EaseEmojicon.Type.BIG_EXPRESSION && emojicon.getKind() != EaseEmojicon.Type.CUSTOM) {
                    if (emojicon.getText() != null) {
                        appendText(EaseSmileUtils.getSmiledText(CommentListActivity.this, emojicon.getText()));
                    }
                }
            }

            @Override
            public void onDeleteImageClicked() {

                // Delete goes through a synthetic key event so that the same text watcher and key
                // listener run as for a keyboard delete.
                deleteLastChar();
            }
        });
    }

    public void appendText(CharSequence text) {
        binding.commentInput.append(text);
    }

    public void deleteLastChar() {
        if (TextUtils.isEmpty(binding.commentInput.getText())) {
            return;
        }
        // Action 0 is ACTION_DOWN, which is the action the key listener above reacts to.
        KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        binding.commentInput.dispatchKeyEvent(event);
    }

    public void clickToggleEmojicon(View view) {
        toggleEmojicon();
    }

    protected void toggleEmojicon() {
        // The emoji button's visibility serves as the panel state: visible means the panel is
        // hidden, so the tap opens it.
        if (binding.emojiconButton.getVisibility() == View.VISIBLE) {
            showEmojiconPanel();
        } else {
            hideEmojiconPanel();
        }
    }

    private void hideEmojiconPanel() {
        binding.emojiconButton.setVisibility(View.VISIBLE);
        binding.keyboardButton.setVisibility(View.INVISIBLE);
        binding.emojiconContainer.setVisibility(View.GONE);
    }

    private void showEmojiconPanel() {
        binding.emojiconButton.setVisibility(View.INVISIBLE);
        binding.keyboardButton.setVisibility(View.VISIBLE);
        binding.emojiconContainer.setVisibility(View.VISIBLE);
        hideSoftInput();
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when something has focus, because its window token is
        // needed.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN && getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void addFeeds(List<Feeds.FeedsItem> list) {
        if (list != null) {
            if (list.size() > 0) {
                ArrayList<ImageBean> videos;
                for (int i = 0; i < list.size(); i++) {
                    // Each item's latest comment is cleared and the item is marked followed. The
                    // comment list below shows the comments, and the post menu offers blacklisting
                    // only for followed items.
                    list.get(i).getPost().setLatestComment(null);
                    list.get(i).setFollowed(true);
                    // For a forward, the video list comes from the forwarded post, so the item
                    // type matches what is shown.
                    if (list.get(i).getPost().getForwardedPost() == null) {
                        videos = list.get(i).getPost().getVideos();
                    } else {
                        videos = list.get(i).getPost().getForwardedPost().getVideos();
                    }
                    if (videos != null && videos.size() > 0) {
                        // Video type "1" gives an ImageFeedItem2; any other type gives an
                        // ImageFeedItem that is prepared at once; an empty or missing list gives a
                        // plain FeedItem.
                        if (!"1".equals(videos.get(0).getType())) {
                            ImageFeedItem imageFeedItem = new ImageFeedItem(list.get(i));
                            imageFeedItem.prepare();
                            feedItems.add(imageFeedItem);
                        } else {
                            ImageFeedItem2 imageFeedItem = new ImageFeedItem2(list.get(i));
                            imageFeedItem.a(null, 0);
                            feedItems.add(imageFeedItem);
                        }
                    } else {
                        FeedItem feedItem = new FeedItem(list.get(i));
                        feedItems.add(feedItem);
                    }
                }
            }
            ((LoadMoreAdapter) adapter).setLoading(false);
            // Loading is stopped and the adapter notified even when the list is empty; only a null
            // list skips this.
            adapter.notifyDataSetChanged();

            if (list.size() > 0) {
                // Channel state is read from the first item alone. isPrivateChannel is reset
                // first, so a later load can clear it, although the forward button is only ever
                // hidden here.
                boolean isShow = list.get(0).getPost().getChannel() != null && list.get(0).getPost().getChannel().isDisabled();
                binding.setChannelDisabled(isShow);
                isPrivateChannel = false;
                if (list.get(0).getPost().getChannel() != null && list.get(0).getPost().getChannel().isPrivate()) {
                    isPrivateChannel = true;
                }

                if (isPrivateChannel) {
                    binding.forwardButton.setVisibility(View.GONE);
                }
            }
        }
    }


    @Subscribe
    public void onEvent(final NetChangeBean event) {
        // Runs on the UI thread because EventBus delivers on the posting thread by default, which
        // may not be the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event.isConnection()) {
                    showErrorView(new boolean[]{false});
                    // After the network returns, a pending cachedItem gets deletePost again.
                    if (cachedItem != null) {
                        deletePost(cachedItem);
                    }
                } else {
                    showErrorView(new boolean[]{true});
                    isNetworkConnected = false;
                }
            }
        });
    }

    public void loadFeeds() {
        ApiService2.getInstance().getPost(postId, myId())
                .enqueue(new ApiCallback<Feeds>() {
                    @Override
                    public void onSuccess(Feeds feeds) {
                        // Cleared before re-adding, so reloads after a comment is posted or
                        // deleted replace the post instead of duplicating it.
                        feedItems.clear();
                        List<Feeds.FeedsItem> list = feeds.get_embedded().getFeeds();
                        addFeeds(list);
                    }

                    @Override
                    public void onFailure(String message) {
                        showToast(message);
                    }
                });
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // Both lists are created here and passed to the adapter by reference, which is why the
        // callbacks change them in place rather than replacing them.
        comments = new ArrayList<CommentListBean.CommentBean>();
        feedItems = new ArrayList<com.waynell.videolist.a.b.a_2>();
        return new CommentListAdapter(feedItems, this, this, comments, this);
    }

    @Override
    protected void loadComments(final int page) {
        ApiService2.getInstance().getComments(myId(), postId, "" + page, "" + pageSize)
                .enqueue(new ApiCallback<ArrayList<CommentListBean.CommentBean>>() {
                    @Override
                    public void onSuccess(ArrayList<CommentListBean.CommentBean> commentBeanArrayList) {
                        // Page 0 replaces the list; later pages append to it.
                        if (page == 0) {
                            comments.clear();
                        }
                        if (commentBeanArrayList != null) {
                            Iterator<CommentListBean.CommentBean> iterator = commentBeanArrayList.iterator();
                            while (iterator.hasNext()) {
                                CommentListBean.CommentBean bean = iterator.next();
                                // Comments with no text and no notified users are dropped before
                                // display, so a page can show fewer than pageSize entries.
                                if (TextUtils.isEmpty(bean.getContent()) && (bean.getNotifies() == null || bean.getNotifies().size() == 0)) {
                                    iterator.remove();
                                }
                            }
                            comments.addAll(commentBeanArrayList);

                            adapter.notifyDataSetChanged();
                            showErrorView(new boolean[]{false});
                        } else {
                            // A null body counts as a failure and shows the error view; an empty
                            // list does not.
                            showErrorView(new boolean[]{true});
                        }

                    }

                    @Override
                    public void onFailure(String message) {
                        showErrorView(new boolean[]{true});
                        showToast(message);
                    }
                });
    }

    @Override
    protected void onLoadMore() {
        loadNextPage();
    }

    private void postComment() {
        showProgressDialog();
        CommentBeanRequest commentBeanRequest = new CommentBeanRequest();
        commentBeanRequest.setPost(postId);
        commentBeanRequest.setPoster(myId());
        commentBeanRequest.setContent(binding.commentInput.getText().toString());
        // With targetCommentId null, the comment is sent as a top-level comment on the post.
        if (targetCommentId != null)
            commentBeanRequest.setTargetComment(targetCommentId);
        ApiService2.getInstance().postComment(commentBeanRequest).enqueue(new ApiCallback<CommentListBean.CommentBean>() {
            @Override
            public void onSuccess(CommentListBean.CommentBean commentBean) {
                showToast(getString(R.string.comment_success));
                // The new comment goes to index 0 of comments, and the adapter is told about
                // position 1, then position 2 for the row it pushed down.
                comments.add(0, commentBean);
                adapter.notifyItemInserted(1);
                adapter.notifyItemChanged(2);
                // Clearing the text disables send through afterTextChanged, and resetInput ends
                // any reply.
                binding.commentInput.setText("");
                resetInput();

                EventBus.getDefault().post(new RefreshPostEvent());
                hideProgressDialog();
                // The post is reloaded after a comment is posted, and RefreshPostEvent lets other
                // screens do the same.
                loadFeeds();
                hideEmojiconPanel();
            }

            @Override
            public void onFailure(String message) {
                showToast(message);
                hideProgressDialog();
            }
        });
    }

    private void forwardPost() {
        showProgressDialog();
        String identityId, postId;
        Feeds.FeedsItem itemBean = ((FeedItemViewModel) feedItems.get(0)).getItem();
        // A forward of a forward points to the first post and credits its original identity. For
        // example, a forward of post 7 by identity 3 is sent as post 7 with identity 3.
        if (itemBean.getPost().getForwardedPost() != null) {
            identityId = itemBean.getPost().getForwardedIdentity().getId();
            postId = itemBean.getPost().getForwardedPost().getId();
        } else {
            identityId = itemBean.getPost().getPoster().getId();
            postId = itemBean.getPost().getId();
        }
        ForwardBean forwardBean = new ForwardBean();
        forwardBean.setPoster(myId());
        forwardBean.setForwardedPost(postId);
        String content = binding.commentInput.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            forwardBean.setContent(content);
        }
        forwardBean.setForwardedIdentity(identityId);
        // Each picked friend's identity id is converted to an Integer for the notify list; without
        // picks, no notify list is set.
        if (selectedFriends != null && selectedFriends.size() > 0) {
            ArrayList<Integer> list = new ArrayList<>();
            for (int i = 0; i < selectedFriends.size(); i++) {
                list.add(Integer.valueOf(selectedFriends.get(i).getIdentity().getId()));
            }
            forwardBean.setNotify(list);
        }
        ApiService2.getInstance().forwardPost(forwardBean).enqueue(new ApiCallback<PostBeanResult>() {
            @Override
            public void onSuccess(PostBeanResult postBeanResult) {
                hideProgressDialog();
                // The event carries a new FeedsItem built from the server result, marked followed
                // and neither favorited nor liked, for other screens to insert.
                PostSuccessEvent postSuccessEvent = new PostSuccessEvent();
                Feeds.FeedsItem event = new Feeds.FeedsItem();
                event.setPost(postBeanResult);
                event.setFollowed(true);
                event.setFavorite(false);
                event.setLiked(false);
                postSuccessEvent.setEvent(event);
                EventBus.getDefault().post(postSuccessEvent);
                EventBus.getDefault().post(new RefreshPostEvent());
                finish();
                hideProgressDialog();
            }

            @Override
            public void onFailure(String message) {
                hideProgressDialog();
                showToast(message);
            }
        });
    }

    private void resetInput() {
        binding.setShowForwardAlert(false);
        targetCommentId = null;
        binding.setReplyComment(null);
        binding.replyLayout.setVisibility(View.GONE);
        // In a private channel the forward button stays hidden, so its style is not reset.
        if (!isPrivateChannel) {
            binding.forwardButton.setBackgroundColor(Color.WHITE);
            binding.forwardButton.setImageResource(R.drawable.ic_repeat_black_48dp);
        }
    }

    @Override
    public void replyToComment(CommentListBean.CommentBean commentBean) {
        // A null comment skips the reply setup but still focuses the input and shows the keyboard.
        if (commentBean != null) {
            isForwarding = false;
            binding.setShowForwardAlert(false);
            targetCommentId = commentBean.getId();
            binding.setReplyComment(commentBean);
            binding.replyLayout.setVisibility(View.VISIBLE);
            // Replying turns off forwarding and hides the forward button; replies cannot be
            // forwarded.
            binding.forwardButton.setVisibility(View.GONE);
        }
        binding.commentInput.requestFocus();
        AppUtils.showSoftInput(binding.commentInput);
        hideEmojiconPanel();
    }

    public void showCommentMenu(final CommentListBean.CommentBean comment) {

        final ActionSheetPopup popup = new ActionSheetPopup(this);
        popup.addItem(getString(R.string.delete), R.drawable.item_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteComment(comment);
                popup.dismiss();
            }
        });
        popup.show();
    }

    @Override
    public void onCommentLongClick(final CommentListBean.CommentBean comment) {
        // The delete menu opens only for the post's author or the comment's author.
        if (feedItems != null && feedItems.size() > 0) {
            FeedItemViewModel viewModel = (FeedItemViewModel) feedItems.get(0);
            if (myId().equals(viewModel.getItem().getPost().getPoster().getId())
                    || myId().equals(comment.getPoster().getId())) {
                showCommentMenu(comment);
            }
        }
    }

    @Override
    public void clickForward() {
        // Starts a new copy of this screen with repeat set, which handleRepeat turns into
        // forwarding mode.
        startActivity(new Intent(this, CommentListActivity.class).putExtra("postId", postId).putExtra("repeat", true));
    }

    private void deleteComment(final CommentListBean.CommentBean comment) {
        showProgressDialog();
        ApiService2.getInstance().deleteComment(comment.getId()).enqueue(new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

                showToast(getString(R.string.comment_del_success));
                hideProgressDialog();
                // The comment is removed by object from the local list, and the post is reloaded
                // so the screen shows the server's state.
                comments.remove(comment);
                ((LoadMoreAdapter) adapter).setLoading(false);
                adapter.notifyDataSetChanged();

                EventBus.getDefault().post(new RefreshPostEvent());
                loadFeeds();
            }

            @Override
            public void onFailure(String message) {
                showToast(message);
                hideProgressDialog();
                showErrorView(new boolean[]{true});
            }
        });
    }

    public void clickForward(View view) {
        // Each tap flips forwarding mode; the button is tinted while it is on and reset to white
        // while it is off.
        isForwarding = !isForwarding;
        if (isForwarding) {
            binding.setShowForwardAlert(PrefUtils.isShowForwardAlert());
            // The theme colour is read once and cached in forwardColor, falling back to
            // colorPrimary when the attribute is missing.
            if (forwardColor == 0) {
                TypedArray typedArray = obtainStyledAttributes(new int[]{R.attr.alertDialogColorPrimary});
                forwardColor = typedArray.getColor(0, getResources().getColor(R.color.colorPrimary));
                typedArray.recycle();
            }
            view.setBackgroundColor(forwardColor);
            ((ImageButton) view).setImageResource(R.drawable.ic_repeat_white_48dp);
        } else {
            binding.setShowForwardAlert(false);
            view.setBackgroundColor(Color.WHITE);
            ((ImageButton) view).setImageResource(R.drawable.ic_repeat_black_48dp);
        }

    }

    public void clickForwardAlert(View view) {
        // The choice is saved in preferences, so clickForward(View) will not show the alert again.
        PrefUtils.setShowForwardAlert(false);
        binding.setShowForwardAlert(false);
    }

}
