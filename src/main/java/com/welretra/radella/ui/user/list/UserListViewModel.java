/*
 * Event hub between row holders and UserActionBinder. Holders set these LiveData values on clicks,
 * and the binder observes them. mode holds MODE_DEFAULT (1) or MODE_ALT (2) and starts as
 * MODE_DEFAULT; setMode accepts any int without checking it.
 */
package com.welretra.radella.ui.user.list;

import android.view.View;

import androidx.lifecycle.MutableLiveData;

import com.sytavik.welretra.protocol.model.BaseUser;
import com.sytavik.welretra.protocol.model.PostDetailParam;

import java.lang.ref.WeakReference;

public class UserListViewModel {
    /**
     * Carries the user id and the tapped view. The WeakReference keeps the stored event from
     * holding the row's view alive.
     */
    public MutableLiveData<androidx.core.util.Pair<Long, WeakReference<View>>> avatarClicks = new MutableLiveData<>();
    //follow按钮点击
    public MutableLiveData<androidx.core.util.Pair<BaseUser, Integer>> followClicks = new MutableLiveData<>();
    public MutableLiveData<PostDetailParam> postClicks = new MutableLiveData<>();
    //menu按钮点击
    public MutableLiveData<androidx.core.util.Pair<BaseUser, Integer>> menuClicks = new MutableLiveData<>();
    public static final int MODE_DEFAULT = 1, MODE_ALT = 2;
    private int mode = MODE_DEFAULT;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}
