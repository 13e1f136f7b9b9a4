/*
 * Builds UserActionBinder instances for user lists and supplies the actions they run when a row's
 * follow button or popup menu is tapped. Follows and unfollows both go through sendFollowRequest.
 * It checks login, calls ContactsManager.followUser on io then main schedulers, disposes with the
 * host activity, and then runs success or failure callbacks that refresh the affected row.
 * FollowRequestAction first accepts a pending follow request through updateMe and only falls back
 * to a plain follow otherwise. BlockAction unblocks through BlockManager and refreshes the row.
 */
package com.welretra.radella.ui.user.list;

import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.protocol.model.BaseUser;
import com.sytavik.welretra.protocol.model.FollowParam;
import com.sytavik.welretra.protocol.model.FollowResult;
import com.sytavik.welretra.protocol.model.UserIdParam;
import com.sytavik.welretra.protocol.model.UserWithFollowRequest;
import com.welretra.radella.R;
import com.welretra.radella.cache.BlockManager;
import com.welretra.radella.common.LoginGuard;
import com.welretra.radella.common.RxCompose;
import com.welretra.radella.common.SimpleObserver;
import com.welretra.radella.im.ContactsManager;
import com.welretra.radella.ui.base.BaseListFragment;

import app.network.api.ApiClient;
import app.network.api.ApiSchedulers;

public class FollowActions {

    /**
     * Leaves followAction and buttonAction null. Menu clicks are then ignored because the binder
     * checks buttonAction, but followAction must be set by the caller before any follow click
     * arrives.
     */
    public static UserActionBinder createBinder(BaseListFragment fragment, @NonNull UserListViewModel viewModel) {
        return new UserActionBinder(fragment, viewModel);
    }

    /**
     * Plain follow on the button; the popup menu offers unfollow.
     */
    public static UserActionBinder createFollowBinder(BaseListFragment fragment, @NonNull UserListViewModel viewModel) {
        UserActionBinder binder = new UserActionBinder(fragment, viewModel);
        binder.followAction = new DefaultFollowAction();
        binder.buttonAction = new UnfollowAction();
        return binder;
    }

    /**
     * A follow click on a user with a pending request accepts that request instead of sending a
     * follow.
     */
    public static UserActionBinder createRequestBinder(BaseListFragment fragment, @NonNull UserListViewModel viewModel) {
        UserActionBinder binder = new UserActionBinder(fragment, viewModel);
        binder.followAction = new FollowRequestAction();
        binder.buttonAction = new UnfollowAction();
        return binder;
    }

    /**
     * Plain follow on the button; the popup menu offers unblock.
     */
    public static UserActionBinder createBlockBinder(BaseListFragment fragment, @NonNull UserListViewModel viewModel) {
        UserActionBinder binder = new UserActionBinder(fragment, viewModel);
        binder.followAction = new DefaultFollowAction();
        binder.buttonAction = new BlockAction();
        return binder;
    }

    private static void followUser(BaseListFragment fragment, FollowParam param, int position) {
        // The same runnable is passed as both success and failure, so the row is redrawn either
        // way. On failure this replaces the "following" label that
        // FollowButtonState.onFollowClicked set when the button was tapped.
        Runnable notifyItem = new Runnable() {
            @Override
            public void run() {
                // The position is clamped when the response arrives, not when the click happened.
                int i = fragment.getRecyclerView().clampPosition(position);
                fragment.getAdapter().notifyItemChanged(i, ApiSchedulers.EMPTY);
            }
        };
        sendFollowRequest(fragment, param, notifyItem, notifyItem);
    }

