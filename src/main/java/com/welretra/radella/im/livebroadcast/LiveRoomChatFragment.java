/*
 * Shows a live voice room's chat: the message list, the input menu and the room events from the
 * EMClient chat SDK. newInstance stores the room and anchor ids in the arguments. initView reads
 * them and takes both view models from the hosting activity, then binds views, installs listeners
 * and adds observers, each step using objects the previous one built. Ordinary room messages are
 * marked read and refresh the list; command messages are routed by dispatchMessage. Reward gifts
 * pass through LiveRoomMenuHelper.loadChatImage into avatarData, whose observer shows and forwards
 * them, and onDestroy undoes the registrations and leaves the room.
 */
package com.welretra.radella.im.livebroadcast;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import app.im.live.gift.model.RewardGiftInfo;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.sytavik.welretra.db.IMOtherSideUserPermissionEntity;
import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.sytavik.welretra.lib.ui.ConfirmDialog;
import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.model.Status;
import com.sytavik.welretra.protocol.model.LiveRoomUserStatus;
import com.welretra.radella.im.ContactsManager;
import com.welretra.radella.im.ImHelper;
import com.welretra.radella.im.R;
import com.welretra.radella.im.chat.actions.ChatHost;
import com.welretra.radella.im.chat.actions.ChatInputMenuPresenter;
import com.welretra.radella.im.chat.actions.ChatNotifier;
import com.welretra.radella.im.chat.actions.MessageSender;
import com.welretra.radella.im.chat.recyclerholder.ChatRowViewHolder;
import com.welretra.radella.im.chat.recyclerholder.ConversationLoader;
import com.welretra.radella.im.chat.recyclerholder.IMMessageRecyclerView;
import com.welretra.radella.im.easeui.ChatRoomChangeAdapter;
import com.welretra.radella.im.easeui.menu.IIputMenuHolder;
import com.welretra.radella.im.easeui.menu.IMLiveBroadcastMenuView;
import com.welretra.radella.im.livebroadcast.model.ActivityContent;
import com.welretra.radella.im.livebroadcast.model.GuessResultInfo;
import com.welretra.radella.im.livebroadcast.model.LiveCmdMessages;
import com.welretra.radella.im.livebroadcast.model.StartCompeteGuessAction;
import com.welretra.radella.im.livebroadcast.model.VoiceLiveState;
import com.welretra.radella.im.message.ImMessageHelper;
import com.welretra.radella.im.permission.ChatPermissionViewModel;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class LiveRoomChatFragment extends BaseEventFragment implements
        EMMessageListener, ChatHost {

    /**
     * Set in initView from the "anchoruserId" argument key, spelled exactly as newInstance writes
     * it.
     */
    public long anchorUserId;
    /**
     * Room id taken from the arguments. It is compared with the ids of incoming messages, room
     * events and guess actions, and is turned into a string for the EMClient chat room calls.
     */
    public long conversationId;
    /**
     * Never reassigned, so the ChatRoom-only listener block in setupListeners always runs.
     */
    private EMConversation.EMConversationType conversationType = EMConversation.EMConversationType.ChatRoom;
    private ConversationLoader messageAdapter;
    private IMMessageRecyclerView messageList;
    private IMLiveBroadcastMenuView inputMenu;
    /**
     * Only handed out through getPermissionViewModel.
     */
    private ChatPermissionViewModel roomViewModel;
    private MessageSender messagePresenter;
    private LiveBroadcastViewModel broadcastViewModel;
    private ChatRoomChangeAdapter chatRoomListener;
    // Chat list message filter.
    private ChatNotifier messageFilter;

    /**
     * Built in initMessageComponents. onPause and onActivityResult call it directly, so they rely
     * on initView having run first.
     */
    private ChatInputMenuPresenter menuHolder;

    /**
     * Computed once in initMessageComponents. The same value is returned by both
     * isChatRoom methods.
     */
    private boolean chatRoom;

    /**
     * Only unregisters chatRoomListener. It is called from onDestroy together with leaving the chat room.
     */
    private void unregisterChatRoomListener() {
        EMClient.getInstance().chatroomManager().removeChatRoomListener(chatRoomListener);
    }

    /**
     * Order matters here. chatRoom needs messageAdapter's last message, and menuHolder is
     * built with chatRoom. It also requires inputMenu and messageList to be bound already.
     */
    private void initMessageComponents() {
        messageFilter = new ChatNotifier();
        messageFilter.markRead(conversationId);
        messageAdapter = new ConversationLoader(conversationId, conversationType);
        messagePresenter = new MessageSender(this);
        chatRoom = messageFilter.isChatRoom(getArguments(),
                conversationId, messageAdapter.getLastMessage());
        menuHolder = new ChatInputMenuPresenter(this, chatRoom);
        menuHolder.onLiveBroadcastClicked(inputMenu);
        /*
         *   list binding
         */
        messageList.initAdapter(messageAdapter, null);
    }

    private void bindViews() {
        messageList = getView().findViewById(R.id.row_list);
        inputMenu = getView().findViewById(R.id.input_menu);
        // inputMenu gets the fragment manager before initMessageComponents passes it to the
        // presenter.
        inputMenu.frgmng = getFragmentManager();
        initMessageComponents();
    }

    private void setupListeners() {
        // A touch-down collapses the extended menu. Returning false leaves the event unconsumed,
        // so the list still handles its own scrolling.
        messageList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    inputMenu.hideExtendMenuContainer();
                }
                return false;
            }
        });
        // These callbacks belong to messagePresenter, which initMessageComponents creates, so
        // setupListeners has to run after bindViews.
        messagePresenter.setListener(new MessageSender.SendCallback() {

            @Override
            public void onSendSucceeded(EMMessage message) {
                // A reward gift for this room shows its tip through loadChatImage, which publishes
                // to avatarData; any other message just scrolls the list to the end.
                if (LiveCmdMessages.isRewardGiftFor(conversationId, message)) {
                    LiveRoomMenuHelper.loadChatImage(requireContext(), conversationId, message, broadcastViewModel.getAvatarData());
                } else {
                    messageList.refreshSeekToLast();
                }
                inputMenu.hideExtendMenuContainer();
            }

            @Override
            public void onMessageAdded(EMMessage message) {
                // the gift picker sends its reward gift itself and hands it on here: its tip shows as for a sent one
                if (LiveCmdMessages.isRewardGiftFor(conversationId, message)) {
                    LiveRoomMenuHelper.loadChatImage(requireContext(), conversationId, message, broadcastViewModel.getAvatarData());
                } else {
                    messageList.refreshSeekToLast();
                }
            }

            @Override
            public boolean isChatRoom() {
                return chatRoom;
            }

            @Override
            public void onSendFailed(EMMessage message, int code, String error) {
                // Only error code 602 starts a membership check, whose answer arrives in
                // userStatusData and is handled in observeViewModel. Every failure still refreshes
                // and scrolls to the last row.
                if (code == 602) {
                    broadcastViewModel.checkUserInLiveRoom(conversationId, ContactsManager.getInstance().getCurrentUserIdFromSession());
                }
                messageList.refreshSeekToLast();
            }

            @Override
            public IMOtherSideUserPermissionEntity getPermission() {
                // Always reports null here.
                return null;
            }
        });
        messageList.setOnItemClickListener(new ChatRowViewHolder.ItemEventListener() {
            @Override
            public void onMessageClick(View v, EMMessage message) {
            }

            @Override
            public void onBubbleClick(EMMessage message) {
                // Tapping a bubble first asks for confirmation; the message is resent only from
                // onDone.
                ChatNotifier.showTipDialog(LiveRoomChatFragment.this.getString(R.string.confirm_resend), LiveRoomChatFragment.this, new ChatNotifier.ConfirmCallback() {
                    @Override
                    public void onDone() {
                        //resend the message
                        messagePresenter.sendCreatedMessage(message);
                    }
                });
            }

            @Override
            public void onUserLongClick(View avatar, String userId, String nickname) {
            }

            @Override
            public void onUserClick(View avatar, String userId, String nickname) {
                // userId must parse as a long, and the cast needs the host activity to be a
                // VoiceLiveActivity.
                LiveRoomMenuHelper.onUserAvatarClicked((VoiceLiveActivity) getActivity(), Long.valueOf(userId));
            }

            @Override
            public boolean onMessageLongClick(EMMessage message) {
                // Hides the input menus and returns false, leaving the long press unconsumed.
                menuHolder.hideInputMenus();
                return false;
            }
        });
        /**
         *  Currently, only the ChatRoom type will add an event listener
         */
        if (conversationType == EMConversation.EMConversationType.ChatRoom) {
            chatRoomListener = new ChatRoomChangeAdapter() {
                @Override
                public void onChatRoomDestroyed(String roomId, String roomName) {
                    // Only this fragment's own room is handled; the comparison is between strings,
                    // with conversationId converted.
                    if (!TextUtils.isEmpty(roomId) && roomId.equals(String.valueOf(conversationId))) {
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Tell the user the room was dissolved and leave once the dialog is confirmed.
                                ConfirmDialog dialog = ConfirmDialog.newInstance(LiveRoomChatFragment.this.getString(R.string.im_live_room_destroy_tips));
                                // Both flags are set to false before the dialog is shown. The
                                // result is observed with the activity as lifecycle owner, and a
                                // false result does nothing.
                                dialog.getArguments().putBoolean("cancel", false);
                                dialog.getArguments().putBoolean("cancel_outside", false);
                                dialog.getResultLiveData().observe(getActivity(), result -> {
                                    if (!result) return;
                                    getActivity().finish();
                                });
                                dialog.show(getFragmentManager(), "liveroomdestroy");
                            }
                        });

                    }
                }

                @Override
                public void onRemovedFromChatRoom(int reason, String roomId, String roomName, String participant) {
                    handleRemovedFromRoom(roomId);
                }

                private void handleRemovedFromRoom(String roomId) {
                    VoiceLiveActivity activity = (VoiceLiveActivity) getActivity();
                    // Nothing happens while the activity is already exiting, or for another room.
                    // If the live activity is not on top it just finishes. Otherwise the server is
                    // asked whether the user is still in the room, and observeViewModel acts on
                    // the answer.
                    if (!activity.exiting && conversationId == Long.valueOf(roomId)) {
                        if (!VoiceLiveState.isTopActivity(activity)) {
                            activity.finish();
                        } else {
                            broadcastViewModel.checkUserInLiveRoom(conversationId, ContactsManager.getInstance().getCurrentUserIdFromSession());
                        }
                    }
                }

            };
            EMClient.getInstance().chatroomManager().addChatRoomChangeListener(chatRoomListener);
        }
    }

    private void observeViewModel() {
        // Only SUCCESS with data leads to any action; LOADING, ERROR and null values are ignored.
        // Example with session user 42: data.userid 0 or 7 shows the exit dialog. data.userid 42
        // with status 0 connects the microphone, and 42 with any other status does nothing.
        broadcastViewModel.getUserStatusData().observe(this, new Observer<Resource<LiveRoomUserStatus>>() {
            @Override
            public void onChanged(@Nullable Resource<LiveRoomUserStatus> statusResource) {
                if (statusResource != null) {
                    Status status = statusResource.status;
                    if (status == Status.LOADING) {
                        return;
                    }
                    if (status == Status.SUCCESS) {
                        if (statusResource == null || statusResource.data == null) {
                            return;

                        }
                        VoiceLiveActivity activity = (VoiceLiveActivity) getActivity();
                        boolean notInRoom = statusResource.data.userid == 0 || ContactsManager.getInstance().getCurrentUserIdFromSession() != statusResource.data.userid;
                        if (notInRoom) {
                            LiveRoomMenuHelper.showExitRoomDialog(activity);
                        } else if (ContactsManager.getInstance().getCurrentUserIdFromSession() == statusResource.data.userid) {
                            if (statusResource.data.status == 0) {
                                VoiceLiveDispatcher.connectMicrophone(activity, statusResource.data.userid);
                            }
                        }
                    }
                }
            }
        });

        // Fed by loadChatImage for both sent and received gifts. Once the activity is finishing
        // the value is skipped. Otherwise showRewardGift gets the pair, result.first is sent with
        // sendLiveGift, and the list refreshes.
        broadcastViewModel.getAvatarData().observe(this, new Observer<Pair<RewardGiftInfo, Drawable>>() {
            @Override
            public void onChanged(@Nullable Pair<RewardGiftInfo, Drawable> result) {
                VoiceLiveActivity voiceLiveActivity = (VoiceLiveActivity) getActivity();
                if (voiceLiveActivity.isFinishing()) {
                    return;
                }
                voiceLiveActivity.showRewardGift(result);
                ImMessageHelper.sendLiveGift(conversationId, result.first);
                messageList.refreshAsRecNewMessage();
            }
        });
    }

    @Override
    public ChatInputMenuPresenter getInputMenuPresenter() {


        return menuHolder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the message listener from initView and the room listener from setupListeners,
        // then leaves the chat room by its string id.
        EMClient.getInstance().chatManager().removeMessageListener(this);
        unregisterChatRoomListener();
        EMClient.getInstance().chatroomManager().leaveChatRoom(String.valueOf(conversationId));

    }

    @Override
    public void onPause() {
        super.onPause();
        // Any open input menus are hidden whenever the fragment pauses.
        menuHolder.hideInputMenus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The refresh is posted through the list's own queue and runs 500 ms after resume, not at
        // once.
        messageList.postDelayed(new Runnable() {

            @Override
            public void run() {
                messageList.refresh();
            }
        }, 500);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean isChatRoom() {
        return chatRoom;
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
        // Command messages for other conversations are dropped; each message's conversationId()
        // must parse as a long.
        if (messages != null && !messages.isEmpty()) {
            for (EMMessage message : messages) {
                if (message != null && conversationId == Long.valueOf(message.conversationId())) {
                    dispatchMessage(message);
                }
            }
        }
    }


    /**
     * Receiving the message, to see whether in this conversation of the
     * communication, if it is, then the read message to the conversation,
     * and refresh the conversation on the interface.
     */
    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        if (messages != null && !messages.isEmpty()) {
            for (EMMessage message : messages) {
                // Each matching message is marked read and triggers its own list refresh, so a
                // batch of three refreshes three times.
                if (messageFilter.isMessageForConversation(message, conversationId)) {
                    messageAdapter.markRead(message);
                    messageList.refreshAsRecNewMessage();
                }
            }
        }
    }

    @Override
    public void onMessageRead(List<EMMessage> messages) {
    }

    @Override
    public void onMessageDelivered(List<EMMessage> messages) {

    }

    @Override
    public void onMessageRecalled(List<EMMessage> list) {

    }

    @Override
    public void onMessageChanged(EMMessage message, Object change) {
    }

    @Override
    public ConversationLoader getMessageAdapter() {
        return messageAdapter;
    }

    @Override
    public ChatPermissionViewModel getPermissionViewModel() {
        return roomViewModel;
    }

    @Override
    public MessageSender getMessageSink() {
        return messagePresenter;
    }

    @Override
    public IIputMenuHolder getInputMenu() {
        return inputMenu;
    }

    @Override
    public IMMessageRecyclerView getMessageRecyclerView() {
        return messageList;
    }

    public static LiveRoomChatFragment newInstance(long conversationId, long anchorUserId) {
        LiveRoomChatFragment chatFragment = new LiveRoomChatFragment();
        Bundle args = new Bundle();
        // These keys must match the ones read in initView, including the mixed case of
        // "anchoruserId".
        args.putLong("conversationId", conversationId);
        args.putLong("anchoruserId", anchorUserId);
        chatFragment.setArguments(args);
        return chatFragment;
    }

    @Override
    protected void initView(View v, @Nullable Bundle savedInstanceState) {
        super.initView(v, savedInstanceState);
        // Matched by removeMessageListener in onDestroy.
        EMClient.getInstance().chatManager().addMessageListener(this);
        anchorUserId = getArguments().getLong("anchoruserId");
        conversationId = getArguments().getLong("conversationId");
        // Both view models are scoped to getActivity(), not to this fragment, so anything else requesting
        // them from the same owner gets the same instances.
        roomViewModel = ViewModelProviders.of(getActivity()).get(ChatPermissionViewModel.class);
        // Both view models are fetched before bindViews, because the listeners and observers
        // installed next read broadcastViewModel.
        broadcastViewModel = ViewModelProviders.of(getActivity()).get(LiveBroadcastViewModel.class);
        // The order matters. setupListeners uses messagePresenter and inputMenu from bindViews,
        // and observeViewModel uses messageList and broadcastViewModel.
        bindViews();
        setupListeners();
        observeViewModel();

    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.im_new_livebroadcast_chat_fragment, container, false);
    }

    @Override
    protected void onLazyLoad() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The presenter's answer only decides whether to return early; nothing follows in either
        // case.
        if (menuHolder.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    private void dispatchMessage(EMMessage message) {
        // The checks run in this order and the first match wins, so a message recognised as a
        // voice-live event is never treated as a gift or a guess.
        if (LiveCmdMessages.isVoiceLive(message)) {
            ActivityContent content = LiveCmdMessages.parseActivityContent(message);
            // The parsed ActivityContent is posted on the default EventBus for any subscriber to
            // handle.
            EventBus.getDefault().post(content);
        } else if (LiveCmdMessages.isRewardGiftFor(conversationId, message)) {
            String from = ImHelper.getMessageFrom(message);
            long currtentUserid = ContactsManager.getInstance().getCurrentUserIdFromSession();
            // Gifts sent by the current user are left to the send callbacks, which call
            // loadChatImage themselves; a gift with an empty sender is skipped as well.
            if (TextUtils.isEmpty(from) || from.equals(String.valueOf(currtentUserid))) {
            } else {
                LiveRoomMenuHelper.loadChatImage(requireContext(), conversationId, message, broadcastViewModel.getAvatarData());
            }
        } else if (LiveCmdMessages.isStartCompeteGuess(message)) {
            VoiceLiveActivity activity = (VoiceLiveActivity) getActivity();
            StartCompeteGuessAction action = LiveCmdMessages.parseStartCompeteGuess(message);
            // Applied only when the action parsed and its live id matches the activity's
            // conversationId; setLotteryId then runs on the UI thread.
            if (action != null && action.getLiveId() == activity.conversationId) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.setLotteryId(action.getLotteryId());
                    }
                });
            }
        } else if (LiveCmdMessages.isCompeteGuessResult(message)) {
            VoiceLiveActivity activity = (VoiceLiveActivity) getActivity();
            GuessResultInfo result = LiveCmdMessages.parseCompeteGuessResult(message);
            // The same rule as the start action: a parsed result for this live id is shown on the
            // UI thread, and anything else is dropped.
            if (result != null && result.getLiveId() == activity.conversationId) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.showGuessResult(result);
                    }
                });
            }
        }
    }

}
