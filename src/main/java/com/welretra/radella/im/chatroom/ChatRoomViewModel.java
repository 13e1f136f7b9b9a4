/*
 * Backs a chat room screen with two background actions whose outcomes reach the UI only through
 * LiveData. exitChatRoom asks the server to leave the room and, when the reply code is 0, removes
 * the local room record and the IM conversation before publishing the request result to
 * exitResult. setMuted changes the room's no-disturb setting on an IO thread and then publishes
 * the new flag to muteState. Both chains are handed to the inherited subscribe method, and values
 * arrive with postValue because neither chain runs on the main thread.
 */
package com.welretra.radella.im.chatroom;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import app.network.api.ApiSchedulers;

import com.hyphenate.chat.EMClient;
import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.protocol.model.ExitChatRoomParams;
import com.welretra.radella.im.BaseChatViewModel;
import com.welretra.radella.im.ImResources;

import io.reactivex.BackpressureStrategy;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

public class ChatRoomViewModel extends BaseChatViewModel {
    private MutableLiveData<Resource<ApiSchedulers>> exitResult = new MutableLiveData<>();

    private MutableLiveData<Boolean> muteState = new MutableLiveData<>();

    public ChatRoomViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<Resource<ApiSchedulers>> getExitResult() {
        return exitResult;
    }

    public MutableLiveData<Boolean> getMuteState() {
        return muteState;
    }

    /**
     * 退出群聊
     */
    public void exitChatRoom(long roomId) {
        ExitChatRoomParams params = new ExitChatRoomParams();
        params.roomid = roomId;
        subscribe(getApiService().exitChatRoom(params)
                .doOnNext(response -> {
                    // Cleanup runs only for a non-null reply with code 0. It sits in doOnNext
                    // ahead of applyRequestTransformer, so it happens before exitResult receives
                    // the result. Any other code leaves the local room and conversation in place.
                    if (response != null
                            && response.getCode() == 0) {
                        //delete local chatroom
                        ChatRoomManager.getInstance().deleteRoom(getContext(), roomId);
                        //删除会话
                        EMClient.getInstance().chatManager().deleteConversation(String.valueOf(roomId), true);
                        // The room id string is also removed as a key from the map that
                        // getAllConversations returns, in addition to calling deleteConversation.
                        EMClient.getInstance().chatManager().getAllConversations().remove(String.valueOf(roomId));
                    }
                })
                .compose(applyRequestTransformer())
                .toFlowable(BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(result -> exitResult.postValue(result), throwable -> {
                    // Any failure, whatever its type, becomes an error Resource with the generic
                    // inner-error message and null data.
                    exitResult.postValue(Resource.error(getContext().getString(ImResources.StringResources.im_msgs_error_inner), null));
                }));
    }

    public void setMuted(long roomId, boolean mute) {
        subscribe(Observable.create((ObservableOnSubscribe<Void>) emitter -> {
            //change IM NoDisturb
            ChatRoomManager.getInstance().setNoDisturb(getContext(), roomId, mute);
            // The new flag is posted only after setNoDisturb returns and before the emitter
            // completes.
            muteState.postValue(mute);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(v -> {
                }, throwable -> {
                }));
    }
}
