package com.welretra.radella.im;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;

import core.common.app.model.im.ShareCard;
import app.network.api.ApiSchedulers;

import com.sytavik.welretra.lib.ui.LoginGuardActivity;

import io.reactivex.Observable;

/**
 * What the chat module asks of the app (the app hands it in through IMManager.setUiProvider): the
 * share pickers, blocking users, and the count that the unread badge follows. The chat code calls
 * these under the names of the default methods below.
 */
public interface ChatDataSource {
    int updateViewUnread(LoginGuardActivity loginGuardActivity, long uid, int unread);

    boolean isCached(long uid);

    Observable<ApiSchedulers> fetchUserInfoFresh(long uid);

    int updateFragmentUnread(Fragment fragment, long uid, int unread);

    int updateViewWithCallback(LoginGuardActivity loginGuardActivity, ShareCard card, Runnable callback);

    Observable<ApiSchedulers> fetchUserInfo(long uid);

    LiveData<Long> unreadCountLiveData();

    default boolean isBlocked(long uid) {
        return isCached(uid);
    }

    default Observable<ApiSchedulers> addBlock(long uid) {
        return fetchUserInfo(uid);
    }

    default Observable<ApiSchedulers> removeBlock(long uid) {
        return fetchUserInfoFresh(uid);
    }

    default Observable<ApiSchedulers> unblock(long uid) {
        return fetchUserInfoFresh(uid);
    }

    default LiveData<Long> getUnreadCount() {
        return unreadCountLiveData();
    }

    default int shareToFriends(LoginGuardActivity activity, ShareCard card, Runnable callback) {
        return updateViewWithCallback(activity, card, callback);
    }

    /** Before the block state is read again: the blocked ids are kept in memory, nothing to fetch. */
    default Observable<ApiSchedulers> checkBlock(long uid) {
        return Observable.just(ApiSchedulers.EMPTY);
    }

    /** After the server has let a user out of a live room: the IM side keeps no room state to update. */
    default Observable<ApiSchedulers> notifyUserExit(long uid) {
        return Observable.just(ApiSchedulers.EMPTY);
    }
}
