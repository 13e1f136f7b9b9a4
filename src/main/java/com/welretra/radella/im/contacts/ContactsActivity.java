/*
 * Shows the contact list with a header of entry points for group chats, random chat, nearby people
 * and a chat room. The ContactListFragment runs in choice mode 0 with a cached count footer.
 * Tapping a contact opens a one-to-one chat, and tapping an avatar opens that user's page. The
 * chat room entry opens an existing room through ChatRoomNavigator. When that fails, a
 * ConfirmDialog is shown, and a confirmed result shows progress and calls createChatRoom. The
 * observer registered in onCreate then hides the progress and either opens the new room or shows
 * the returned message.
 */
package com.welretra.radella.im.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.alibaba.android.arouter.launcher.ARouter;

import com.hyphenate.chat.EMConversation;
import com.sytavik.welretra.lib.ui.ConfirmDialog;
import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.model.Status;
import com.sytavik.welretra.protocol.model.ChatRoom;
import com.sytavik.welretra.protocol.model.WelretraContactUser;
import com.welretra.radella.im.ImResources;
import com.welretra.radella.im.chat.chatui.ChatActivity;
import com.welretra.radella.im.chatroom.ChatRoomCreateViewModel;
import com.welretra.radella.im.chatroom.ChatRoomNavigator;
import com.welretra.radella.im.randomchat.RandomChatChooseActivity;
import com.welretra.radella.im.utils.ScreenUtils;
import com.welretra.radella.im.utils.UserNavigator;

import java.util.List;

public class ContactsActivity extends LoginGuardActivity {
    private ContactListFragment listFragment;
    private ChatRoomCreateViewModel chatRoomViewModel;

    private ContactListFragment createListFragment() {
        ContactListFragment fragment = new ContactListFragment();
        fragment.setCallback(new ContactListFragment.ContactListCallback() {

            @Override
            public int getChoiceMode() {
                // Choice mode 0 is passed to the fragment; this screen ignores selection changes
                // and uses only taps.
                return 0;
            }

            @Override
            public void onSelectionChanged(List<WelretraContactUser> selections) {

            }

            @Override
            public void onContactsLoaded(List<WelretraContactUser> contacts) {
                // Unlike the choice screen, an empty list also hides the footer, so zero contacts
                // show no count.
                if (contacts == null || contacts.isEmpty()) {
                    footerView.setVisibility(View.GONE);
                } else {
                    footerView.setVisibility(View.VISIBLE);
                    footerView.setText(getString(ImResources.StringResources.contacts_count, String.valueOf(contacts.size())));
                }
            }

            @Override
            public void onContactClick(WelretraContactUser contact) {
                // A tap opens a single chat keyed by the contact's user id.
                ChatActivity.start(contact.getUserid(), EMConversation.EMConversationType.Chat);
            }

            // Cached inside the callback object so that the fragment gets the same footer view on
            // every request.
            private TextView footerView;

            @Override
            public View getFooterView() {
                // A second call returns the cached view, so the footer is never rebuilt or
                // duplicated.
                if (footerView != null) {
                    return footerView;
                }

                footerView = new TextView(ContactsActivity.this);
                footerView.setBackgroundResource(ImResources.ColorResources.im_color_f7f7f7);
                footerView.setTextColor(getResources().getColor(ImResources.ColorResources.im_black_999999));
                footerView.setWidth(ScreenUtils.getScreenWidth(ContactsActivity.this));
                footerView.setHeight(ScreenUtils.dpToPxInt(getBaseContext(), 30));
                footerView.setPadding(0, ScreenUtils.dpToPxInt(getBaseContext(), 5), 0, ScreenUtils.dpToPxInt(getBaseContext(), 5));
                footerView.setGravity(Gravity.CENTER);
                return footerView;
            }

            @Override
            public View getHeaderView() {
                // Each call builds a new header and wires all four actions to it.
                ContactsHeaderView view = new ContactsHeaderView(getBaseContext());
                view.setOnContactsHeaderActionListener(new ContactsHeaderView.HeaderActionListener() {
                    @Override
                    public void onGroupChatClick(View v) {
                        // Group list and nearby screens are reached by ARouter path strings, not
                        // by class references.
                        ARouter.getInstance().build("/chat/grouplist").navigation();
                    }

                    @Override
                    public void onRandomChatClick(View v) {
                        RandomChatChooseActivity.open(v.getContext());
                    }

                    @Override
                    public void onNearbyClick(View v) {
                        ARouter.getInstance().build("/friend/nearby").navigation();
                    }

                    @Override
                    public void onChatRoomClick(View v) {
                        openOrCreateChatRoom();
                    }
                });

                return view;
            }

            @Override
            public void onAvatarClick(View v, long welretraId) {
                UserNavigator.openUserMainWithTransition(v.getContext(), v, welretraId);
            }
        });
        return fragment;
    }

