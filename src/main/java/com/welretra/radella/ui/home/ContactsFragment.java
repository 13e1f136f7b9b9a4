/*
 * Inflates main_contacts and places a ContactListFragment into its container view through the
 * child fragment manager, wiring the list to an anonymous callback. The callback passes choice
 * mode 0 and no header, lazily builds a centred TextView as the footer, and ignores selection and
 * load notifications. Data loading goes through onLazyLoad, which asks the ContactsManager
 * singleton to refresh, and refresh reuses that same path.
 */
package com.welretra.radella.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.hyphenate.chat.EMConversation;
import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.sytavik.welretra.protocol.model.WelretraContactUser;
import com.welretra.radella.R;
import com.welretra.radella.im.ContactsManager;
import com.welretra.radella.im.chat.chatui.ChatActivity;
import com.welretra.radella.im.contacts.ContactListFragment;
import com.welretra.radella.im.utils.UserNavigator;

import java.util.List;

/**
 * Contacts tab: the user's contacts (the friends and follows of ContactsManager) in a
 * ContactListFragment under main_contacts' button. A tap on a contact opens the chat, a tap on
 * its portrait the profile; onLazyLoad refreshes the contacts, and their event reloads the list.
 */
public class ContactsFragment extends BaseEventFragment {
    private Button contactsButton;

    public static ContactsFragment newInstance(String userId) {
        ContactsFragment fragment = new ContactsFragment();
        Bundle args = new Bundle();
        args.putString("userId", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        contactsButton = view.findViewById(R.id.btn);
        ContactListFragment list = new ContactListFragment();
        list.setCallback(new ContactListFragment.ContactListCallback() {
            // Created on the first getFooterView call and returned on every later call, so the
            // list always receives the same footer instance.
            private TextView footerView;

            @Override
            public int getChoiceMode() {
                return 0;
            }

            @Override
            public View getHeaderView() {
                return null;
            }

            @Override
            public View getFooterView() {
                if (footerView == null) {
                    footerView = new TextView(getContext());
                    footerView.setGravity(Gravity.CENTER);
                }
                return footerView;
            }

            @Override
            public void onSelectionChanged(List<WelretraContactUser> selectedContacts) {
            }

            @Override
            public void onContactClick(WelretraContactUser contact) {
                // Opens the chat screen keyed by the contact's user id, as a Chat conversation
                // type of the Hyphenate SDK.
                ChatActivity.start(contact.getUserid(), EMConversation.EMConversationType.Chat);
            }

            @Override
            public void onAvatarClick(View view, long userId) {
                // Hands the tapped view, together with the user id, to UserNavigator so the
                // profile opens from that view.
                UserNavigator.openUserMainWithTransition(view.getContext(), view, userId);
            }

            @Override
            public void onContactsLoaded(List<WelretraContactUser> friendList) {
            }
        });
        // replace rather than add, so if initView runs again on a recreated view, the list in
        // R.id.container is swapped out instead of a second one being stacked on it.
        getChildFragmentManager().beginTransaction().replace(R.id.container, list).commit();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base class's return value is discarded; the layout is inflated with attachToRoot
        // false because the fragment framework attaches the returned view itself.
        super.createContentView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.main_contacts, container, false);
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        ContactsManager.getInstance().refreshContacts();
    }

    /** Loads the tab again (its pager calls this when the tab is selected). */
    public void refresh(Context context) {
        // Runs the whole lazy-load path, including the base class's onLazyLoad, not just the
        // ContactsManager call.
        onLazyLoad();
    }

}
