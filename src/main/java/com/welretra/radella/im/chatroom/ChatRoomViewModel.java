package com.welretra.radella.im.chatroom;

import android.app.Application;

import androidx.annotation.g0;
import androidx.lifecycle.b0;

import app.network.api.ApiSchedulers;

import com.hyphenate.chat.EMClient;
import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.protocol.model.ExitChatRoomParams;
import com.welretra.radella.im.BaseChatViewModel;
import com.welretra.radella.im.ImResources;

import io.reactivex.BackpressureStrategy;
import io.reactivex.c0;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.z;

public class ChatRoomViewModel extends BaseChatViewModel {
    private b0<Resource<ApiSchedulers>> exitResult = new b0<>();

    private b0<Boolean> muteState = new b0<>();

    public ChatRoomViewModel(@g0 Application application) {
        super(application);
    }

    public b0<Resource<ApiSchedulers>> getExitResult() {
        return exitResult;
    }

    public b0<Boolean> getMuteState() {
        return muteState;
    }

    /**
     * 退出群聊
     */
    public void exitChatRoom(long roomId) {
        ExitChatRoomParams params = new ExitChatRoomParams();
        params.roomid = roomId;
        // The server call and the local cleanup run together; cleanup happens only when the
        // response is non-null with code 0, and any other code still reaches exitResult unchanged.
        subscribe(getApiService().exitChatRoom(params)
                .f(response -> {
                    if (response != null
                            && response.getCode() == 0) {
                        //delete local chatroom
                        ChatRoomManager.getInstance().deleteRoom(getContext(), roomId);
                        //删除会话
                        EMClient.getInstance().chatManager().deleteConversation(String.valueOf(roomId), true);
                        // The room id, as a string, doubles as the conversation id. The key is
                        // also removed from the map getAllConversations returns, on top of
                        // deleteConversation.
                        EMClient.getInstance().chatManager().getAllConversations().remove(String.valueOf(roomId));
                    }
                })
                .a(applyRequestTransformer())
                .a(BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .b(result -> exitResult.a(result), throwable -> {
                    // Every failure becomes the same generic error Resource with null data, so the
                    // throwable's own message never reaches observers.
                    exitResult.a(Resource.error(getContext().getString(ImResources.StringResources.im_msgs_error_inner), null));
                }));
    }

    public void setMuted(long roomId, boolean mute) {
        subscribe(z.a((c0<Void>) emitter -> {
            //change IM NoDisturb
            ChatRoomManager.getInstance().setNoDisturb(getContext(), roomId, mute);
            // Runs only after setNoDisturb returns. If it throws, muteState keeps its old value
            // and the error ends in the empty handler below.
            muteState.a(mute);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .b(v -> {
                }, throwable -> {
                }));
    }
}
