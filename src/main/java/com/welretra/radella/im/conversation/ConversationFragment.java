/*
 * Conversation list screen whose mode is read from the host activity's intent: 0 or absent shows
 * all conversations, 1 group conversations, 2 private (stranger) conversations, and 3 only changes
 * the toolbar. The mode picks the ConversationLoader stream, the toolbar layout and the popup menu
 * contents. The fragment registers with EventBus and as an SDK message listener in onAttach and
 * undoes both in onDetach. Received messages are processed on a lazily created executor, and when
 * processing reports true a reload is throttled to one per one-second window. onResume, contacts
 * events and connection events reload at once through postRefresh, and item clicks route to a chat
 * room, a nested list, the discover page or ChatActivity.
 */
package com.welretra.radella.im.conversation;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.alibaba.android.arouter.launcher.ARouter;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMBase;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.adapter.EMAConversation;
import com.sytavik.welretra.lib.ui.ConfirmDialog;
import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.sytavik.welretra.lib.util.SystemBarUtil;
import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.model.RoleResult;
import com.sytavik.welretra.model.Status;
import com.sytavik.welretra.protocol.model.ChatRoom;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.im.IMManager;
import com.welretra.radella.im.ImHelper;
import com.welretra.radella.im.ImResources;
import com.welretra.radella.im.chat.chatui.ChatActivity;
import com.welretra.radella.im.chatroom.ChatRoomCreateViewModel;
import com.welretra.radella.im.chatroom.ChatRoomLauncher;
import com.welretra.radella.im.chatroom.ChatRoomNavigator;
import com.welretra.radella.im.contacts.ContactsActivity;
import com.welretra.radella.im.conversation.k.ConversationItem;
import com.welretra.radella.im.conversation.k.ConversationLoader;
import com.welretra.radella.im.evententity.ContactsEvent;
import com.welretra.radella.im.evententity.EmptyMarker;
import com.welretra.radella.im.message.MessageHandler;
import com.welretra.radella.im.utils.FastClickUtils;
import com.welretra.radella.im.utils.ThreadPoolManager;


