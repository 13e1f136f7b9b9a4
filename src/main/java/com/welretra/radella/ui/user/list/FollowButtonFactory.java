/*
 * Assembles QuickViewActions for user rows from three separate parts: follow-button callbacks, a
 * post-preview filter, and a popup-menu filter. CompositeQuickViewActions delegates to whichever
 * parts are set, and the factory methods differ only in which parts and flags they choose. The
 * button states decide whether the follow button shows and what it says, using the session user
 * id, the contact list, the block list and follow-request state. With the flags the factories
 * pass, the menu stays hidden in every factory except createInverseActions(true) and
 * createHiddenActions.
 */
package com.welretra.radella.ui.user.list;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.sytavik.welretra.protocol.model.BaseUser;
import com.sytavik.welretra.protocol.model.UserWithFollowRequest;
import com.sytavik.welretra.protocol.model.UserWithQuickView;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.cache.BlockManager;
import com.welretra.radella.im.ContactsManager;

public class FollowButtonFactory {

    /**
     * Uses the caller's button callbacks. The menu is never shown, and plain users get previews.
     */
    public static UserQuickViewHolder.QuickViewActions createActions(UserQuickViewHolder.FollowButtonCallbacks callbacks) {
        CompositeQuickViewActions actions = new CompositeQuickViewActions();
        actions.buttonCallbacks = callbacks;
        actions.userFilter = new SelfOrBlockedFilter(false);
        actions.quickViewFilter = new PrivateUserFilter(true);
        return actions;
    }

    public static UserQuickViewHolder.QuickViewActions createFollowActions() {
        CompositeQuickViewActions actions = new CompositeQuickViewActions();
        actions.buttonCallbacks = new FollowButtonState(true);
        actions.userFilter = new SelfOrBlockedFilter(false);
        actions.quickViewFilter = new PrivateUserFilter(true);
        return actions;
    }

    /**
     * Button may read agree_request for request users; the menu is hidden and plain users get
     * previews.
     */
    public static UserQuickViewHolder.QuickViewActions createDefaultActions() {
        CompositeQuickViewActions actions = new CompositeQuickViewActions();
        actions.buttonCallbacks = new RequestButtonState();
        actions.userFilter = new SelfOrBlockedFilter(false);
        actions.quickViewFilter = new PrivateUserFilter(true);
        return actions;
    }

    /**
     * Like createFollowActions, except the flag decides previews for users that are not
     * UserWithFollowRequest.
     */
    public static UserQuickViewHolder.QuickViewActions createActionsWithFlag(final boolean enabled) {
        CompositeQuickViewActions actions = new CompositeQuickViewActions();
        actions.buttonCallbacks = new FollowButtonState(true);
        actions.userFilter = new SelfOrBlockedFilter(false);
        actions.quickViewFilter = new PrivateUserFilter(enabled);
        return actions;
    }

    /**
     * The flag flips button and menu together. With true, the button is hidden, the menu shows for
     * others who are not blocked, and plain users get no previews. With false, the button shows
     * and the menu is hidden.
     */
    public static UserQuickViewHolder.QuickViewActions createInverseActions(final boolean enabled) {
        CompositeQuickViewActions actions = new CompositeQuickViewActions();
        actions.buttonCallbacks = new FollowButtonState(!enabled);
        actions.userFilter = new SelfOrBlockedFilter(enabled);
        actions.quickViewFilter = new PrivateUserFilter(false);
        return actions;
    }

    /**
     * Button is always hidden and the menu always shown, including for the session user. Only
     * non-private request users get previews.
     */
    public static UserQuickViewHolder.QuickViewActions createHiddenActions() {
        CompositeQuickViewActions actions = new CompositeQuickViewActions();
        actions.buttonCallbacks = new FollowButtonState(false);
        actions.userFilter = new UserQuickViewHolder.ContextVisibilityCheck() {
            @Override
            public boolean isMenuVisible(Context context, BaseUser user) {
                return true;
            }
        };
        actions.quickViewFilter = new PrivateUserFilter(false);
        return actions;
    }

    /**
     * A missing part gives no preview and no menu. A missing buttonCallbacks leaves the button
     * exactly as it was, including on a recycled row.
     */
    private static class CompositeQuickViewActions implements UserQuickViewHolder.QuickViewActions {
        public UserQuickViewHolder.FollowButtonCallbacks buttonCallbacks;
        public UserQuickViewHolder.QuickViewVisibilityCheck quickViewFilter;
        public UserQuickViewHolder.ContextVisibilityCheck userFilter;

        @Override
        public void onBindButton(BaseUser user, Button button) {
            if (buttonCallbacks != null) {
                buttonCallbacks.onBindButton(user, button);
            }
        }

        @Override
        public void onFollowClicked(BaseUser user, Button button) {
            if (buttonCallbacks != null) {
                buttonCallbacks.onFollowClicked(user, button);
            }
        }

