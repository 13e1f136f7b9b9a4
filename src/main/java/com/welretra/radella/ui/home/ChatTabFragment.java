/*
 * Hosts one child fragment in the chat tab and picks it by login state: a conversation list when
 * logged in, a random-chat chooser otherwise. onLazyLoad picks the first child. After that,
 * onVisibilityChanged either forwards visibility to the current child or picks again through
 * showTabByLoginState. currentChild, chatSwitchPending and tabVisible are shared across these
 * paths, and showChild is the only place that replaces the child.
 */
package com.welretra.radella.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.common.LoginGuard;
import com.welretra.radella.im.conversation.ConversationFragment;
import com.welretra.radella.im.randomchat.RandomChatChooseFragment;
import com.welretra.radella.im.utils.FastClickUtils;

public class ChatTabFragment extends BaseEventFragment {
    private BaseEventFragment currentChild;
    /**
     * Set by shouldChooseChild when the user is logged in while the chooser is still shown. Once
     * true, every later visibility change goes through showTabByLoginState.
     */
    private boolean chatSwitchPending;
    /**
     * Last visibility passed to onVisibilityChanged; it is forwarded to a child that
     * showConversationTab or showRandomChatTab keeps in place.
     */
    private boolean tabVisible;

    public static ChatTabFragment newInstance(int pageIndex, String pageTitle) {
        ChatTabFragment contactsTabFragment = new ChatTabFragment();
        // resumeDisabled is cleared on the new instance before it is returned.
        contactsTabFragment.resumeDisabled = false;
        return contactsTabFragment;
    }

    /**
     * Returns false when the child already matches the login state. Example: logged in with the
     * chooser shown, it returns false but sets chatSwitchPending, so this call only forwards
     * visibility to the chooser and the next visibility change swaps in the conversation list.
     * Logged out with a conversation list shown, it returns true.
     */
    private boolean shouldChooseChild() {
        if (currentChild == null) return true;
        if (UserSessionManager.getInstance(getContext()).isLoggedIn()
                && currentChild instanceof ConversationFragment) {
            return false;
        }
        if (!UserSessionManager.getInstance(getContext()).isLoggedIn()
                && currentChild instanceof RandomChatChooseFragment) {
            return false;
        }
        if (UserSessionManager.getInstance(getContext()).isLoggedIn()
                && currentChild instanceof RandomChatChooseFragment) {
            chatSwitchPending = true;
            return false;
        }
        return true;
    }

    private void showConversationTab() {
        // A child of the same type is not replaced; it only receives the current tab visibility.
        if (currentChild == null || !(currentChild instanceof ConversationFragment)) {
            showChild(new ConversationFragment());
        } else {
            currentChild.onVisibilityChanged(tabVisible);
        }
    }

    private void showTabByLoginState() {
        Context context = getContext();
        // If getContext() is null, the child's getContext() is used for the login check.
        if (context == null && currentChild != null) {
            context = currentChild.getContext();
        }
        if (UserSessionManager.getInstance(context).isLoggedIn()) {
            showConversationTab();
        } else {
            showRandomChatTab();
        }
    }

    private void showRandomChatTab() {
        if (currentChild == null || !(currentChild instanceof RandomChatChooseFragment)) {
            RandomChatChooseFragment randomChatChooseFragment = RandomChatChooseFragment.newInstance(false);
            // The guard checks the login again through LoginGuard, with this fragment's view, each
            // time the chooser asks whether a match may start.
            randomChatChooseFragment.setMatchGuard(new RandomChatChooseFragment.MatchGuard() {
                @Override
                public boolean isAllowed() {
                    return LoginGuard.runIfLoggedIn(getView(), true, null);
                }
            });
            showChild(randomChatChooseFragment);
        } else {
            currentChild.onVisibilityChanged(tabVisible);
        }
    }

    @Nullable
    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The super call's return value is discarded; the inflated layout must contain
        // R.id.container, which showChild fills.
        super.createContentView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.activity_main_contacts, container, false);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        if (currentChild != null) {
            // Child visibility follows this tab's onVisible.
            currentChild.onVisible();
        }
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // The first child is chosen here, not when the view is created.
        showTabByLoginState();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // Stored before the fast-click check, so a throttled call still updates the value later
        // forwarded to a kept child.
        tabVisible = visible;
        if (FastClickUtils.isFastClick()) {
            return;
        }

        // The pending flag is tested first, so shouldChooseChild, which can set that flag, runs
        // only when no switch is pending.
        if (chatSwitchPending || shouldChooseChild()) {
            showTabByLoginState();
        } else {
            currentChild.onVisibilityChanged(visible);
        }
    }

    private void showChild(BaseEventFragment fragment) {
        // The field changes before the transaction commits, so later instanceof checks see the new
        // child type at once, even though the asynchronous commit may not have attached it yet.
        currentChild = fragment;
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }
}
