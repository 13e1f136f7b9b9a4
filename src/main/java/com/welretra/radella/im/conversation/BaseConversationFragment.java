/*
 * Keeps one shared list of conversation entries (SDK EMConversation objects plus ConversationItem
 * entries), shows it in a ConversationRecyclerView and reloads it from a Flowable that a subclass
 * supplies through createConversationSource. Nothing loads until onLazyLoad has bound the list
 * view and set viewCreated; each emission then arrives on the main thread and replaces the list
 * contents under a lock on the list. A long press opens a popup menu, and its delete or leave
 * action runs only after a ConfirmDialog returns true. The bulk actions markAllAsRead and
 * deleteAllConversations lock the same list, schedule a list refresh and then recompute the unread
 * count.
 */
package com.welretra.radella.im.conversation;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupMenu;

import androidx.fragment.app.FragmentManager;

import com.hyphenate.chat.EMBase;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.adapter.EMAConversation;
import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.sytavik.welretra.lib.ui.ConfirmDialog;
import com.welretra.radella.im.ContactsManager;
import com.welretra.radella.im.ImHelper;
import com.welretra.radella.im.ImResources;
import com.welretra.radella.im.chatroom.ChatRoomNavigator;
import com.welretra.radella.im.conversation.k.ConversationItem;
import com.welretra.radella.im.conversation.recyclerholder.ConversationAdapter;
import com.welretra.radella.im.conversation.recyclerholder.ConversationRecyclerView;
import com.welretra.radella.im.utils.FastClickUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class BaseConversationFragment extends BaseEventFragment {
    /**
     * This list instance is handed to the recycler view in setupRecyclerView, and
     * updateConversations and the bulk actions change it in place rather than replacing it; the
     * synchronized blocks all lock on it.
     */
    protected List<EMBase> conversations = new ArrayList<>();
    protected ConversationRecyclerView recyclerView;
    protected InputMethodManager inputMethodManager;
    /**
     * When true, onHiddenChanged skips the reload and onSaveInstanceState writes the isConflict
     * flag.
     */
    protected boolean conflict;
    /**
     * Message what 0 runs refreshNow and 1 runs refreshDelayed, both empty hooks here that
     * subclasses can override; any other value is ignored.
     */
    protected Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    refreshNow();
                    break;
                case 1:
                    refreshDelayed();
                    break;
            }
        }
    };
    private ConversationClickListener itemClickListener;
    private boolean hidden;

    /**
     * Gate for loadConversations, because recyclerView is only bound once onLazyLoad has run.
     */
    private boolean viewCreated;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When the saved state carries the conflict flag, nothing more is done after the superclass call.
        if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false)) {
            return;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persists the conflict state so that onActivityCreated can detect it on recreation.
        if (conflict) {
            outState.putBoolean("isConflict", true);
        }
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // Requires an attached activity and a created view, since getView() supplies the list that
        // setupRecyclerView configures next.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        recyclerView = getView().findViewById(ImResources.IdResources.list);
        setupRecyclerView();
        viewCreated = true;
    }

    /**
     * Removes every listed conversation from the SDK, including its messages, then empties the
     * list. Entries that are not an EMConversation are not deleted from the SDK.
     */
    public void deleteAllConversations() {
        if (conversations == null || conversations.isEmpty()) {
            return;
        }

        synchronized (conversations) {
            // A conversation is deleted through its id, and the loop does not remove entries from
            // the list itself, so the list is only cleared afterwards.
            for (int pos = conversations.size() - 1; pos >= 0; pos--) {
                if (!(conversations.get(pos) instanceof EMConversation)) {
                    continue;
                }
                EMConversation cov = (EMConversation) conversations.get(pos);
                EMClient.getInstance().chatManager().deleteConversation(cov.conversationId(), true);
            }

            // The list is cleared outright, so entries of other types also leave the screen until
            // the next load, even though the SDK still keeps them.
            conversations.clear();
            recyclerView.scheduleRefresh();
            ImHelper.refreshUnreadCount();
        }
    }

    // 隐藏系统键盘
    protected void hideKeyboard() {
        // The keyboard is only hidden when the window's soft input mode is not already
        // SOFT_INPUT_STATE_HIDDEN and some view holds focus, because that view's window token is
        // needed for the call.
        if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getActivity().getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void loadConversations() {
        if (!viewCreated) return;
        // The base implementation returns null, so on this class loading stops here; subclasses
        // supply the real stream.
        io.reactivex.Flowable<List<EMBase<EMAConversation>>> source = createConversationSource();
        if (source == null) {
            return;
        }

        source.observeOn(AndroidSchedulers.mainThread())
                .as(autoDisposeUntilDestroy())
                .subscribe(conversationHolders -> {
                    updateConversations(conversationHolders);
                });
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
    }

    public void markAllAsRead() {
        if (conversations == null || conversations.isEmpty()) {
            return;
        }

        synchronized (conversations) {
            // Only EMConversation entries are marked here; other items are skipped.
            for (EMBase conversation : conversations) {
                if (conversation instanceof EMConversation) {
                    ((EMConversation) conversation).markAllMessagesAsRead();
                }
            }

            recyclerView.scheduleRefresh();

            ImHelper.refreshUnreadCount();
        }
    }

    protected void setupRecyclerView() {
        recyclerView.setUpData(conversations);
        recyclerView.setOnItemClickListener(new ConversationAdapter.ConversationItemListener() {
            @Override
            public void onItemClick(View v, EMBase conversation) {
                if (itemClickListener != null) {
                    itemClickListener.onConversationClick(conversation);
                }
            }

            @Override
            public void onItemLongClick(View v, EMBase conversation) {
                // ConversationItem of type 3 gets no menu, type 1 or a flagged item gets the chat
                // room menu, and other unflagged item types get nothing; any other entry is cast
                // to EMConversation and gets the delete menu.
                if (conversation instanceof ConversationItem) {
                    ConversationItem item = (ConversationItem) conversation;
                    if (item.getType() == 3) {
                        return;
                    }

                    if (item.getType() == 1 || item.isFlagged()) {
                        showChatRoomMenu(v.findViewById(ImResources.IdResources.name), item,
                                ImResources.MenuResources.im_conversation_item_chatroom_menu);
                    }
                } else {
                    showConversationMenu(v.findViewById(ImResources.IdResources.name), (EMConversation) conversation);
                }
            }
        });
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event unconsumed, so the list still scrolls and
                // handles clicks after the keyboard is dismissed.
                hideKeyboard();
                return false;
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        // Becoming visible triggers a fresh load unless the conflict flag is set.
        if (!hidden && !conflict) {
            loadConversations();
        }
    }

    protected void refreshDelayed() {

    }

    protected void refreshNow() {

    }

    private void showChatRoomMenu(View view, ConversationItem item, int menuRes) {
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        popup.getMenuInflater().inflate(menuRes, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Only type 1 items act on delete: a flagged item of another type shows the menu,
                // but choosing delete does nothing. If the tips text is empty,
                // confirmLeaveChatRoom returns without a dialog.
                if (menuItem.getItemId() == ImResources.IdResources.delete && item.getType() == 1) {
                    String tips = ChatRoomNavigator.getInstance().getDeleteTips(view.getContext());
                    confirmLeaveChatRoom(view.getContext(), item, tips);
                }
                return false;
            }
        });
        popup.show();
    }

    private void showConversationMenu(View view, EMConversation conversation) {
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        popup.getMenuInflater().inflate(ImResources.MenuResources.im_conversation_item_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                int id = item.getItemId();
                if (id == ImResources.IdResources.delete) {
                    confirmDeleteConversation(view.getContext(), conversation);
                }
                return false;
            }
        });
        popup.show();
    }

    private void confirmDeleteConversation(Context context, EMConversation conversation) {
        FragmentManager fm = getParentFragmentManager();
        // && binds tighter than ||, so this returns when the fragment manager has already saved
        // its state (where showing a dialog would fail) or when there is no conversation.
        if (fm != null && fm.isStateSaved() || conversation == null) {
            return;
        }

        ConfirmDialog dialog = ConfirmDialog.newInstance(
                getString(ImResources.StringResources.im_conversation_item_menu_delete_tips));
        // The dialog result is observed with this fragment as lifecycle owner; false means the
        // user declined and nothing is deleted.
        dialog.getResultLiveData()
                .observe(this, result -> {
                    if (!result) {
                        return;
                    }

                    EMClient.getInstance().chatManager().deleteConversation(conversation.conversationId(), true);
                    // Besides the SDK delete, the id is also removed from the map returned by
                    // getAllConversations, and the id is then parsed with Long.valueOf, so it must
                    // be numeric.
                    EMClient.getInstance().chatManager().getAllConversations().remove(conversation.conversationId());
                    ContactsManager.getInstance().removeRandomContactLocal(Long.valueOf(conversation.conversationId()));
                    conversations.remove(conversation);
                    // notifyDataChanged updates the list right away here, while the bulk actions
                    // go through scheduleRefresh.
                    recyclerView.notifyDataChanged();
                    ImHelper.refreshUnreadCount();
                });
        dialog.show(getParentFragmentManager(), ConfirmDialog.class.getSimpleName());
    }

    private void confirmLeaveChatRoom(Context context, ConversationItem item, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        FragmentManager fm = getParentFragmentManager();
        if (fm != null && fm.isStateSaved()) {
            return;
        }

        ConfirmDialog dialog = ConfirmDialog.newInstance(msg);
        dialog.getResultLiveData()
                .observe(this, result -> {
                    if (!result) {
                        return;
                    }

                    if (item.getType() == 1) {
                        leaveChatRoom(context, item);
                    }
                });
        dialog.show(getParentFragmentManager(), ConfirmDialog.class.getSimpleName());
    }

    private void leaveChatRoom(Context context, ConversationItem item) {
        // The item leaves the list only when the navigator reports no rooms; otherwise the list
        // stays as it was.
        if (ChatRoomNavigator.getInstance().hasNoRooms()) {
            conversations.remove(item);
            recyclerView.notifyDataChanged();
        }
    }

    private void updateConversations(List<EMBase<EMAConversation>> conversations) {
        // Incoming entries pass through FastClickUtils.filterConversations, and only its result
        // replaces the list.
        List<EMBase<EMAConversation>> confirmedConversations = FastClickUtils.filterConversations(conversations);
        synchronized (this.conversations) {
            // Clear and addAll run under the same lock that the bulk actions take, so they never
            // iterate over a half-replaced list.
            this.conversations.clear();
            this.conversations.addAll(confirmedConversations);
            recyclerView.scheduleRefresh();
        }
    }

    public void setItemClickListener(ConversationClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Returns null here, which makes loadConversations a no-op until a subclass overrides it.
     */
    public io.reactivex.Flowable<List<EMBase<EMAConversation>>> createConversationSource() {
        return null;
    }

    public interface ConversationClickListener {
        void onConversationClick(EMBase conversation);
    }
}
