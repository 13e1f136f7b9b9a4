package com.welretra.radella.im;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;

import core.common.app.model.im.ShareCard;
import app.network.api.ApiSchedulers;

import com.sytavik.welretra.lib.ui.LoginGuardActivity;

import io.reactivex.Observable;

/**
 * What the chat module asks of the app (the app hands it in through IMManager.setUiProvider): the
 * share pickers, blocking users, and the feed of users whose block state changed.
 */
public interface ChatDataSource {
    int pickContactCard(LoginGuardActivity loginGuardActivity, long conversationId, int chatType);

    boolean isBlocked(long uid);

    Observable<ApiSchedulers> removeBlock(long uid);

    int pickContactCard(Fragment fragment, long conversationId, int chatType);

    int shareToFriends(LoginGuardActivity loginGuardActivity, ShareCard card, Runnable callback);

    Observable<ApiSchedulers> addBlock(long uid);

    LiveData<Long> getBlockedUserLiveData();

    /** After the server has let a user out of a live room: the IM side keeps no room state to update. */
    default Observable<ApiSchedulers> notifyUserExit(long uid) {
        return Observable.just(ApiSchedulers.EMPTY);
    }
}
