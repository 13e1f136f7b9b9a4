/*
 * Declares the IM operations the app calls beyond sign-in and sign-out, which it inherits from
 * IMController: app setup and reconnection, sharing cards and games into chats, opening chats and
 * live rooms, starting calls, group join notices, log packing and conversation upkeep. Results
 * come back in three forms: synchronous values, an RxJava Observable carrying an MResponse for
 * admitting a group member, and a Flowable stream for the conversation contacts.
 */
package core.common.app.service;

import android.app.Application;
import android.content.Context;

import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.protocol.model.GroupNotifyAttr;
import com.sytavik.welretra.protocol.model.MessageNotifyInfo;
import com.sytavik.welretra.protocol.model.PageData;
import com.sytavik.welretra.protocol.model.PageParam;
import com.sytavik.welretra.protocol.model.WebGame;

import java.util.List;

import core.common.app.model.im.BusinessCardShare;
import core.common.app.model.im.CallRequest;
import core.common.app.model.im.GroupCardShare;
import core.common.app.model.im.ShareCard;
import core.common.app.model.im.VoiceLiveCard;
import core.infra.app.api.IMController;
import io.reactivex.Flowable;
import io.reactivex.Observable;

/**
 * The IM service: connection, shared cards, chats, calls, group notices and conversations.
 */
public interface ImService extends IMController {
    void initApp(Application application);

    void reconnect();

    /**
     * Only shareCard and shareGame take the chat type as an argument; the three card methods below
     * take none, though each of their card types has its own chatTypeIndex field.
     */
    void shareCard(ShareCard share, long userId, int chatType);

    void shareGame(WebGame game, long userId, int chatType);

    void shareBusinessCard(BusinessCardShare card, long userId);

    void shareGroupCard(GroupCardShare card, long userId);

    void shareVoiceLiveCard(VoiceLiveCard card, long userId);

    boolean isConnected();

    void openSingleChat(Context context, long userId);

    void openGroupChat(Context context, long groupId);

    void deleteConversation(long userId);

    void startCall(CallRequest callRequest);

    Observable<MResponse> admitGroupMember(MessageNotifyInfo<GroupNotifyAttr> info);

    PageData<MessageNotifyInfo<GroupNotifyAttr>> getMessagePage(MessageNotifyInfo<GroupNotifyAttr> from, PageParam page);

    String compressLogs();

    void refreshConversations();

    Flowable<List> loadConversationContacts();

    void openLiveRoom(long liveRoomId);

    void openVoiceLiveRoom(long liveId);

    void clearData();
}