    private void observeChatRoomCreation() {
        chatRoomViewModel.getChatRoomLiveData().observe(this, new Observer<Resource<ChatRoom>>() {
            @Override
            public void onChanged(@Nullable Resource<ChatRoom> resource) {
                // Null and LOADING updates are skipped, so the progress stays visible until a
                // final state arrives.
                if (resource == null || resource.status == Status.LOADING)
                    return;

                ContactsActivity.this.hideProgress();

                if (resource.status == Status.SUCCESS) {
                    // SUCCESS opens the room only when data is present with a positive roomid. A
                    // success with roomid 0, or any error, falls through to a toast showing
                    // resource.message.
                    if (resource.data != null && resource.data.roomid > 0) {
                        ChatRoomNavigator.getInstance().openChatRoomChat(ContactsActivity.this, resource.data.roomid);
                        return;
                    }
                }
                Toast.makeText(ContactsActivity.this, resource.message, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void openOrCreateChatRoom() {
        // The create dialog is offered only when tryOpenChatRoom returns false.
        if (!ChatRoomNavigator.getInstance().tryOpenChatRoom(ContactsActivity.this)){
            showCreateChatRoomDialog(ContactsActivity.this);
        }
    }

    protected void setupToolbar() {
        Toolbar toolbar = this.findViewById(com.welretra.radella.im.ImResources.IdResources.toolbar);
        this.setSupportActionBar(toolbar);
        ScreenUtils.setStatusBarMargin(this, toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setTitle(com.welretra.radella.im.ImResources.StringResources.contacts);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onChangeKind(int kind) {
        super.onChangeKind(kind);
        if (kind == 2) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ImResources.LayoutResources.activity_contacts_list);
        // The view model must exist before observeChatRoomCreation observes it and before any dialog
        // calls createChatRoom. Observing in onCreate means the result of a create started from
        // the header is never missed.
        chatRoomViewModel = ViewModelProviders.of(this).get(ChatRoomCreateViewModel.class);
        observeChatRoomCreation();
        listFragment = createListFragment();
        // The fragment is added before the toolbar is set up, and its callbacks reach the view
        // model created above.
        getSupportFragmentManager().beginTransaction().add(ImResources.IdResources.container, listFragment).commit();
        this.setupToolbar();
    }

    /**
     * show dialog
     */
    public void showCreateChatRoomDialog(LoginGuardActivity context) {

        // The fragment manager comes from the passed activity, not from this one, and the dialog
        // and its observer are bound to that activity.
        FragmentManager fm = context.getSupportFragmentManager();
        // No dialog is shown while fm.isStateSaved() reports true.
        if (fm != null && fm.isStateSaved())
            return;

        ConfirmDialog dialog = ConfirmDialog.newInstance(context.getString(ImResources.StringResources.im_create_chatroom_tips));
        // Each dialog registers its own observer tied to context's lifecycle. Only an explicit
        // true starts creation, and the loading shown here is hidden by the observer in
        // observeChatRoomCreation.
        dialog.getResultLiveData().observe(context, result -> {
            if (result != null && result) {
                context.showProgress();
                chatRoomViewModel.createChatRoom();
            }
        });
        // The dialog is shown through showUnlessStateSaved and tagged with its simple class name.
        dialog.showUnlessStateSaved(fm, ConfirmDialog.class.getSimpleName());
    }

    /**
     * Started without a request code, since this screen returns no result.
     */
    public static void start(Context context) {
        Intent t = new Intent(context, ContactsActivity.class);
        context.startActivity(t);
    }
}