        @Override
        public boolean isQuickViewVisible(UserWithQuickView quickView) {
            if (quickViewFilter != null) {
                return quickViewFilter.isQuickViewVisible(quickView);
            } else {
                return false;
            }
        }

        @Override
        public boolean isMenuVisible(Context context, BaseUser user) {
            if (userFilter != null) {
                return userFilter.isMenuVisible(context, user);
            } else {
                return false;
            }
        }
    }

    /**
     * Popup-menu filter. When disabled it always returns false; when enabled it hides the menu for
     * the session user and for blocked users.
     */
    private static class SelfOrBlockedFilter implements UserQuickViewHolder.ContextVisibilityCheck {

        private boolean enabled;

        public SelfOrBlockedFilter(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public boolean isMenuVisible(Context context, BaseUser user) {
            if (!enabled) return false;

            boolean isSelf = UserSessionManager.getInstance(context).getUserId() == user.userid;
            return (!isSelf) && !BlockManager.getInstance().isBlocked(user.userid);
        }
    }

    /**
     * Post-preview filter. For UserWithFollowRequest the answer depends only on isprivate and the
     * flag is ignored. Any other input, including the null the holder passes for users without
     * previews, gets the flag.
     */
    private static class PrivateUserFilter implements UserQuickViewHolder.QuickViewVisibilityCheck {

        private boolean enabled;

        public PrivateUserFilter(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public boolean isQuickViewVisible(UserWithQuickView quickView) {
            if (quickView instanceof UserWithFollowRequest) {
                UserWithFollowRequest request = (UserWithFollowRequest) quickView;
                return !request.isprivate;
            } else {
                return enabled;
            }
        }
    }

    /**
     * Follow button with fixed text. It is hidden when disabled or when the user is the session
     * user; a null user still shows the text. Clicks do nothing.
     */
    public static class TextButtonState implements UserQuickViewHolder.FollowButtonCallbacks {

        private boolean enabled;
        private String text;

        public TextButtonState(boolean enabled, String text) {
            this.enabled = enabled;
            this.text = text;
        }

        @Override
        public void onBindButton(BaseUser user, Button button) {
            long selfId = UserSessionManager.getInstance(button.getContext()).getUserId();
            if (!enabled || (user != null && (selfId == user.userid))) {
                button.setVisibility(View.GONE);
            } else {
                button.setText(text);
                button.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFollowClicked(BaseUser user, Button button) {

        }
    }

    /**
     * Standard follow button: always hidden when disabled. Otherwise it is hidden for the session
     * user, contacts and blocked users, unless isRequestState says otherwise. user must not be
     * null, since its userid is read.
     */
    private static class FollowButtonState implements UserQuickViewHolder.FollowButtonCallbacks {

        private boolean enabled;

        public FollowButtonState(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public void onBindButton(BaseUser user, Button button) {
            if (!enabled) {
                button.setVisibility(View.GONE);
                return;
            }
            boolean isSelf = UserSessionManager.getInstance(button.getContext()).getUserId() == user.userid;
            boolean isRestricted = isSelf
                    || ContactsManager.getInstance().isMyContact(user.userid)
                    || BlockManager.getInstance().isBlocked(user.userid);

            // a user hidden above still gets the button while in request state
            if (isRestricted) {
                isRestricted = !isRequestState(user);
            }

            if (isRestricted) {
                button.setVisibility(View.GONE);
            } else {
                button.setText(getLabelRes(user));
                button.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFollowClicked(BaseUser user, Button button) {
            // Relabels at once on click. The next bind or refresh of the row sets the label again
            // from getLabelRes.
            button.setText(R.string.cell_following);
        }

        /**
         * Hook for subclasses; the base class never treats a user as in request state.
         */
        protected boolean isRequestState(BaseUser user) {
            return false;
        }

        protected int getLabelRes(BaseUser user) {
            return R.string.follow;
        }
    }

    /**
     * Button for request lists. A pending request keeps the button visible even for contacts or
     * blocked users. For example, a contact whose request is pending and not yet applied shows
     * agree_request.
     */
    private static class RequestButtonState extends FollowButtonState {

        public RequestButtonState() {
            super(true);
        }

        @Override
        protected boolean isRequestState(BaseUser user) {
            if (user instanceof UserWithFollowRequest
                    && ((UserWithFollowRequest) user).isOnRequest()){
                return true;
            } else {
                return super.isRequestState(user);
            }
        }

        @Override
        protected int getLabelRes(BaseUser user) {
            // Only isApplied is checked here, so any unapplied UserWithFollowRequest with a
            // visible button reads agree_request, pending or not.
            if (user instanceof UserWithFollowRequest
                    && !((UserWithFollowRequest) user).isApplied()) {
                return R.string.agree_request;
            } else {
                return super.getLabelRes(user);
            }
        }
    }
}
