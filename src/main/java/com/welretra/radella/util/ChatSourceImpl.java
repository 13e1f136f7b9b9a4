/*
 * Adapts the chat layer's ChatDataSource calls to the app's share picker and block list.
 * Contact-card and card-share requests build a share item through ShareDialogs and wrap it in a
 * ChatReceiverPicker. That picker is either registered with a LoginGuardActivity or started from a
 * Fragment, and an int code goes back to the caller. Block queries and changes all go to the
 * BlockManager singleton, so every instance of this class reads and writes the same block state.
 */
package com.welretra.radella.util;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;

import app.network.api.ApiSchedulers;
import core.common.app.model.im.ShareCard;

import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.welretra.radella.cache.BlockManager;
import com.welretra.radella.im.ChatDataSource;
import com.welretra.radella.share2.ChatReceiverPicker;
import com.welretra.radella.share2.ShareDialogs;

import io.reactivex.Observable;

public class ChatSourceImpl implements ChatDataSource {
    @Override
    public int pickContactCard(LoginGuardActivity loginGuardActivity, long conversationId, int chatType) {
        // Values other than 1 and 2 fall back to 0
        int type;
        // Maps the incoming chat type onto the type argument createContactShareItem takes. For
        // example, chatType 2 passes 2, while 7 or -1 passes 0.
        switch (chatType) {
            case 0:
            default:
                type = 0;
                break;
            case 1:
                type = 1;
                break;
            case 2:
                type = 2;
                break;
        }
        // Returns the picker's request code.
        ChatReceiverPicker picker = ChatReceiverPicker.create(ShareDialogs.createContactShareItem(conversationId, type));
        // The picker is handed to the activity here; the caller gets back only its code, never the
        // picker itself.
        loginGuardActivity.registerActivityResultHandler(picker);
        return picker.getResultCode();
    }

    @Override
    public boolean isBlocked(long uid) {
        return BlockManager.getInstance().isBlocked(uid);
    }

    @Override
    public Observable<ApiSchedulers> removeBlock(long uid) {
        return BlockManager.getInstance().unblockUser(uid);
    }

    @Override
    public int pickContactCard(Fragment fragment, long conversationId, int chatType) {
        // Values other than 1 and 2 fall back to 0
        int type;
        switch (chatType) {
            case 0:
            default:
                type = 0;
                break;
            case 1:
                type = 1;
                break;
            case 2:
                type = 2;
                break;
        }
        // Unlike the activity overload, this one starts the picker directly and returns whatever
        // startFromFragment gives back.
        return ChatReceiverPicker.create(ShareDialogs.createContactShareItem(conversationId, type)).startFromFragment(fragment);
    }

    @Override
    public int shareToFriends(LoginGuardActivity loginGuardActivity, ShareCard card, Runnable callback) {
        ChatReceiverPicker picker = ChatReceiverPicker.create(ShareDialogs.createCardShareItem(card, callback));
        loginGuardActivity.registerActivityResultHandler(picker);
        return picker.getResultCode();
    }

    @Override
    public Observable<ApiSchedulers> addBlock(long uid) {
        return BlockManager.getInstance().blockUser(uid);
    }

    @Override
    public LiveData<Long> getBlockedUserLiveData() {
        return BlockManager.getInstance().getBlockedUserLiveData();
    }
}
