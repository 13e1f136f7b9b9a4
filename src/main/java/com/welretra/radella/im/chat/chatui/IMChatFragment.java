/*
 * Shows one chat conversation: it links a message list, an input menu, a voice recorder and two
 * activity-scoped view models, and keeps the list current from SDK message callbacks and EventBus
 * events. onActivityCreated reads the arguments and then runs initViews (which ends in
 * initPresenters), initListeners, observeViewModels and loadInitialData in that order, because
 * each step uses objects made by the one before. State shared across callbacks is the conversation
 * id, the chatRoom flag and the latest other-side permission, which the send callback reads back.
 * Registrations come in pairs: EventBus from attach to detach, the message listener from resume to
 * pause, and the group listener until destroy.
 */
package com.welretra.radella.im.chat.chatui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import app.locale.ToastUtil;

import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.sytavik.welretra.db.IMDesignatedEntity;
import com.sytavik.welretra.db.IMOtherSideUserPermissionEntity;
import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.model.Status;
import com.sytavik.welretra.protocol.model.IMFaceChatPermission;
import com.sytavik.welretra.protocol.model.Qun.QunAdmission;
import com.sytavik.welretra.protocol.model.Qun.QunItemInfo;
import com.sytavik.welretra.protocol.model.ReportChatUserParams;
import com.welretra.radella.im.ContactsManager;
import com.welretra.radella.im.ImHelper;
import com.welretra.radella.im.ImResources;
import com.welretra.radella.im.chat.actions.ChatHost;
import com.welretra.radella.im.chat.actions.ChatInputMenuPresenter;
import com.welretra.radella.im.chat.actions.ChatItemActions;
import com.welretra.radella.im.chat.actions.ChatNotifier;
import com.welretra.radella.im.chat.actions.MessageSender;
import com.welretra.radella.im.chatmedia.VoicePlayer;
import com.welretra.radella.im.permission.ChatPermissionViewModel;
import com.welretra.radella.im.permission.QunAdmissionViewModel;
import com.welretra.radella.im.permission.TypedMessage;
import com.welretra.radella.im.chat.recyclerholder.ChatRowViewHolder;
import com.welretra.radella.im.chat.recyclerholder.ConversationLoader;
import com.welretra.radella.im.chat.recyclerholder.IMMessageRecyclerView;
import com.welretra.radella.im.designate.DesignateHelper;
import com.welretra.radella.im.easeui.EaseConversationListener;
import com.welretra.radella.im.easeui.menu.EaseChatInputMenu;
import com.welretra.radella.im.easeui.menu.EaseVoiceRecorderView;
import com.welretra.radella.im.easeui.menu.IIputMenuHolder;
import com.welretra.radella.im.listener.ConversationRemovalListener;
import com.welretra.radella.im.message.RevokeMessageHandler;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements ChatHost so helpers such as ChatItemActions can reach the sender, loader, view model,
 * input menu and list through the getters below, and EMMessageListener to receive SDK message
 * events while resumed.
 */
public class IMChatFragment extends Fragment implements ChatHost, EMMessageListener {
    /**
     * Read from the "conversationId" argument; compared numerically with group ids and as a string
     * with chat ids and sender ids.
     */
    public long conversationId;
    /**
     * Used as an ordinal into EMConversationType.values(), not as a type code.
     */
    public int chatType;
    private IMMessageRecyclerView messageView;
    private EMConversation.EMConversationType conversationType;
    private EaseVoiceRecorderView voiceRecorder;
    private EaseChatInputMenu inputMenu;
    private View unreadTipsView;
    private TextView unreadCountView;
    private View designateTipsLayout;
    private TextView designateTipsView;
    private MessageSender presenter;
    private ConversationLoader adapter;
    private ChatNotifier conversationHelper;
    private ChatPermissionViewModel chatViewModel;
    private QunAdmissionViewModel qunViewModel;
    /**
     * Last value pushed by the other-side permission LiveData; stays null until that LiveData
     * emits, and is handed to MessageSender through getPermission().
     */
    private IMOtherSideUserPermissionEntity permissionEntity;
    private EMGroupChangeListener groupChangeListener;
    private ChatInputMenuPresenter chatInputController;
    /**
     * Set once in initPresenters; decides whether loadInitialData checks for a closed group, and
     * is given to the input presenter and the send callback.
     */
    private boolean chatRoom;

