/*
 * Process-wide singleton holding the current user's chat rooms in a Hashtable keyed by room id,
 * mirrored as JSON rows in a per-user database table. The cache is filled from two sources. One is
 * the database, through syncRoomsAsync, which shouldNotify triggers whenever the session user id
 * changes. The other is the server check in fetchRoomCheck, which deletes IM conversations for
 * rooms the server stopped returning, copies each kept room's local no-disturb flag onto the
 * fetched copy, then replaces both cache and table. Outgoing or seeded messages are tagged with a
 * boolean attribute so chat-room traffic can be told apart from ordinary groups. Some methods lock
 * the instance, while others rely only on Hashtable's per-call locking.
 */
package com.welretra.radella.im.chatroom;

import android.content.Context;
import android.text.TextUtils;

import core.infra.app.AppComponent;
import app.network.api.ApiSchedulers;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.sytavik.welretra.db.ChatRoomDao;
import com.sytavik.welretra.db.ChatRoomEntity;
import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.protocol.model.ChatRoom;
import com.sytavik.welretra.protocol.model.ChatRoomCheckResult;
import com.welretra.radella.im.ContactsManager;
import com.welretra.radella.im.IMManager;
import com.welretra.radella.im.ImHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

public class ChatRoomManager {

    /**
     * Written by markChatRoomMessage and read by isChatRoomMessage. Changing it stops messages
     * already stored with the old key from being recognised.
     */
    private String messageTypeKey = "chat_room_message_type";

    private static ChatRoomManager instance = null;

    // room id -> room info
    private Hashtable<Long, ChatRoom> roomCache = new Hashtable<>();

    /**
     * Despite the name, this holds the session user id for which the cache was last reloaded. It
     * is 0 until the first shouldNotify call.
     */
    private long lastSyncTime = 0;

    private ChatRoomManager() {
    }

    public static ChatRoomManager getInstance() {
        if (instance == null) {
            instance = new ChatRoomManager();
        }

        return instance;
    }

    public Collection<ChatRoom> getRooms() {
        if(roomCache == null || roomCache.isEmpty()) {
            return new ArrayList<>();
        }

        // Returns the values of a shallow clone, so later changes to the table do not show through
        // the returned collection, though the ChatRoom objects are shared.
        return ((Hashtable<Long, ChatRoom>) roomCache.clone()).values();
    }

    /**
     * Returns the live table itself. ChatRoomNavigator reads it directly without locking.
     */
    protected Hashtable<Long, ChatRoom> getRoomCache() {
        return roomCache;
    }

    /**
     * True only when every cached room answers false from shouldNotify, meaning each has
     * msgdisturb set. An empty cache gives false. Each shouldNotify call may also start a reload.
     */
    public synchronized boolean isAllMuted() {
        if(roomCache == null || roomCache.isEmpty()) {
            return false;
        }

        boolean flag = true;
        for (ChatRoom room: roomCache.values()) {
            if(!shouldNotify(room.roomid)) {
                flag = false;
                break;
            }
        }

        return flag;
    }

    public int getRoomCount() {
        if(roomCache == null || roomCache.isEmpty()) {
            return 0;
        }

        return roomCache.size();
    }

    /**
     * Answers !msgdisturb for a cached room and false for an unknown id. The reload it may start
     * is asynchronous, so the call that detects a new user still answers from the old cache. For
     * example, a session id of 42 after 7 starts a reload, stores 42 and answers from the current
     * table.
     */
    public boolean shouldNotify(long roomId) {
        long userId = ContactsManager.getInstance().getCurrentUserIdFromSession();
        // reload the rooms from the database when the user has changed
        if(lastSyncTime != userId) {
            syncRoomsAsync(IMManager.getInstance().getContext());
            lastSyncTime = userId;
        }

        if(roomCache != null) {
            ChatRoom room = roomCache.get(roomId);
            if(room != null) {
                return !room.msgdisturb;
            }
        }

        return false;
    }

