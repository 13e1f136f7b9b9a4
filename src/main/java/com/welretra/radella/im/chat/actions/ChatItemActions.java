/*
 * Static handlers for what a user does on a chat screen, each working through a ChatHost that
 * supplies the fragment, the conversation, the input menu and view models. A tap on a message row
 * is sent by its ViewType to a viewer, a route, a profile or a new call. A long press opens a
 * popup for copying, quoting, revoking or deleting. An avatar tap in a group opens a menu to
 * message, view, mention, report or remove that member. A tap on a group card opens the chat when
 * the group is already joined and otherwise asks to join; handleGroupJoinAuthority then acts on
 * the group's authority code.
 */
package com.welretra.radella.im.chat.actions;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;

import app.common.core.model.card.GroupCard;
import app.common.core.model.card.PostCard;
import app.qun.QunMemberCache;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMNormalFileMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVideoMessageBody;
import com.hyphenate.util.FileUtils;
import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.protocol.model.Qun.QunItemInfo;
import com.sytavik.welretra.protocol.model.Qun.QunSomeMems;
import com.sytavik.welretra.protocol.model.WebGame;
import com.sytavik.welretra.repository.GameEventReporter;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.im.ContactsManager;
import com.welretra.radella.im.ImHelper;
import com.welretra.radella.im.R;
import com.welretra.radella.im.chat.chatui.ChatActivity;
import com.welretra.radella.im.chat.chatui.GoogleMapsActivity;
import com.welretra.radella.im.chat.chatui.JoinGroupApplyActivity;
import com.welretra.radella.im.chat.recyclerholder.ViewType;
import com.welretra.radella.im.permission.QunAdmissionViewModel;
import com.welretra.radella.im.designate.DesignateHelper;
import com.welretra.radella.im.easeui.EaseShowBigImageActivity;
import com.welretra.radella.im.easeui.EaseShowNormalFileActivity;
import com.welretra.radella.im.easeui.EaseShowVideoActivity;
import com.welretra.radella.im.livebroadcast.JoinLiveRoomActivity;
import com.welretra.radella.im.message.ImMessageHelper;
import com.welretra.radella.im.message.RecallMessageHelper;
import com.welretra.radella.im.message.RevokeMessageHandler;
import com.welretra.radella.im.utils.ContentUriUtil;
import com.welretra.radella.im.utils.FastClickUtils;
import com.welretra.radella.im.utils.UserNavigator;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatItemActions {

    /**
     * Reads the post card from the message and routes to the post detail page, passing both the
     * post id and the post author's id as longs.
     */
    private static void openPostDetail(EMMessage message) {
        PostCard postCard = ImMessageHelper.getPostData(message);
        ARouter.getInstance().build("/post/detail").withLong("postId", postCard.postId).withLong("postUserId", postCard.postUserId).navigation();
    }

    private static void openLiveRoom(EMMessage message) {
        JoinLiveRoomActivity.launch(ImMessageHelper.getLiveRoomInfo(message).roomId);
    }

    /**
     * The game event is reported before navigating, and canShare is true only while a user is
     * logged in.
     */
    private static void openGame(Context ctx, EMMessage message) {
        WebGame game = ImMessageHelper.getWebGame(message);
        GameEventReporter.reportGameEvent(ctx, game.id);
        ARouter.getInstance()
                .build("/game/play")
                .withParcelable("webGame", game)
                .withBoolean("canShare", UserSessionManager.getInstance(ctx).isLoggedIn())
                .navigation();
    }

    /**
     * Casts the body to a location body, so only location messages may be passed; handleItemClick
     * checks for Google Play before calling this.
     */
    public static void openLocation(Context context, EMMessage message) {
        EMLocationMessageBody locBody = (EMLocationMessageBody) message.getBody();
        Intent i = new Intent(context, GoogleMapsActivity.class);
        i.putExtra("latitude", locBody.getLatitude());
        i.putExtra("longitude", locBody.getLongitude());
        context.startActivity(i);

    }

    /**
     * Passes the local path, the local thumbnail path, the remote URL and the message id, so the
     * viewer has both a local copy and a remote source to work with.
     */
    private static void openImage(Context context, EMMessage message) {
        EMImageMessageBody imgBody = (EMImageMessageBody) message.getBody();
        Intent i = new Intent(context, EaseShowBigImageActivity.class);
        i.putExtra("localUrl", imgBody.getLocalUrl());
        i.putExtra("thumbnailUrl", imgBody.thumbnailLocalPath());
        i.putExtra("remoteUrl", imgBody.getRemoteUrl());
        i.putExtra("messageId", message.getMsgId());
        context.startActivity(i);
    }

    /**
     * A tap while the thumbnail is downloading, pending or failed only restarts the thumbnail
     * download and returns, so the player opens only on a later tap, once the status is anything
     * else.
     */
    private static void openVideo(Context context, EMMessage message) {
        EMVideoMessageBody videoBody = (EMVideoMessageBody) message.getBody();
        EMFileMessageBody.EMDownloadStatus downloadStatus = videoBody.thumbnailDownloadStatus();
        if (downloadStatus == EMFileMessageBody.EMDownloadStatus.DOWNLOADING ||
                downloadStatus == EMFileMessageBody.EMDownloadStatus.PENDING ||
                downloadStatus == EMFileMessageBody.EMDownloadStatus.FAILED) {// need retry download this
            // thumbnail
            // retry download with click event of user
            EMClient.getInstance().chatManager().downloadThumbnail(message);
            return;
        }
        Intent intent = new Intent(context, EaseShowVideoActivity.class);
        intent.putExtra("msg", message);
        context.startActivity(intent);


    }

    private static void startVoiceCallFromHost(ChatHost chatHost) {
        chatHost.getInputMenuPresenter().startVoiceCall();
    }

    /**
     * Gives the body text only for TXT messages and an empty string for any other type, so copy
     * and quote produce empty text for non-text rows.
     */
    private static String getTextContent(EMMessage message) {
        if (message.getType() == EMMessage.Type.TXT) {
            return ((EMTextMessageBody) message.getBody()).getMessage();
        }

        return "";
    }

    //open file with outer app
    public static boolean openFile(Context context, EMMessage message) {
        EMNormalFileMessageBody fileMessageBody = (EMNormalFileMessageBody) message.getBody();
        String filePath = fileMessageBody.getLocalUrl();
        File file = new File(filePath);
        if (file.exists()) {
            openFileWithApp(file, context);
        } else {
            //download the file
            context.startActivity(new Intent(context, EaseShowNormalFileActivity.class).putExtra("msg", message));
        }
        return true;
    }

    /**
     * message item click action, returns true for plain text-like rows
     */
    public static boolean handleItemClick(ChatHost host, EMMessage message) {
        // The ViewType is computed from the message itself, so the same message always takes the
        // same branch below.
        Context context = host.getFragment().getContext();
        ViewType viewType = ViewType.pariseViewType(message);

        // Tips, notice, gift and plain text rows return true at once, and the voice live-room row
        // returns false after opening the room. Every other row breaks out and reaches the final
        // false, and a type with no case here does nothing and also returns false.
        switch (viewType) {
            case ROW_TYPE_TEXT_TIPS:
            case ROW_TYPE_TEXT_NOTICE:
            case ROW_TYPE_LIVE_GIFT:
            case ROW_TYPE_TEXT:
                return true;
            case ROW_TYPE_TEXT_VOICE_LIVEROOM:
                openLiveRoom(message);
                return false;
            case ROW_TYPE_TEXT_POSTCARD:
                //打开帖子
                openPostDetail(message);
                break;

            case ROW_TYPE_TEXT_GAMECARD:
                openGame(context, message);
                break;

            case ROW_TYPE_TEXT_BUSINESSCARD:
                openBusinessCard(context, message);
                break;

            case ROW_TYPE_TEXT_GROUPCARD:
                // The card read from the message may be null, and openGroupCard then returns
                // without doing anything.
                openGroupCard(host, ImMessageHelper.getGroupCard(message));
                break;

            case ROW_TYPE_IMAGE:
                //打开图片
                openImage(context, message);
                break;
            case ROW_TYPE_LOCATION:
                // Without Google Play services the map cannot open, so the user is shown a message
                // instead.
                if (ChatInputMenuPresenter.isGooglePlayAvailable(context)) {
                    openLocation(context, message);
                } else {
                    ChatInputMenuPresenter.showGooglePlayUnsupported(context);
                }
                break;
            case ROW_TYPE_FILE:
                openFile(context, message);
                break;
            case ROW_TYPE_VOICE_CALL:
                // A call-record row starts a new call through the input menu presenter rather than
                // showing anything stored in the message.
                startVoiceCallFromHost(host);
                break;

            case ROW_TYPE_VIDEO_CALL:
                startVideoCallFromHost(host);
                break;

            case ROW_TYPE_VIDEO:
                openVideo(context, message);
                break;
        }

        return false;
    }

    /**
     * Shows a confirmation dialog. Only on confirm does it show progress and ask the permission
     * view model to load the group's info. The host's activity must be a LoginGuardActivity, or
     * the cast throws ClassCastException.
     */
    private static void confirmGroupJoin(final ChatHost host, final long groupId) {

        ChatNotifier.ConfirmCallback callback = new ChatNotifier.ConfirmCallback() {
            @Override
            public void onDone() {
                ((LoginGuardActivity) host.getFragment().getActivity()).showProgress();
                host.getPermissionViewModel().loadQunInfo(groupId);
            }
        };

        String message = host.getFragment().getString(R.string.im_groupcard_join_tips);
        ChatNotifier.showTipDialog(message, host.getFragment(), callback);
    }

    /**
     * Builds the quote inserted into the input box; the separator string wrapped in newlines is
     * always the last format argument.
     */
    private static String buildReferenceText(Context context, EMMessage message) {
        String nickname = RecallMessageHelper.getNickname(message);
        String content = getTextContent(message);

        StringBuffer referenceContent = new StringBuffer();
        referenceContent.append("\n");
        referenceContent.append(context.getString(R.string.im_line_chat));
        referenceContent.append("\n");

        // With an empty nickname the two-argument format is used: content "hi" gives
        // im_reference_tips1 filled with "hi" and "\n" + separator + "\n". Otherwise
        // im_reference_tips also takes the nickname first.
        if (TextUtils.isEmpty(nickname)) {
            return context.getString(R.string.im_reference_tips1, content, referenceContent.toString());
        }

        return context.getString(R.string.im_reference_tips, nickname, content, referenceContent.toString());
    }

    private static void startVideoCallFromHost(ChatHost host) {
        host.getInputMenuPresenter().startVideoCall();
    }

    private static void openBusinessCard(Context context, EMMessage message) {
        UserNavigator.openUserMain(context, ImMessageHelper.getBusinessCard(message).userId);
    }


    /**
     * @param view chat item
     */
    public static void showMessageMenu(final ChatHost presenter, final View view, final EMMessage message) {
        // The popup is anchored to the long-pressed row view.
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        popup.getMenuInflater().inflate(R.menu.im_chat_item_menu, popup.getMenu());

        // Each handler returns true, marking the click as consumed. Revoke and delete both refresh
        // the list afterwards so the row's change shows at once.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                if (item.getItemId() == R.id.copy) {
                    FastClickUtils.copyText(view.getContext(), getTextContent(message));
                } else if (item.getItemId() == R.id.reference) {
                    // The quote uses the fragment's context for string formatting, and the
                    // extended menu is hidden so the text field is visible.
                    presenter.getInputMenu().insertText(buildReferenceText(presenter.getFragment().getContext(), message));
                    presenter.getInputMenu().hideExtendMenuContainer();
                } else if (item.getItemId() == R.id.revoke) {
                    RevokeMessageHandler.handleRevoke(view.getContext(), presenter.getMessageAdapter().getConversation(), message);
                    presenter.getMessageRecyclerView().refresh();

                } else if (item.getItemId() == R.id.delete) {
                    RevokeMessageHandler.removeMessage(presenter.getMessageAdapter().getConversation(), message);
                    presenter.getMessageRecyclerView().refresh();
                    Toast.makeText(view.getContext(), R.string.im_delete_tips, Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });

        // Text rows show all four items, while every other row hides copy and quote, since only
        // text has content to copy or quote.
        ViewType viewType = ViewType.pariseViewType(message);

        switch (viewType) {
            case ROW_TYPE_TEXT:
                //文本消息可复制
                popup.getMenu().findItem(R.id.copy).setVisible(true);
                //文本消息可回复
                popup.getMenu().findItem(R.id.reference).setVisible(true);
                //文本消息可撤回
                popup.getMenu().findItem(R.id.revoke).setVisible(true);
                //文本消息可删除
                popup.getMenu().findItem(R.id.delete).setVisible(true);
                break;

            default:
                //非文本消息不可复制
                popup.getMenu().findItem(R.id.copy).setVisible(false);
                //非文本消息不可回复
                popup.getMenu().findItem(R.id.reference).setVisible(false);
                //撤回
                popup.getMenu().findItem(R.id.revoke).setVisible(true);
                //删除
                popup.getMenu().findItem(R.id.delete).setVisible(true);
                break;
        }

        // This replaces the revoke setting made in the switch, so revoke shows only when
        // canRevokeMessage returns true, whatever the row type.
        boolean isViewMeMessage = RevokeMessageHandler.canRevokeMessage(message);
        popup.getMenu().findItem(R.id.revoke).setVisible(isViewMeMessage);
        popup.show();
    }


    /**
     * Sends 1 for a chat room and 0 otherwise, with the conversation id parsed as a long. Any
     * exception, such as NumberFormatException for a non-numeric id, is printed and swallowed, and
     * then no report is sent.
     */
    private static void reportUser(ChatHost presenter, final long userid) {
        try {
            presenter.getPermissionViewModel().reportUser(userid, presenter.isChatRoom() ? 1 : 0, Long.valueOf(presenter.getMessageAdapter().getConversation().conversationId()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only in group chats and only for another user's id, hiding the extended menu before
     * inserting the mention text. Tapping yourself, or tapping in any other conversation type,
     * does nothing.
     */
    public static void designateUser(ChatHost host,
                                     View view,
                                     final long userid,
                                     final String nickname) {
        //Designate others, cannot designate yourself
        long mineId = UserSessionManager.getInstance(host.getFragment().getContext()).getUserId();
        if (userid != mineId &&
                host.getMessageAdapter().getConversation().getType() == EMConversation.EMConversationType.GroupChat) {
            host.getInputMenu().hideExtendMenuContainer();
            DesignateHelper.insertDesignateText(userid, nickname, host.getInputMenu());
        }
    }

    /**
     * Builds a removal request for exactly one member. The group id is the conversation id parsed
     * with Long.valueOf, which throws if the id is not numeric; nothing here catches that.
     */
    private static void removeGroupMember(final ChatHost presenter, final long userId) {
        //踢出群
        QunSomeMems memsItemInfo = new QunSomeMems();
        List<Long> longs = new ArrayList<>();
        longs.add(userId);
        memsItemInfo.qunid = Long.valueOf(presenter.getMessageAdapter().getConversation().conversationId());
        memsItemInfo.memUidList = longs;
        // The request runs on the io scheduler and its result comes back on the main thread. A
        // server message is shown only when it is non-empty. A failed request is shown as a toast.
        QunMemberCache.getInstance().deleteMembers(memsItemInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<MResponse<Object>>) response -> {
                    if (response != null) {
                        String message = response.getMessage();
                        if (!TextUtils.isEmpty(message)) {
                            Toast.makeText(presenter.getFragment().getContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    String error = throwable.getMessage();
                    Toast.makeText(presenter.getFragment().getContext(),
                            TextUtils.isEmpty(error) ? throwable.toString() : error, Toast.LENGTH_SHORT).show();
                });
    }

    /**
     * Opens the file with ACTION_VIEW, using a content URI and the MIME type guessed from the
     * file. The read-grant flag lets the receiving app read that URI, and NEW_TASK allows starting
     * from a non-activity context. If no app accepts it, the exception is caught and an error
     * toast is shown.
     */
    public static void openFileWithApp(File file, Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setAction(Intent.ACTION_VIEW);
        String type = FileUtils.getMIMEType(file);
        intent.setDataAndType(ContentUriUtil.getUriForFile(context, file), type);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.im_open_file_error_tips, Toast.LENGTH_LONG).show();

        }
    }

    /**
     * A null card is ignored. A group that ImHelper reports as joined opens straight into its
     * chat, and any other group goes through the join confirmation.
     */
    public static void openGroupCard(final ChatHost host, GroupCard groupCard) {
        if (groupCard == null) {
            return;
        }

        if (ImHelper.getJoinedGroup(groupCard.groupId) != null) {
            ChatActivity.start(groupCard.groupId, EMConversation.EMConversationType.GroupChat);
            return;
        }

        confirmGroupJoin(host, groupCard.groupId);
    }

    /**
     * Authority 2 only shows noticeString, 0 submits admission at once with a null second
     * argument, and 1 opens the application screen. Any other value does nothing.
     */
    public static void handleGroupJoinAuthority(Context context,
                                                QunAdmissionViewModel qunAdmissionViewModel,
                                                QunItemInfo data,
                                                String noticeString) {
        switch (data.authority) {
            case 2:
                Toast.makeText(context, noticeString, Toast.LENGTH_SHORT).show();
                break;
            case 0:
                qunAdmissionViewModel.submitAdmission(data.qunid, null);
                break;
            case 1:
                UserSessionManager session = UserSessionManager.getInstance(context);
                String nick = null;
                // The nickname comes from the current user's role and falls back to the user id as
                // text: with no role and user id 42, the screen gets "42".
                if (session.getCurrentUser() != null && session.getCurrentUser().role != null) {
                    nick = session.getCurrentUser().role.nickname;
                }

                if (TextUtils.isEmpty(nick)) {
                    nick = String.valueOf(session.getUserId());
                }

                JoinGroupApplyActivity.start(data.qunid, nick);
                break;
        }
    }

    /**
     * In a one-to-one chat any avatar opens that user's profile. In a group your own avatar opens
     * your profile and anyone else's opens the member menu. Chat rooms and other types do nothing.
     */
    public static void handleAvatarClick(ChatHost host, View view, long userid, String nickName) {
        EMConversation.EMConversationType conversationType = host.getMessageAdapter().getConversation().getType();
        switch (conversationType) {
            case Chat:
                UserNavigator.openUserMainWithTransition(view.getContext(), view, userid);
                break;
            case GroupChat:
                if (userid == ContactsManager.getInstance().getCurrentUserIdFromSession()) {
                    UserNavigator.openUserMainWithTransition(view.getContext(), view, userid);
                } else {
                    showReportMenu(host, view, userid, nickName);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the member popup for a group avatar; its listener returns true for every item,
     * marking the click as consumed.
     */
    private static void showReportMenu(final ChatHost presenter, final View view, final long userid, final String nickname) {
        //创建弹出式菜单对象
        final Context context = view.getContext();
        PopupMenu popup = new PopupMenu(context, view);//第二个参数是绑定的那个view
        //获取菜单填充器
        MenuInflater inflater = popup.getMenuInflater();
        //填充菜单
        inflater.inflate(R.menu.im_chat_item_report_menu, popup.getMenu());
        //绑定菜单项的点击事件

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.sendmsg) {
                    //私信
                    ChatActivity.start(userid, EMConversation.EMConversationType.Chat);

                } else if (item.getItemId() == R.id.userdetail) {
                    //详情
                    UserNavigator.openUserMainWithTransition(context, view, userid);
                } else if (item.getItemId() == R.id.designateuser) {
                    //指定他
                    DesignateHelper.insertDesignateText(userid, nickname, presenter.getInputMenu());
                } else if (item.getItemId() == R.id.report) {
                    //举报
                    reportUser(presenter, userid);
                } else if (item.getItemId() == R.id.removalgroup) {
                    //踢出群
                    removeGroupMember(presenter, userid);
                }

                return true;
            }
        });

        // The remove-from-group item is visible only when RevokeMessageHandler reports this
        // conversation as one owned by the current user.
        if (RevokeMessageHandler.isGroupOwnerConversation(presenter.getMessageAdapter().getConversation())) {
            popup.getMenu().findItem(R.id.removalgroup).setVisible(true);
        } else {
            popup.getMenu().findItem(R.id.removalgroup).setVisible(false);
        }

        popup.show();
    }
}