    /**
     * Sends a follow or unfollow and reports back on the main thread. fragment.getActivity() must be a
     * LoginGuardActivity, or the cast throws. When succ or failure runs, loading has already been
     * hidden.
     */
    private static void sendFollowRequest(BaseListFragment fragment, FollowParam param, Runnable succ, Runnable failure) {

        // When this returns false nothing is sent and neither callback runs.
        if (!LoginGuard.runIfLoggedIn(fragment.getRecyclerView(), true, null)) {
            return;
        }
        // Captured once so that only unfollows show and hide a loading dialog; a follow relies on
        // the button label already changed on click.
        final boolean unfollow = param.isUnFollow();
        (ContactsManager.getInstance().followUser(param))
                .compose(RxCompose.<MResponse<FollowResult>>applyIoMainSchedulers())
                .as(((LoginGuardActivity) fragment.getActivity()).<MResponse<FollowResult>>autoDisposeUntilDestroy())
                .subscribe(new io.reactivex.Observer<MResponse<FollowResult>>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        if (unfollow) {
                            fragment.showLoadingDialog();
                        }
                    }

                    @Override
                    public void onNext(MResponse<FollowResult> userIdResultMResponse) {
                        fragment.hideLoadingDialog();
                        // Code 0 counts as success; any other code shows the server message as a
                        // toast and then runs failure, which may be null.
                        if (userIdResultMResponse.getCode() == 0) {
                            succ.run();
                        } else {
                            fragment.showToast(userIdResultMResponse.getMessage());
                            if (failure != null) {
                                failure.run();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Mirrors onSubscribe: the dialog was only shown for an unfollow.
                        if (unfollow) {
                            fragment.hideLoadingDialog();
                        }
                        fragment.showToast(e.getLocalizedMessage());
                        if (failure != null) {
                            failure.run();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Sends a follow for the tapped user; the second FollowParam argument is 1 here and -1 in
     * UnfollowAction.
     */
    private static class DefaultFollowAction implements UserActionBinder.FollowAction {
        @Override
        public void onFollow(BaseListFragment host, BaseUser user, int position) {
            followUser(host, new FollowParam(user.userid, 1), position);
        }
    }

    /**
     * Popup-menu action for block lists: the menu item reads "unblock" and tapping it unblocks the
     * user.
     */
    private static class BlockAction implements UserActionBinder.ButtonAction {

        @Override
        public void setButtonLabel(TextView label) {
            label.setText(R.string.unblock);
        }

        @Override
        public void onAction(BaseListFragment fragment, BaseUser user, int position) {
            // Shows loading on subscribe and hides it on either outcome. Only success refreshes
            // the row, which is notified without a payload; an error just shows a toast.
            BlockManager.getInstance().unblockUser(user.userid).subscribe(new io.reactivex.Observer<ApiSchedulers>() {
                @Override
                public void onComplete() {

                }

                @Override
                public void onError(Throwable e) {
                    fragment.hideLoadingDialog();
                    fragment.showToast(e.getLocalizedMessage());
                }

                @Override
                public void onNext(ApiSchedulers result) {
                    fragment.hideLoadingDialog();
                    fragment.getAdapter().notifyItemRangeChanged(position, 1);
                }

                @Override
                public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    fragment.showLoadingDialog();
                }
            });
        }
    }

    /**
     * Popup-menu action that unfollows the user. The row is refreshed only on success; failure is
     * null, so an error leaves just the toast.
     */
    private static class UnfollowAction implements UserActionBinder.ButtonAction {

        @Override
        public void setButtonLabel(TextView label) {
            label.setText(R.string.unfollow);
        }

        @Override
        public void onAction(BaseListFragment fragment, BaseUser user, int position) {
            FollowParam param = new FollowParam(user.userid, -1);
            Runnable updateItem = new Runnable() {
                @Override
                public void run() {
                    fragment.getAdapter().notifyItemRangeChanged(position, 1);
                }
            };
            sendFollowRequest(fragment, param, updateItem, null);
        }
    }

    /**
     * Follow action for lists of incoming requests, where a follow click on a pending request
     * means accepting it.
     */
    private static class FollowRequestAction extends DefaultFollowAction {
        @Override
        public void onFollow(final BaseListFragment fragment, final BaseUser user, final int position) {
            if (user instanceof UserWithFollowRequest) {
                final UserWithFollowRequest request = (UserWithFollowRequest) user;
                if (request.isOnRequest()) {
                    // Accepts the request for this user id. On success, setApplied plus the
                    // partial refresh lets RequestButtonState switch the label from agree_request
                    // to follow.
                    ApiClient.getService().updateMe(new UserIdParam(user.userid))
                            .compose(RxCompose.<ApiSchedulers>unwrapFileResponse()).subscribe(new SimpleObserver<ApiSchedulers>() {
                                @Override
                                public void onNext(ApiSchedulers result) {
                                    request.setApplied();
                                    fragment.getAdapter().notifyItemChanged(position, ApiSchedulers.EMPTY);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    fragment.showToast(e.getLocalizedMessage());
                                }
                            });
                    // Returning here keeps a follow from also being sent for the same click.
                    return;
                }
            }
            // Reached for users that are not UserWithFollowRequest, or whose request is not
            // pending.
            super.onFollow(fragment, user, position);
        }
    }
}