    /**
     * Clears the cache, then refills it from every row. Rows with empty JSON, or JSON that fails
     * to parse, are skipped and logged. Keys come from the row's roomid column, not from the
     * parsed JSON.
     */
    private synchronized void loadRoomsFromDb(Context ctx) {
        ChatRoomDao dao = ((AppComponent)ctx.getApplicationContext()).database().getUserDb().chatRoomDao();
        List<ChatRoomEntity> all = dao.fetchAll();

        if(roomCache != null) {
            roomCache.clear();
        }
        if(all != null && !all.isEmpty()) {
            if(roomCache == null) {
                roomCache = new Hashtable<>();
            }
            Gson gson = new Gson();
            ChatRoom room = null;
            for (ChatRoomEntity item: all) {
                try {
                    if(!TextUtils.isEmpty(item.chatroominfo)) {
                        Type t = new TypeToken<ChatRoom>() {}.getType();
                        room = gson.fromJson(item.chatroominfo, t);
                        roomCache.put(item.roomid, room);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The decision rests only on the last message, so an empty conversation is never treated as a
     * chat room.
     */
    public boolean isChatRoomConversation(EMConversation conv) {
        if(conv == null) {
            return false;
        }

        EMMessage msg = conv.getLastMessage();
        if(msg == null) {
            return false;
        }

        return isChatRoomMessage(msg);
    }

    public boolean isChatRoomMessage(EMMessage msg) {
        if(msg != null) {
            String chatId = ImHelper.getChatId(msg);
            // Long.valueOf throws NumberFormatException for a non-numeric chat id. An id found
            // among cached groups is never a chat room, even when the message carries the marker.
            if(ImHelper.isGroupCached(Long.valueOf(chatId).longValue())) {
                return false;
            }
            return msg.getBooleanAttribute(messageTypeKey, false);
        }
        return false;
    }

    /**
     * Returns a cold Observable, so nothing is fetched until it is subscribed. On code 0 it
     * compares and replaces under the instance lock. Any error becomes a response with code -1 and
     * null data, so subscribers never get onError from this chain. Non-zero codes leave cache and
     * database untouched.
     */
    private Observable<MResponse<ChatRoomCheckResult>> fetchRoomCheck(Context context) {
        Observable<MResponse<ChatRoomCheckResult>> o = ((AppComponent)context.getApplicationContext())
                .apiService().checkChatRoom(ApiSchedulers.EMPTY)
                .doOnNext((MResponse<ChatRoomCheckResult> checkResult) -> {
                    if (checkResult != null && checkResult.getCode() == 0) {
                        synchronized (ChatRoomManager.this) {
                            Collection<ChatRoom> fetchedRooms = null, cachedRooms = null;
                            if (checkResult.getData() != null) {
                                fetchedRooms = checkResult.getData().list;
                            }

                            // values() is a live view of the table, so deleteStaleConversations
                            // must run before replaceAllRooms clears it. In the other order the
                            // view would be empty and no stale conversation would be deleted.
                            cachedRooms = roomCache != null ? roomCache.values() : null;

                            deleteStaleConversations(fetchedRooms, cachedRooms);

                            // A successful response with null data clears the database and cache.
                            // Just before that, every cached room's conversation is deleted.
                            replaceAllRooms(context, fetchedRooms);
                        }
                    }
                })
                .onErrorReturn(new Function<Throwable, MResponse<ChatRoomCheckResult>>() {
                    @Override
                    public MResponse<ChatRoomCheckResult> apply(Throwable throwable) {
                        return MResponse.of(-1, null);
                    }
                })
                .subscribeOn(Schedulers.io());
        return o;
    }

    public EMMessage markChatRoomMessage(EMMessage message) {
        if(message != null) {
            message.setAttribute(messageTypeKey, true);
        }
        return message;
    }

    /**
     * Stores the inverse of noDisturb in msgdisturb, pushes that setting to IM push, then updates
     * the room's database row on the calling thread.
     */
    public void setNoDisturb(Context context, long roomId, boolean noDisturb) {
        ChatRoom room = getRoom(roomId);
        if(room != null) {
            room.msgdisturb = !noDisturb;
        }
        syncDisturbSetting(room);
        ChatRoomEntity roomEntity = toEntity(room);

        ChatRoomDao dao = ((AppComponent)context.getApplicationContext()).database().getUserDb().chatRoomDao();
        dao.update(roomEntity);
    }

    public Observable<MResponse<ChatRoomCheckResult>> fetchRooms(Context context) {
        return fetchRoomCheck(context);
    }

    /**
     * Null rooms are ignored. The table is created here if it is missing.
     */
    private void cacheRoom(ChatRoom room) {
        if(room == null) {
            return;
        }
        if(roomCache == null) {
            roomCache = new Hashtable<>();
        }
        roomCache.put(room.roomid, room);
    }

    /**
     * Serialises the whole room as JSON and copies its id into the key column. loadRoomsFromDb
     * reverses this.
     */
    private ChatRoomEntity toEntity(ChatRoom room) {
        Gson gson = new Gson();
        ChatRoomEntity entity = new ChatRoomEntity();
        entity.roomid = room.roomid;
        entity.chatroominfo = gson.toJson(room);

        return entity;
    }

    /**
     * An id of 0 is ignored, leaving the cache untouched.
     */
    private void removeRoomCache(long roomId) {
        if(roomId == 0) {
            return;
        }
        if(roomCache != null && !roomCache.isEmpty()) {
            roomCache.remove(roomId);
        }
    }

    public boolean containsRoom(long roomId) {
        if(roomCache == null) {
            return false;
        }

        return roomCache.containsKey(roomId);
    }

    /**
     * The result is discarded. The work happens entirely in fetchRoomCheck's doOnNext, and errors
     * are already mapped to code -1.
     */
    public void refreshRooms(Context context) {
        fetchRoomCheck(context).observeOn(Schedulers.io())
                .subscribe(new Consumer<MResponse<ChatRoomCheckResult>>() {
                    @Override
                    public void accept(MResponse<ChatRoomCheckResult> chatRoomCheckResultMResponse) throws Exception {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * Fire-and-forget reload on an io thread. It returns before the cache is refilled, and
     * completes without emitting any item.
     */
    public void syncRoomsAsync(Context context) {
        Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> emitter) throws Exception {
                loadRoomsFromDb(context);
                emitter.onComplete();
            }
        }).observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Void>() {
                    @Override
                    public void accept(Void unused) throws Exception {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    // Deletes the conversations of cached rooms that the server no longer returns.
    private void deleteStaleConversations(Collection<ChatRoom> fetchedRooms, Collection<ChatRoom> cachedRooms) {
        // With no cached rooms there is nothing stale to delete.
        if(cachedRooms == null || cachedRooms.isEmpty()) {
            return;
        }
        boolean delete = false;
        for (ChatRoom item: cachedRooms) {
            if(item == null) {
                continue;
            }
            // A cached room is kept when any fetched room has the same id. mergeDisturbSetting
            // then overwrites the fetched room's flag with the cached one and pushes it. With
            // cached {1,2} and fetched {2,3}, conversation "1" is deleted together with its stored
            // messages, room 2 takes the cached flag, and room 3 is left as fetched.
            if(fetchedRooms != null && !fetchedRooms.isEmpty()) {
                delete = true;
                for (ChatRoom room: fetchedRooms) {
                    if(mergeDisturbSetting(room, item)) {
                        delete = false;
                        break;
                    }
                }
                if(delete) {
                    EMClient.getInstance().chatManager().deleteConversation(String.valueOf(item.roomid), true);
                }
            } else {
                EMClient.getInstance().chatManager().deleteConversation(String.valueOf(item.roomid), true);
            }
        }
    }

    /**
     * Matches by room id only. On a match, target's flag wins over the value already in room.
     */
    private boolean mergeDisturbSetting(ChatRoom room, ChatRoom target) {
        if(room != null && target != null && room.roomid == target.roomid) {
            room.msgdisturb = target.msgdisturb;
            syncDisturbSetting(room);
            return true;
        }
        return false;
    }

    public void syncDisturbSetting(ChatRoom room) {
        if(room == null) {
            return;
        }
        List<String> chatRoomIds = new ArrayList<>();
        chatRoomIds.add(String.valueOf(room.roomid));

        // Sends the single room id with push enabled exactly when msgdisturb is false.
        IMManager.getInstance().updatePushForGroups(chatRoomIds, !room.msgdisturb);
    }

    public ChatRoom getRoom(long id) {
        if(roomCache == null) {
            return null;
        }

        return roomCache.get(id);
    }

    /**
     * Does nothing when the id is already cached, so a newer copy of the same room replaces
     * neither the cache nor the database row. The insert runs on the calling thread.
     */
    public void saveRoom(Context context, ChatRoom room) {
        if(roomCache.containsKey(room.roomid)) {
            return;
        }

        cacheRoom(room);

        ChatRoomEntity entity = toEntity(room);
        ChatRoomDao dao = ((AppComponent)context.getApplicationContext()).database().getUserDb().chatRoomDao();
        dao.insert(entity);
    }

    /**
     * An id of 0 leaves the cache alone, but deleteById(0) is still issued to the database.
     */
    public void deleteRoom(Context context, long id) {
        removeRoomCache(id);

        ChatRoomDao dao = ((AppComponent)context.getApplicationContext()).database().getUserDb().chatRoomDao();
        dao.deleteById(id);
    }

    /**
     * Clears the table and the cache before checking the input, so a null or empty list leaves
     * both empty.
     */
    private void replaceAllRooms(Context context, Collection<ChatRoom> rooms) {
        ChatRoomDao dao = ((AppComponent)context.getApplicationContext()).database().getUserDb().chatRoomDao();
        dao.clear();

        if(roomCache != null) {
            roomCache.clear();
        }

        if(rooms == null || rooms.isEmpty()) {
            return;
        }

        Gson gson = new Gson();
        List<ChatRoomEntity> entities = new ArrayList<>();
        ChatRoomEntity entity = null;
        for (ChatRoom room: rooms) {
            // Rooms are cached before serialising, so a room whose JSON conversion throws stays in
            // the cache but gets no database row.
            cacheRoom(room);
            try {
                entity = toEntity(room);
                entities.add(entity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A single batch insert, skipped when no room could be serialised.
        if(!entities.isEmpty()) {
            dao.insert(entities);
        }
    }

}
