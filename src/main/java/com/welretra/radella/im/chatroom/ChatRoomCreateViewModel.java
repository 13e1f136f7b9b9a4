/*
 * Asks the server for a chat room, records it through ChatRoomManager, seeds a local welcome
 * message into its conversation and publishes the outcome as a Resource on chatRoomLiveData. In
 * createChatRoom the doOnNext side effect runs before applyRequestTransformer converts the
 * response into a Resource, so the room is cached and written to the database before any observer
 * sees the result. The whole chain is subscribed on an io thread. Any error in the stream,
 * including one thrown while saving, reaches the error consumer and is reported as an error
 * Resource with a fixed message.
 */
package com.welretra.radella.im.chatroom;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import app.network.api.ApiSchedulers;

import com.hyphenate.chat.EMMessage;
import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.protocol.model.ChatRoom;
import com.welretra.radella.im.BaseChatViewModel;
import com.welretra.radella.im.ImHelper;
import com.welretra.radella.im.ImResources;

import io.reactivex.BackpressureStrategy;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class ChatRoomCreateViewModel extends BaseChatViewModel {
    /**
     * Created once in the constructor and never replaced, so observers can attach before
     * createChatRoom runs.
     */
    private MutableLiveData<Resource<ChatRoom>> chatRoomLiveData;

    public ChatRoomCreateViewModel(@NonNull Application application) {
        super(application);
        chatRoomLiveData = new MutableLiveData<>();
    }

    public MutableLiveData<Resource<ChatRoom>> getChatRoomLiveData() {
        return chatRoomLiveData;
    }

    public void createChatRoom() {
        addDisposable(getApiService()
                .fetchChatRoom(ApiSchedulers.EMPTY)
                .doOnNext(new Consumer<MResponse<ChatRoom>>() {
                    @Override
                    public void accept(MResponse<ChatRoom> chatRoomMResponse) throws Exception {
                        // Only a response with code 0 and non-null data is saved. Any other
                        // response skips the save and goes straight on to applyRequestTransformer.
                        if (chatRoomMResponse != null && chatRoomMResponse.getCode() == 0 && chatRoomMResponse.getData() != null) {
                            // saveRoom returns early when the room id is already cached, so a
                            // repeated response neither inserts a second row nor replaces the
                            // cached copy.
                            ChatRoomManager.getInstance().saveRoom(getContext(), chatRoomMResponse.getData());
                            // The welcome message is only seeded for a positive room id. An id of
                            // 0 or less is still saved, but gets no message.
                            if (chatRoomMResponse.getData() != null && chatRoomMResponse.getData().roomid > 0) {
                                // 本地保存成功后发送一条消息
                                Context ctx = getAppContext();
                                sendWelcomeMessage(ctx, chatRoomMResponse.getData().roomid);
                            }
                        }
                    }
                })
                .compose(applyRequestTransformer())
                .toFlowable(BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<Resource<ChatRoom>>() {
                           @Override
                           public void accept(Resource<ChatRoom> chatRoomResource) {
                               // postValue rather than setValue, because this consumer runs on an
                               // io thread and not on the main thread.
                               chatRoomLiveData.postValue(chatRoomResource);
                           }
                       }, new Consumer<Throwable>() {
                           @Override
                           public void accept(Throwable throwable) {
                               // The error carries no data and a fixed string resource as its
                               // message. The throwable's own message is not passed on.
                               chatRoomLiveData.postValue(Resource.error(getContext().getString(ImResources.StringResources.im_msgs_error_inner), null));
                           }
                       }));
    }

    /**
     * Builds the message as a received message in a group-type conversation named by the room id,
     * marks it as chat-room traffic and hands it to ImHelper.saveMessage.
     */
    private void sendWelcomeMessage(Context ctx, long roomId) {
        String tips = ctx.getString(ImResources.StringResources.im_chatroom_frist_enter_tips);
        long now = System.currentTimeMillis();
        // The timestamp is set 50 seconds (50000 ms) in the past, and the same value is reused as
        // the message id. For example, 1,000,000 becomes 950,000, giving the id "950000" and the
        // time 950,000.
        now -= 50000;
        String chatId = String.valueOf(now);
        String roomIdStr = String.valueOf(roomId);

        EMMessage msg = ImHelper.buildReceiveMessage(chatId, tips, roomIdStr, roomIdStr, now, EMMessage.ChatType.GroupChat);
        // The attribute set here is what isChatRoomMessage later checks, so without it the
        // conversation would not be recognised as a chat room by its last message.
        msg = ChatRoomManager.getInstance().markChatRoomMessage(msg);
        ImHelper.saveMessage(msg);
    }
}