import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConversationFragment extends BaseConversationFragment implements EMMessageListener {

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment.
     */
    private Handler refreshHandler = new Handler();
    /**
     * Read from the activity intent in readArguments; it drives createConversationSource,
     * updateToolbarForType and showMoreMenu.
     */
    private int conversationType;
    private String groupName;
    private Toolbar toolbar;
    private TextView titleView;
    private ImageView contactsButton;
    private View toolbarActionLayout;
    private View strangerSettingView;
    private ImageView menuButton;
    private ChatRoomCreateViewModel viewModel;

    /**
     * Clicks that FastClickUtils reports as too fast are dropped. ConversationItem type 1 opens a
     * chat room, type 2 opens a nested ConversationListActivity in mode 2 and type 3 opens the
     * discover page; any other item type does nothing.
     */
    private ConversationClickListener itemClickListener2 = conversation -> {
        if (FastClickUtils.isFastClick()) {
            return;
        }
        if (conversation instanceof ConversationItem) {
            ConversationItem item = (ConversationItem) conversation;
            switch (item.getType()) {
                case 1:
                    // The view model passed in here is the one whose chat room LiveData
                    // observeChatRooms watches, so the outcome of opening the room is handled
                    // there.
                    ChatRoomLauncher.openFromConversation((LoginGuardActivity) getActivity(), viewModel, item);
                    break;
                case 2:
                    ConversationListActivity.launchWithGroup(getActivity(), getString(ImResources.StringResources.chat_unfollow), 2);
                    break;
                case 3:
                    openDiscover();
                    break;

            }
        } else {
            // Both chat types parse the conversation id with Long.valueOf, so ids other than the
            // current user's own must be numeric.
            EMConversation emc = (EMConversation) conversation;
            String userId = ((EMConversation) conversation).conversationId();
            if (emc.getType() == EMConversation.EMConversationType.Chat) {
                // A chat whose id is the current user's own id opens the group notification page
                // instead of a chat.
                if (userId.equals(String.valueOf(IMManager.getInstance().getCurrentUserId())))
                    ARouter.getInstance().build("/chat/group/notification").navigation();
                else
                    ChatActivity.start(Long.valueOf(userId), EMConversation.EMConversationType.Chat);
            } else if (emc.getType() == EMConversation.EMConversationType.GroupChat)
                ChatActivity.start(Long.valueOf(userId), EMConversation.EMConversationType.GroupChat);
        }
    };
    /**
     * Created on first use by getExecutor and then shared by the refresh timer and message
     * processing.
     */
    private ExecutorService executor = null;

    public static final String EXTRA_GROUP_NAME = "CustomConversationGroupName";

    public static final String EXTRA_CONVERSATION_TYPE = "CustomConversationType";
    /**
     * Throttle flag for scheduleRefresh: false while a delayed reload is pending.
     */
    private boolean refreshAllowed = true;

    /**
     * The first call starts a one-second timer and turns the flag off, and calls inside that
     * window return at once. Because the single load runs after the window ends, messages that
     * arrive at 0 s, 0.3 s and 0.8 s are all covered by one load at about 1 s, after which the
     * flag is turned back on.
     */
    private void scheduleRefresh() {
        if (!refreshAllowed) {
            return;
        }
        refreshAllowed = false;
        Observable.timer(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.from(getExecutor(), true))
                .observeOn(AndroidSchedulers.mainThread())
                .as(autoDisposeUntilDestroy())
                .subscribe(task -> {
                    loadConversations();
                    refreshAllowed = true;
                }, error -> {

                });
    }


    /**
     * Unlike scheduleRefresh this is not throttled; every call posts its own load.
     */
    private void postRefresh() {
        refreshHandler.post(new Runnable() {
            @Override
            public void run() {
                loadConversations();
            }
        });
    }

    private void observeChatRooms() {
        LoginGuardActivity activity = (LoginGuardActivity) getActivity();
        viewModel.getChatRoomLiveData()
                .observe(this, new Observer<Resource<ChatRoom>>() {
                    @Override
                    public void onChanged(@Nullable Resource<ChatRoom> result) {
                        // Null and LOADING results are skipped so the progress indicator stays up
                        // until a final status arrives.
                        if (result == null || result.status == Status.LOADING) {
                            return;
                        }

                        activity.hideProgress();

                        // Only a success with a positive room id opens the room; an error, or a
                        // success without a usable room, shows the result's message in a toast.
                        if (result.status == Status.SUCCESS
                                && result.data != null
                                && result.data.roomid > 0) {
                            ChatRoomNavigator.getInstance()
                                    .openChatRoomChat(activity, result.data.roomid);
                            return;
                        }

                        Toast.makeText(activity, result.message, Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes both registrations made in onAttach, so no events or messages reach a detached
        // fragment.
        EventBus.getDefault().unregister(this);
        EMClient.getInstance().chatManager().removeMessageListener(this);
    }

    private void ensureConnected() {
        try {
            // A login refresh is only requested when the SDK reports it is not connected; any
            // exception is printed and swallowed so the lifecycle callback carries on.
            if (!EMClient.getInstance().isConnected()) {
                ImHelper.refreshLogin(getContext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void readArguments() {
        // Values come from the activity's intent, not the fragment's arguments; a missing type
        // gives 0 (all conversations) and a missing name gives null.
        conversationType = getActivity().getIntent().getIntExtra(EXTRA_CONVERSATION_TYPE, 0);
        groupName = getActivity().getIntent().getStringExtra(EXTRA_GROUP_NAME);
    }

    @Override
    public void onResume() {
        super.onResume();
        // toolbar is null until initView has run bindViews, so earlier calls skip the toolbar
        // update, the reconnect and the reload.
        if (toolbar == null) {
            return;
        }
        updateToolbarForType();
        ensureConnected();
        postRefresh();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        if (toolbar == null) {
            return;
        }
        refreshHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 50);
    }

    @Override
    public io.reactivex.Flowable<List<EMBase<EMAConversation>>> createConversationSource() {
        // Mode 3 and any unknown value fall through to the stream of all conversations.
        switch (conversationType) {
            case 1:
                return ConversationLoader.observeGroupConversations();
            case 2:
                return ConversationLoader.observePrivateConversations();
            default:
                return ConversationLoader.observeAllConversations();
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (toolbar == null) {
            return;
        }
        updateToolbarForType();
        ensureConnected();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContactsChange(ContactsEvent ev) {
        // Only NOTIFY_CONVERSATION_FRESH triggers a reload; other contacts events are ignored.
        if (ev.objective == ContactsEvent.EventObjective.NOTIFY_CONVERSATION_FRESH) {
            postRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIMConnectedEvent(EmptyMarker event) {
        if (toolbar == null) {
            return;
        }
        // Show normal Title or wait to connect
        updateToolbarForType();
        // In the default mode updateToolbarForType reaches setupMessageToolbar, which switches the
        // title according to the current connection state before the list reloads.
        postRefresh();
    }

    private void openDiscover() {
        ARouter.getInstance().build("/chat/discover_group").navigation();
    }

    private ExecutorService getExecutor() {
        if (executor == null) {
            executor = ThreadPoolManager.getInstance().createExecutor();
        }
        return executor;
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> list) {

    }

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

    @Override
    public void onMessageReceived(List<EMMessage> list) {
        // SDK callbacks are not assumed to be on the main thread, so the subscription is set up on
        // the UI thread, while the processing itself runs on the shared executor.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MessageHandler.processMessagesObservable(list)
                        .subscribeOn(Schedulers.from(getExecutor(), true))
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(autoDisposeUntilDestroy())
                        .subscribe(task -> {
                            // Only a true result from MessageHandler causes a reload, and that
                            // reload goes through the one-second throttle.
                            if (task) {
                                scheduleRefresh();
                            }
                        }, error -> {
                            error.printStackTrace();
                        });
            }
        });
    }

    private void updateToolbarForType() {
        // The stranger settings view is hidden first, so only mode 2 turns it back on.
        strangerSettingView.setVisibility(View.GONE);
        switch (conversationType) {
            case 1:
                setupChatRoomToolbar();
                toolbarActionLayout.setVisibility(View.GONE);
                break;
            case 2:
                strangerSettingView.setVisibility(View.VISIBLE);
                setupStrangerToolbar();
                toolbarActionLayout.setVisibility(View.VISIBLE);
                menuButton.setImageResource(ImResources.DrawableResources.im_menu);
                break;
            case 3:
                hideContactsButton();
                toolbarActionLayout.setVisibility(View.GONE);
                break;
            default:
                toolbarActionLayout.setVisibility(View.VISIBLE);
                menuButton.setImageResource(
                        ImResources.DrawableResources.im_conversation_more_menu);
                ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
                setupMessageToolbar();
                break;
        }
    }

    private void setupChatRoomToolbar() {
        contactsButton.setVisibility(View.GONE);
        ((AppCompatActivity) getActivity()).getSupportActionBar()
                .setTitle(getString(ImResources.StringResources.chat_room));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void hideContactsButton() {
        contactsButton.setVisibility(View.GONE);
    }

    private void setupMessageToolbar() {
        toolbar.setNavigationIcon(null);
        contactsButton.setVisibility(View.VISIBLE);
        contactsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactsActivity.start(getActivity());
            }
        });
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(null);
        titleView.setVisibility(View.VISIBLE);

        // Connected shows the messages title; otherwise the title shows the connecting text and
        // ImHelper.sendTipToGroup is called with the SDK's current user id.
        if (EMClient.getInstance() != null && EMClient.getInstance().isConnected()) {
            titleView.setText(ImResources.StringResources.messages);
        } else {
            titleView.setText(ImResources.StringResources.im_message_connecting);
            String userId = EMClient.getInstance().getCurrentUser();
            ImHelper.sendTipToGroup(userId);
        }
    }

    private void setupStrangerToolbar() {
        contactsButton.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(groupName);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view model has to exist before observeChatRooms subscribes to it and before any
        // click passes it to ChatRoomLauncher.
        viewModel = ViewModelProviders.of(this).get(ChatRoomCreateViewModel.class);
        observeChatRooms();
    }

    @Override
    protected View createContentView(LayoutInflater inflater,
                                     @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
        return inflater.inflate(ImResources.LayoutResources.fragment_conversation_list, container, false);
    }

    private void bindViews() {
        toolbar = getView().findViewById(ImResources.IdResources.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        SystemBarUtil.setStatusBarMargin(getActivity(), toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        titleView = getView().findViewById(ImResources.IdResources.title_custom);
        contactsButton = getView().findViewById(ImResources.IdResources.contacts_image);
        strangerSettingView = getView().findViewById(ImResources.IdResources.strange_setting);
        strangerSettingView.setOnClickListener(view -> {
            ARouter.getInstance().build("/setting/message").navigation();
        });
        menuButton = getView().findViewById(ImResources.IdResources.im_menu);
        menuButton.setOnClickListener(view -> {
            showMoreMenu();
        });
        toolbarActionLayout = getView().findViewById(ImResources.IdResources.toolbaractionlayout);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered on attach, so EventBus handlers can run before initView; onIMConnectedEvent
        // guards on toolbar, and postRefresh ends in loadConversations, which waits for
        // viewCreated.
        EventBus.getDefault().register(this);
        // Registration happens on attach and is undone in onDetach. Incoming messages can therefore
        // arrive before the views are bound.
        EMClient.getInstance().chatManager().addMessageListener(this);
    }

    @Override
    protected void initView(View rootView, @Nullable Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);
        // The order matters: conversationType has to be read before the toolbar is configured, and
        // bindViews has to run before updateToolbarForType touches the views.
        readArguments();
        bindViews();
        updateToolbarForType();
        // Installs this fragment's routing listener as the click listener that
        // BaseConversationFragment forwards item clicks to.
        setItemClickListener(itemClickListener2);
        ensureConnected();
    }

    public void showMoreMenu() {
        // Mode 2 gets the stranger menu and mode 0 the main menu; for modes 1 and 3 nothing is
        // inflated, so the popup has no items.
        PopupMenu popup = new PopupMenu(getContext(), menuButton);
        switch (conversationType) {
            case 2:
                popup.getMenuInflater().inflate(ImResources.MenuResources.im_stranger_comversation_menu_new, popup.getMenu());
                break;
            case 0:
                popup.getMenuInflater().inflate(ImResources.MenuResources.im_conversation_menu_new, popup.getMenu());
                // The fans group entry stays in the menu but is only visible when hasFansPrivilege
                // returns true.
                popup.getMenu().findItem(ImResources.IdResources.action_conversation_fansgroup).setVisible(hasFansPrivilege());
                break;
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (conversationType) {
                    case 2:
                        if (item.getItemId() == ImResources.IdResources.action_stranger_conversation_read_all) {
                            markAllAsRead();
                        } else if (item.getItemId() == ImResources.IdResources.action_stranger_conversation_delete_all) {
                            deleteAllConversations();
                        }
                        break;
                    case 0:
                        if (item.getItemId() == ImResources.IdResources.action_conversation_nearly) {
                            ARouter.getInstance().build("/friend/nearby").navigation();
                        } else if (item.getItemId() == ImResources.IdResources.action_conversation_groupchat) {
                            ARouter.getInstance().build("/chat/group/create").navigation();
                        } else if (item.getItemId() == ImResources.IdResources.action_conversation_fansgroup) {
                            showFansGroupDialog();
                        }
                        break;

                }
                // Returning true marks every item click as handled, even one that matched no
                // branch.
                return true;
            }
        });
        popup.show();
    }

    private void showFansGroupDialog() {
        FragmentManager fm = getParentFragmentManager();
        // Like the other dialogs, this one is not shown once the fragment manager has saved its
        // state.
        if (fm != null && fm.isStateSaved()) {
            return;
        }

        com.sytavik.welretra.lib.ui.ConfirmDialog dialog = com.sytavik.welretra.lib.ui.ConfirmDialog.newInstance(
                getContext().getString(ImResources.StringResources.im_create_fansgroup_tips));
        dialog.getResultLiveData()
                .observe(this, result -> {
                    if (!result) {
                        return;
                    }

                    ARouter.getInstance().build("/chat/group/create")
                            .withString("title", getString(ImResources.StringResources.im_create_fansgroup))
                            .withBoolean("isFansQun", true)
                            .navigation();
                });
        dialog.show(fm, com.sytavik.welretra.lib.ui.ConfirmDialog.class.getSimpleName());
    }

    private boolean hasFansPrivilege() {
        RoleResult role = UserSessionManager.getInstance(getContext()).getCurrentUser();
        if (role != null && role.role != null) {
            // Either condition is enough: a vip level of 1 with 0 fans qualifies, as does vip
            // level 0 with exactly 1000 fans, while vip level 0 with 999 fans does not.
            return role.role.viplevel > 0 || role.role.fanscount >= 1000;
        }
        return false;
    }
}
