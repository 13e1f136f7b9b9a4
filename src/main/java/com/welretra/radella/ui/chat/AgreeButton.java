/*
 * Button on a group notification row that lets the user admit a pending member. bind shows or
 * hides it from the item's pending flag and status. A click moves the item to status 2 at once,
 * calls admitGroupMember on an IO thread and maps the reply to a new status on the main thread,
 * and onNext then restyles from the item. Status 0 hides the button, 1 and 4 show the active
 * "agree" style, 2 shows pending and 3 shows agreed.
 */
package com.welretra.radella.ui.chat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import core.common.app.service.ImService;
import app.locale.ToastUtil;
import com.sytavik.welretra.model.MResponse;
import com.welretra.radella.R;
import com.welretra.radella.im.IMManager;
import com.welretra.radella.util.ViewUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class AgreeButton extends AppCompatButton
        implements View.OnClickListener,
        Observer<AgreeButton.AgreeResult> {

    private GroupNotificationFragment.GroupNotifyItem item;
    /**
     * The last status applied, so applyState skips restyling when the status is unchanged; it
     * starts at 0, which means a first applyState(0) does nothing and bind has to hide the button
     * itself.
     */
    private int currentState = 0;

    /**
     * Carries the item that was clicked, together with the reply, from the request chain to
     * onNext.
     */
    static class AgreeResult {
        GroupNotificationFragment.GroupNotifyItem state;
        MResponse<Integer> response;
    }

    public AgreeButton(Context context) {
        super(context);
        setupClickListener();
    }

    private void showDisabledStyle(@StringRes int res) {
        setText(res);
        setTextColor(0xFFA0A0A0);
        setBackground(null);
    }

    /**
     * Case 0 only hides the button; making it visible again is left to bind.
     */
    private void applyState(int status) {
        if (currentState == status) {
            return;
        }
        currentState = status;
        switch (currentState) {
            case 0:
                setVisibility(GONE);
                break;
            case 1:
                showFollowStyle(R.string.agree);
                break;
            case 2:// follow pending
                showDisabledStyle(R.string.search_user_follow_pending);
                break;
            case 3:// follow success
                showDisabledStyle(R.string.agreed);
                break;
            case 4:
                showFollowStyle(R.string.agree);
                break;
        }
    }

    private void setupClickListener() {
        setOnClickListener(this);
    }

    /**
     * Sets visibility on its own because applyState may return early; a non-pending item is hidden
     * without changing currentState.
     */
    public void bind(GroupNotificationFragment.GroupNotifyItem item) {
        this.item = item;
        if (!this.item.isPending()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(this.item.getStatus() == 0 ? GONE : VISIBLE);
        applyState(this.item.getStatus());
    }

    @Override
    public void onClick(View v) {
        if (this.item == null) {
            return;
        }
        if (!this.item.isPending()) {
            return;
        }
        // Only status 1 starts a request; status 4 looks the same but ignores clicks, and status 2
        // blocks repeat taps while a request runs.
        if (this.item.getStatus() != 1) {
            return;
        }
        this.item.setStatusOverride(2, true);
        applyState(2);

        // Keeps the clicked item, so the reply updates that item even if the button is rebound to
        // another row meanwhile.
        GroupNotificationFragment.GroupNotifyItem state =
                this.item;

        // On code 0 the reply data becomes 3, otherwise null. A thrown error turns into a reply
        // with code Integer.MIN_VALUE and the error message, so it takes the generic failure
        // branch below.
        getApi()
                .admitGroupMember(state.getInfo())
                .<MResponse<Integer>>map(response -> {
                    if (response.getCode() == 0) {
                        return MResponse.copyWith(response, Integer.valueOf(3));
                    } else {
                        return MResponse.copyWith(response, null);
                    }
                })
                .onErrorReturn(throwable -> MResponse.of(Integer.MIN_VALUE,
                        throwable.getMessage()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(response -> {
                    // Runs on the main thread because observeOn comes before it, so it can show
                    // toasts and change the item.
                    AgreeResult result = new AgreeResult();
                    result.state = state;
                    result.response = response;
                    // Code 0 sets the status from the data (3). Code 32006 shows the server
                    // message and still sets 3. Any other code, including the error code from
                    // above, shows the message and sets 0, which hides the button.
                    if (response.getCode() == 0) {
                        result.state
                                .setStatusOverride(response.getData(), false);
                    } else if (response.getCode() == 32006) {
                        ToastUtil.showToast(
                                ViewUtils.findActivity(v),
                                response.getMessage());
                        result.state
                                .setStatusOverride(3, false);
                    } else {
                        ToastUtil.showToast(
                                ViewUtils.findActivity(v),
                                response.getMessage());
                        result.state
                                .setStatusOverride(0, false);

                    }
                    return result;
                })
                .subscribe(this);
    }

    private ImService getApi() {
        return IMManager.getInstance();
    }

    private void showFollowStyle(@StringRes int res) {
        setText(res);
        setTextColor(
                ColorStateList.valueOf(
                        ContextCompat.getColor(getContext(), R.color.follow_button_text)
                )
        );
        setBackground(
                ContextCompat.getDrawable(getContext(),
                        R.drawable.follow_button_bg)
        );
    }

    public AgreeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupClickListener();
    }

    public AgreeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupClickListener();
    }

    /**
     * The Disposable is not kept, so a running request is not cancelled when the view detaches.
     */
    @Override
    public void onSubscribe(Disposable d) {

    }

    /**
     * Ignores results after detach; it restyles from the currently bound item rather than
     * result.state.
     */
    @Override
    public void onNext(AgreeResult result) {
        if (!isAttachedToWindow()) {
            return;
        }
        applyState(item.getStatus());
    }

    /**
     * Upstream failures are already turned into replies by onErrorReturn, so only failures after
     * that point arrive here.
     */
    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onComplete() {

    }
}
