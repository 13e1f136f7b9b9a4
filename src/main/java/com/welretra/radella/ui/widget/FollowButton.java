/*
 * A follow button for one user id. It shows follow, following or followed text based on
 * ContactsManager's contact list, and it hides itself for the signed-in user or an existing
 * contact. A click, once LoginGuard allows it, starts a follow request on the io scheduler, and
 * the button observes the result on the main thread. The requesting flag blocks repeat requests
 * and switches the label while a request is in flight.
 */
package com.welretra.radella.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import app.locale.ToastUtil;
import com.sytavik.welretra.lib.ui.BaseActivity;
import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.protocol.model.FollowParam;
import com.sytavik.welretra.protocol.model.FollowResult;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.common.LoginGuard;
import com.welretra.radella.im.ContactsManager;
import com.welretra.radella.util.ViewUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class FollowButton extends AppCompatButton implements View.OnClickListener,
        Observer<MResponse<FollowResult>> {
    private long userId;
    private boolean isSelf;
    /**
     * True while a follow request is in flight. It is cleared on any result and by setUserId.
     */
    private boolean requesting = false;

    public FollowButton(Context context) {
        super(context);
        bindClick();
    }

    /**
     * The in-flight label wins over the followed and follow labels. Contacts and the current user
     * get INVISIBLE, which keeps the button's space in the layout.
     */
    private void updateState(boolean isMyContact) {
        setSelected(isMyContact);
        setText(requesting ? R.string.cell_following : (isMyContact ? R.string.cell_has_followed : R.string.cell_follow));
        setVisibility(isMyContact || isSelf ? INVISIBLE : VISIBLE);
    }

    private void showError(String text) {
        LoginGuardActivity activity = getHostActivity();
        if (activity != null) {
            ToastUtil.showToast(activity, text);
        }
    }

    private void bindClick() {
        setOnClickListener(this);
    }

    /**
     * Returns null when the view is not inside a LoginGuardActivity. Callers then have no host to
     * toast on or bind the request to.
     */
    private LoginGuardActivity getHostActivity() {
        Activity ac = ViewUtils.getActivity(this);
        if (ac == null || !(ac instanceof LoginGuardActivity)) return null;
        return (LoginGuardActivity)ac;
    }

    private void refreshState() {
        ContactsManager manager = ContactsManager.getInstance();
        updateState(manager.isMyContact(this.userId));
    }

    public long getUserId() {
        return userId;
    }

    @Override
    public void onClick(View view) {
        // check if the user has logged in
        if (!LoginGuard.runIfLoggedIn(this, true, null))
            return;

        // Only the view with the follow_button id sends a request.
        if (view.getId() != R.id.follow_button) {
            return;
        }

        ContactsManager manager = ContactsManager.getInstance();
        boolean followed = manager.isMyContact(userId);
        updateState(followed);

        // Setting requesting before refreshState shows the in-flight label at once and makes
        // further clicks do nothing until a result arrives.
        if (!followed && !requesting) {
            requesting = true;
            refreshState();
            BaseActivity ba = getHostActivity();
            if (ba == null) {
                manager.followUser(FollowParam.follow(userId))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this);
            } else {
                // With a host activity, the subscription is bound to it through
                // autoDisposeUntilDestroy; without one, it runs unbound.
                manager.followUser(FollowParam.follow(userId))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(ba.<MResponse<FollowResult>>autoDisposeUntilDestroy())
                        .subscribe(this);
            }
        }
    }


    @Override
    public void onSubscribe(Disposable d) {
        // do nothing here
    }

    @Override
    public void onNext(MResponse<FollowResult> result) {
        requesting = false;
        refreshState();
        // A null response or code 0 counts as success and shows nothing; any other code toasts the
        // server message. The label comes from refreshState either way, so "followed" appears only
        // once ContactsManager lists the user.
        if (result == null || result.getCode() == 0) {
            return;
        }
        showError(result.getMessage());
    }

    @Override
    public void onError(Throwable throwable) {
        requesting = false;
        refreshState();
        showError(throwable.getLocalizedMessage());
    }

    @Override
    public void onComplete() {
        // do nothing here
    }

    /**
     * Call whenever the button is bound to a user. It resets requesting so a reused button does
     * not stay in the in-flight state, and it compares the id with the signed-in user's id to set
     * isSelf.
     */
    public void setUserId(long userId) {
        this.userId = userId;
        requesting = false;
        this.isSelf = UserSessionManager.getInstance(getContext()).getUserId() == this.userId;
        refreshState();
    }

    public FollowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindClick();
    }

    public FollowButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bindClick();
    }
}