    /**
     * Asks the view model to delete the conversation if needed, judged from the loader's last
     * message, then finishes the host activity when the deleted flag turns true; the observer is
     * bound to this fragment's lifecycle.
     */
    private void observeGroupClosed() {
        chatViewModel.deleteConversationIfNeeded(conversationId, adapter.getLastMessage());
        chatViewModel.getConversationDeleted().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean closed) {
                if (closed) {
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Undoes the registration made in initListeners; runs from onDestroy.
     */
    private void removeGroupListener() {
        EMClient.getInstance().groupManager().removeGroupChangeListener(groupChangeListener);
    }

    /**
     * Order matters: the loader must exist before isChatRoom is called because it reads
     * adapter.getLastMessage(), and chatInputController needs chatRoom. The input menu and list
     * must already be found, which is why initViews calls this last.
     */
    private void initPresenters() {
        conversationHelper = new ChatNotifier();
        conversationHelper.setConversationId(conversationId);
        adapter = new ConversationLoader(conversationId, conversationType);

        presenter = new MessageSender(this);
        chatRoom = conversationHelper.isChatRoom(getArguments(), conversationId, adapter.getLastMessage());
        chatInputController = new ChatInputMenuPresenter(this, chatRoom);
        chatInputController.loadEmojiGroups(inputMenu);

        // The list gets both the loader and the view model's permission-checked LiveData.
        messageView.initAdapter(adapter, chatViewModel.getPermissionChecked());
    }

    /**
     * Uses getView(), so it can only run after onCreateView has inflated the layout;
     * onActivityCreated satisfies that.
     */
    private void initViews() {
        messageView = getView().findViewById(ImResources.IdResources.row_list);
        inputMenu = getView().findViewById(ImResources.IdResources.input_menu);
        voiceRecorder = getView().findViewById(ImResources.IdResources.voice_recorder);

        unreadTipsView = getView().findViewById(ImResources.IdResources.unread_msg_count_tips);
        unreadCountView = getView().findViewById(ImResources.IdResources.unread_msg_count_tips_content);

        designateTipsLayout = getView().findViewById(ImResources.IdResources.designate_msg_tips_layout);
        designateTipsView =  getView().findViewById(ImResources.IdResources.designate_msg_tips);

        initPresenters();
    }

    private void initListeners() {

        // Tapping the unread banner hides it, plays the slide-out and jumps the list to the first
        // unread message; the mention banner below works the same way for the first mention.
        unreadTipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unreadTipsView.setVisibility(View.GONE);
                conversationHelper.slideOut(unreadTipsView);
                messageView.scroll2FristUnreadMessage();
            }
        });

        designateTipsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                designateTipsLayout.setVisibility(View.GONE);
                conversationHelper.slideOut(designateTipsLayout);
                messageView.scroll2FristDesignateMessage();
            }
        });

        // A finger-down anywhere on the list closes open input menus; returning false leaves the
        // event to the list so scrolling and item clicks still work.
        messageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) chatInputController.hideInputMenus();

                return false;
            }
        });

        // Success, local add and failure all refresh and seek to the last row, so a failed message
        // still shows at the bottom. getPermission returns whatever the observer last stored,
        // which may be null.
        presenter.setListener(new MessageSender.SendCallback() {
            @Override
            public IMOtherSideUserPermissionEntity getPermission() {
                return permissionEntity;
            }

            @Override
            public void onSendSucceeded(EMMessage msg) {
                messageView.refreshSeekToLast();
            }

            @Override
            public boolean isChatRoom() {
                return chatRoom;
            }

            @Override
            public void onMessageAdded(EMMessage msg) {
                messageView.refreshSeekToLast();
            }

            @Override
            public void onSendFailed(EMMessage msg, int code, String error) {
                messageView.refreshSeekToLast();
            }
        });

        chatInputController.setVoiceTouchListener(new ChatInputMenuPresenter.VoiceTouchListener() {
            @Override
            public boolean onVoiceTouch(View v, MotionEvent event) {
                // Any voice playback is stopped before the recorder takes the touch, so playback
                // does not run while recording.
                if (VoicePlayer.getInstance(getContext()).isPlaying())
                    VoicePlayer.getInstance(getContext()).stopPlayback();
                // The recorder decides whether the touch is consumed; when a recording finishes,
                // its file path and length in the recorder's units go straight to MessageSender.
                return voiceRecorder.onPressToSpeakBtnTouch(v, event, new EaseVoiceRecorderView.EaseVoiceRecorderCallback() {
                    @Override
                    public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
                        presenter.sendVoice(voiceFilePath, voiceTimeLength);

                    }
                });
            }

            @Override
            public void onCardPicked() {
                messageView.refreshSeekToLast();
            }
        });

        messageView.setOnItemClickListener(new ChatRowViewHolder.ItemEventListener() {
            @Override
            public void onBubbleClick(final EMMessage message) {

                // A bubble tap asks for confirmation and on confirm resends the same message
                // object through the sender.
                ChatNotifier.showTipDialog(getString(ImResources.StringResources.confirm_resend), IMChatFragment.this, new ChatNotifier.ConfirmCallback() {
                    @Override
                    public void onDone() {
                        presenter.sendCreatedMessage(message);
                    }
                });
            }

            @Override
            public boolean onMessageLongClick(EMMessage message) {
                ChatItemActions.showMessageMenu(IMChatFragment.this, messageView, message);
                // Returning true consumes the long click so no normal click follows it.
                return true;
            }

            @Override
            public void onMessageClick(View v, EMMessage message) {
                ChatItemActions.handleItemClick(IMChatFragment.this, message);
            }

            @Override
            public void onUserLongClick(View view, String username, String url) {
                // The username is parsed as a number; a non-numeric value throws
                // NumberFormatException here. The avatar click below parses the uid the same way.
                ChatItemActions.designateUser(IMChatFragment.this, view, Long.valueOf(username).longValue(), url);
            }

            @Override
            public void onUserClick(View view, String uid, String name) {
                ChatItemActions.handleAvatarClick(IMChatFragment.this, view, Long.valueOf(uid), name);
            }
        });

        // Only group conversations register a group listener; for other types the field stays
        // null.
        if (conversationType == EMConversation.EMConversationType.GroupChat) {
            groupChangeListener = new EaseConversationListener() {
                private void leaveIfCurrent(String someGroupId) {
                    // The group id string is parsed and compared by value, e.g. "123" matches
                    // conversationId 123; on a match the conversation is removed and the activity
                    // closes, for both a destroyed group and this user being removed.
                    if (conversationId == Long.valueOf(someGroupId)) {
                        ConversationRemovalListener.removeConversation(someGroupId);
                        getActivity().finish();
                    }
                }

                @Override
                public void onGroupDestroyed(String someGroupId, String groupName) {
                    leaveIfCurrent(someGroupId);
                }

                @Override
                public void onUserRemoved(String someGroupId, String groupName) {
                    leaveIfCurrent(someGroupId);
                }
            };
            EMClient.getInstance().groupManager().addGroupChangeListener(groupChangeListener);
        }
    }

    /**
     * Observers bound to getActivity() live as long as the activity, while those bound to this
     * fragment stop with it; all read the activity-scoped view models.
     */
    private void observeViewModels() {
        chatViewModel.getOtherSideUserPermission().observe(getActivity(), new Observer<IMOtherSideUserPermissionEntity>() {
            @Override
            public void onChanged(@Nullable IMOtherSideUserPermissionEntity permission) {
                permissionEntity = permission;
            }
        });


        // The value is a pair: second carries the load status and data, first is passed along with
        // the data to the presenter. A null pair or null second only hides the progress indicator.
        chatViewModel.getFaceChatPermission().observe(this, voice -> {
            if (voice == null || voice.second == null) {
                ((LoginGuardActivity) getActivity()).hideProgress();
                return;
            }
            switch (voice.second.status) {
                // LOADING leaves the progress indicator showing; every other status hides it.
                case LOADING: {}break;
                case SUCCESS: {
                    ((LoginGuardActivity) getActivity()).hideProgress();
                    IMFaceChatPermission data = voice.second.data;
                    // A successful result with null data hides progress but does nothing else.
                    if (data != null)
                        presenter.handlePermissionResult(voice.first, data);
                }break;
                default:
                    ((LoginGuardActivity) getActivity()).hideProgress();
            };
        });

        chatViewModel.getQunInfo().observe(this, new Observer<Resource<QunItemInfo>>() {
            @Override
            public void onChanged(@Nullable Resource<QunItemInfo> itemInfo) {
                ((LoginGuardActivity) getActivity()).hideProgress();
                // The generic error text is resolved before the null check, so it is fetched even
                // when the value is null.
                String genericError = getString(ImResources.StringResources.im_msgs_error_inner);
                if (null == itemInfo) return;
                if (itemInfo.status == Status.SUCCESS) {
                    QunItemInfo qun = itemInfo.data;
                    // On success the group info and server message go to ChatItemActions to pick
                    // the join flow; any other status shows the server message, or the generic
                    // error when that message is empty.
                    ChatItemActions.handleGroupJoinAuthority(getContext(), qunViewModel, qun, itemInfo.message);
                } else {
                    String message = !TextUtils.isEmpty(itemInfo.message) ? itemInfo.message : genericError;
                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                }
            }
        });

        chatViewModel.getReportResult().observe(getActivity(), new Observer<Resource<ReportChatUserParams>>() {
            @Override
            public void onChanged(@Nullable Resource<ReportChatUserParams> result) {
                // Null and LOADING values are ignored; otherwise a toast appears only when the
                // message is non-empty, whatever the final status.
                if (result == null || result.status == Status.LOADING) return;
                if (!TextUtils.isEmpty(result.message))
                    Toast.makeText(getContext(), result.message, Toast.LENGTH_SHORT).show();
            }
        });

        chatViewModel.getPermissionChecked().observe(getActivity(), new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean value) {
                // Each permission-checked change re-evaluates both banners.
                refreshTips();
            }
        });

        qunViewModel.getAdmissionResult().observe(this, new Observer<MResponse<QunAdmission>>() {
            @Override
            public void onChanged(@Nullable MResponse<QunAdmission> result) {
                if (null == result) return;
                // Both a null response and a null payload end here, so no code path runs without a
                // group id.
                if (null == result.getData()) return;

                final String genericError = getString(ImResources.StringResources.im_msgs_error_inner);

                final long groupId = result.getData().qunid;

                switch (result.getCode()) {
                    // Codes 0 and 32006 take the same path: preload the group, then open it as a
                    // group chat.
                    case 0:
                    case 32006:
                        ImHelper.preloadGroup(groupId);
                        ChatActivity.start(groupId, EMConversation.EMConversationType.GroupChat);
                        break;
                    // For 32002 nothing is shown unless the server sent a message; the default
                    // branch falls back to the generic error instead.
                    case 32002:
                        if (!TextUtils.isEmpty(result.getMessage())) {
                            ToastUtil.showToast(getActivity(), result.getMessage());
                        }
                        break;
                    default:
                        String message = !TextUtils.isEmpty(result.getMessage()) ? result.getMessage() : genericError;
                        ToastUtil.showToast(getActivity(), message);
                        break;
                }
            }
        });
    }

    /**
     * Single chats load permissions for this id; group chats check for closure only when chatRoom
     * is set; other conversation types do nothing here.
     */
    private void loadInitialData() {
        switch (conversationType) {
            case Chat:
                chatViewModel.loadPermissions(conversationId);
                break;
            case GroupChat:
                if (chatRoom) observeGroupClosed();
                break;
        }
    }

    /**
     * Shows the unread banner when the loader reports more unread messages, with the count
     * formatted into the string, e.g. a count of 5 is passed as "5". Shows the mention banner when
     * a mention record exists for this conversation and its message is not in the loader.
     */
    private void refreshTips() {
        if (adapter.hasMoreUnread()) {
            unreadTipsView.setVisibility(View.VISIBLE);
            unreadCountView.setText(getString(ImResources.StringResources.im_unread_count_tips, String.valueOf(adapter.getUnreadCount())));
            conversationHelper.slideIn(unreadTipsView);
        } else {
            unreadTipsView.setVisibility(View.GONE);
        }

        IMDesignatedEntity designatedEntity = DesignateHelper.getDesignatedEntity(conversationId);
        // The stored messageId is converted to a String before the lookup; when no record exists
        // the banner is hidden.
        if (designatedEntity != null && !adapter.containsMessage(String.valueOf(designatedEntity.messageId))) {
            designateTipsLayout.setVisibility(View.VISIBLE);
            String designatedMessageText = DesignateHelper.getDesignatedMessageText(conversationId, adapter.getConversation());
            String atMeTips = getString(ImResources.StringResources.im_designateme);

            // With no mention text the generic mention string is shown; otherwise the text is
            // formatted into the mentioned-tips string.
            String messageTips = TextUtils.isEmpty(designatedMessageText)
                    ? atMeTips
                    : getString(ImResources.StringResources.im_mentioned_tips, designatedMessageText);

            designateTipsView.setText(messageTips);
            conversationHelper.slideIn(designateTipsLayout);
        } else {
            designateTipsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * These ChatHost getters return fields filled in during onActivityCreated, so they return null
     * if called before it.
     */
    @Override
    public MessageSender getMessageSink() {
        return presenter;
    }

    @Override
    public ConversationLoader getMessageAdapter() {
        return adapter;
    }

    @Override
    public ChatPermissionViewModel getPermissionViewModel() {
        return chatViewModel;
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public ChatInputMenuPresenter getInputMenuPresenter() {
        return chatInputController;
    }

    @Override
    public IIputMenuHolder getInputMenu() {
        return inputMenu;
    }

    @Override
    public IMMessageRecyclerView getMessageRecyclerView() {
        return messageView;
    }

    @Override
    public boolean isChatRoom() {
        return chatRoom;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments() must be non-null and carry both keys; a missing long or int key reads as
        // 0.
        conversationId = getArguments().getLong("conversationId");
        chatType = getArguments().getInt("chatType");
        // For example chatType 0 selects the first constant; a value outside the enum's range
        // throws ArrayIndexOutOfBoundsException.
        conversationType  = EMConversation.EMConversationType.values()[chatType];
        // Scoped to the activity, so the same instances are shared with the activity and any other
        // fragment that asks for them.
        chatViewModel = ViewModelProviders.of(getActivity()).get(ChatPermissionViewModel.class);
        qunViewModel = ViewModelProviders.of(getActivity()).get(QunAdmissionViewModel.class);
        initViews();
        initListeners();
        observeViewModels();
        loadInitialData();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(ImResources.LayoutResources.im_new_chat_fragment, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered here and unregistered in onDetach, so EventBus events reach this fragment for
        // as long as it is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeGroupListener();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The SDK listener is only attached between onResume and onPause, so the list is refreshed
        // on each resume.
        EMClient.getInstance().chatManager().addMessageListener(this);
        messageView.refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(this);
    }

    /**
     * Runs on the main thread. Type 0 always refreshes to the last row after 500 ms; type 1 does
     * so only for the current user's own message in this conversation; other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnMessageRefrshEvent(TypedMessage message) {
        if (null == message) return;
        switch (message.type) {
            case 0:
                messageView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        messageView.refreshSeekToLast();
                    }
                }, 500);
                break;
            case 1:
            {
                EMMessage emMessage = message.message;
                String thisId = ImHelper.getChatId(emMessage);
                String from = ImHelper.getMessageFrom(emMessage);
                // Both the chat id and the sender are compared as strings with the numeric ids
                // converted by String.valueOf.
                long userId = ContactsManager.getInstance().getCurrentUserId();
                // the chat id decides whether the message belongs to the current conversation
                if (null != emMessage && thisId.equals(String.valueOf(conversationId)) && from.equals(String.valueOf(userId))) {
                    messageView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            messageView.refreshSeekToLast();
                        }
                    }, 500);
                }
            }
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picked results such as images or cards are handed to the input presenter; its boolean
        // result triggers no further action.
        if (chatInputController.onActivityResult(requestCode, resultCode, data)) {

        }
    }

    /**
     * A null or empty batch returns at once. Each message that belongs to this conversation is
     * marked read, may vibrate the device, and triggers a new-message refresh, so a batch of three
     * matching messages refreshes three times.
     */
    @Override
    public void onMessageReceived(List<EMMessage> list) {
        if (null == list || list.isEmpty()) return;
        for (EMMessage message: list) {
            if (conversationHelper.isMessageForConversation(message, conversationId)) {
                adapter.markRead(message);
                conversationHelper.vibrateIfNeeded(getContext(), adapter.getConversation(), message);
                messageView.refreshAsRecNewMessage();
            }
        }

    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> list) {
        if (null == list || list.isEmpty()) return;
        for (EMMessage message: list) {
            // Each revoke command for this conversation refreshes the whole list once; commands
            // for other conversations are ignored.
            if (RevokeMessageHandler.isRevokeInConversation(String.valueOf(conversationId), message)) {
                messageView.refresh();
            }
        }
    }

    /**
     * Read, delivered, recalled and changed events take no action here; only received messages and
     * commands update the list.
     */
    @Override
    public void onMessageRead(List<EMMessage> list) {

    }

    @Override
    public void onMessageDelivered(List<EMMessage> list) {

    }

    @Override
    public void onMessageRecalled(List<EMMessage> list) {

    }

    @Override
    public void onMessageChanged(EMMessage emMessage, Object o) {

    }
}
