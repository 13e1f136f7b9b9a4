/*
 * A text view that shows a user's nickname, kept current by subscribing to UserInfoCache for the
 * bound user id. bindUser sets the id, shows the fallback text at once and subscribes. Cache
 * callbacks reach the view through a receiver that holds it weakly and ignores data for any other
 * id. The subscription follows the window: attaching subscribes to the bound id and detaching
 * unsubscribes, with setObserveUid skipping a switch to the id already observed.
 */
package com.welretra.uikit;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import app.userinfo.BriefUserInfoListener;
import app.userinfo.UserInfoCache;

import com.sytavik.welretra.protocol.model.BriefUserInfo;

import java.lang.ref.WeakReference;

public class UserNicknameView extends AppCompatTextView {

    private UserNicknameInfoReceiver listener;

    public UserNicknameView(Context context) {
        super(context);
        listener = new UserNicknameInfoReceiver(this);
        observedUid = 0;
        // Starts at -1, which no clamped id can equal, so the first bindUser call, even with 0,
        // sets the text.
        this.uid = -1;
        setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
    }

    private static class UserNicknameInfoReceiver implements BriefUserInfoListener {
        WeakReference<UserNicknameView> viewRef;

        UserNicknameInfoReceiver(UserNicknameView holder) {
            // Held weakly, so this receiver does not keep the view alive.
            viewRef = new WeakReference<>(holder);
        }

        @Override
        public void receiveBriefUserInfo(BriefUserInfo briefInfo, int status) {
            UserNicknameView holder = viewRef != null ? viewRef.get() : null;
            if (holder != null && briefInfo != null) {
                // Data for another id, such as a late reply after the view was bound to someone
                // else, is ignored.
                if (briefInfo.userid == holder.uid) {
                    holder.setNickname(briefInfo.nickname);
                }
            }
        }
    }

    private void setNickname(String nick) {
        if (TextUtils.isEmpty(nick)) {
            // An empty or null nickname shows the id instead, e.g. uid 42 gives ID:42.
            setText("ID:" + uid);
        } else {
            setText(nick);
        }
    }

    // -- interface

    /**
     * 当前订阅的ID
     */
    private long observedUid = 0;

    /**
     * 当前绑定的用户id
     */
    private long uid = -1;

    public long getUid() {
        return uid;
    }

    /**
     * 更新当前可用的用户信息的绑定
     */
    private void setObserveUid(long newUid) {
        // Negative ids are clamped to 0, and 0 means no subscription, so switching from 5 to 0
        // only removes the listener for 5.
        newUid = newUid >= 0 ? newUid : 0;
        if (observedUid == newUid) {
            return;
        }
        long oldUid = observedUid;
        observedUid = newUid;
        final UserInfoCache inst = UserInfoCache.getInstance();
        if (oldUid > 0) {
            inst.removeListener(listener, oldUid);
        }
        if (newUid > 0) {
            inst.addListener(listener, newUid);
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setObserveUid(uid);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setObserveUid(0);
    }

    public void setUid(long uid) {
        bindUser(uid, null);
    }

    public void bindUser(long newUid, @Nullable String fallback) {
        newUid = newUid >= 0 ? newUid : 0;
        // Binding the same id again returns early, so the text is not reset to the fallback.
        if (uid == newUid) {
            return;
        }
        uid = newUid;
        setNickname(fallback);
        setObserveUid(newUid);
    }

    public UserNicknameView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        listener = new UserNicknameInfoReceiver(this);
        observedUid = 0;
        this.uid = -1;
        setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
    }

    public UserNicknameView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        listener = new UserNicknameInfoReceiver(this);
        observedUid = 0;
        this.uid = -1;
        setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
    }
}
