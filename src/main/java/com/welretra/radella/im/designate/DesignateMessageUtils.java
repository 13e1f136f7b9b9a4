/*
 * Writes and reads the designate attributes in a text message's ext map. On the sending side,
 * attachDesignateUserIds stores the sub-type marker and the comma-joined user ids. On the
 * receiving side, isDesignatedToMe reads those same keys back and compares each id with the
 * session user id. saveDesignateMessage turns a received message into an IMDesignatedEntity and
 * stores it through DesignateCache.addDesignate on an io thread. Sender and receiver share the key
 * and separator constants, so changing one breaks the exchange with clients that use the other
 * value.
 */
package com.welretra.radella.im.designate;

import android.text.TextUtils;
import android.util.Log;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.sytavik.welretra.db.IMDesignatedEntity;
import com.welretra.radella.im.ContactsManager;
import com.welretra.radella.im.ImHelper;
import com.welretra.radella.im.utils.NumberUtils;
import com.welretra.radella.im.widget.IMDesignateTextObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

public class DesignateMessageUtils {
    private static final String ATTRIBUTE_SUB_TYPE = "MENA_SUB_TYPE";
    private static final String ATTRIBUTE_USER_IDS = "userIds";
    /**
     * isDesignatedToMe accepts only this exact value under ATTRIBUTE_SUB_TYPE.
     */
    private static final long SUB_TYPE_DESIGNATE = 8L;
    private static final String USER_ID_SEPARATOR = ",";

    public static EMMessage attachDesignateUserIds(EMMessage message, List<IMDesignateTextObject> textObjectList) {
        // Null or non-text messages, or a null or empty list, come back unchanged with no
        // attributes set.
        if (message == null || message.getType() != EMMessage.Type.TXT || textObjectList == null || textObjectList.isEmpty()) {
            return message;
        }

        // For ids 12, null and 34 this builds "12,34". Null entries are skipped, and first stays
        // true until an id is appended, so there is no leading comma. If every entry is null, the
        // string is empty but both attributes are still set.
        boolean first = true;
        StringBuffer userIds = new StringBuffer();
        for (IMDesignateTextObject textObject : textObjectList) {
            if (textObject == null) continue;
            if (first) {
                userIds.append(String.valueOf(textObject.getUserId()));
                first = false;
                continue;
            }

            userIds.append(USER_ID_SEPARATOR + textObject.getUserId());
        }

        message.setAttribute(ATTRIBUTE_SUB_TYPE, SUB_TYPE_DESIGNATE);
        message.setAttribute(ATTRIBUTE_USER_IDS, userIds.toString());

        return message;
    }

    public static void saveDesignateMessage(EMMessage message) {
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) {
                // Building the entity inside the Observable sends parse or cast failures to the
                // error consumer below, where they are printed.
                emitter.onNext(buildDesignatedEntity(message));
            }
        })
                .flatMap(t -> {
                    // flatMap subscribes to addDesignate's cold Observable, and that subscription
                    // performs the map update and the database insert.
                    return DesignateCache.getInstance().addDesignate((IMDesignatedEntity) t);
                })
                .observeOn(Schedulers.io()).subscribeOn(Schedulers.io())
                .subscribe(saved -> {
                        }
                        , e -> {
                            e.printStackTrace();
                        });
    }

    public static boolean isDesignatedToMe(EMMessage message) {
        // Null, non-text, non-group and non-chat-room messages, and messages
        // ImHelper.isCurrentChatMessage accepts, all return false before ext is read.
        if (message == null || ImHelper.isCurrentChatMessage(message) || message.getType() != EMMessage.Type.TXT
                || !(message.getChatType() == EMMessage.ChatType.GroupChat || message.getChatType() == EMMessage.ChatType.ChatRoom)) {
            //只处理群聊或聊天室的文字消息
            return false;
        }

        Map<String, Object> ext = message.ext();
        Object object = ext.get(ATTRIBUTE_SUB_TYPE);
        if (ext == null || object == null) return false;

        long subType = NumberUtils.toLong(object);
        if (subType > 0) {
            Log.d("DesignateMeMessage", "MENA_SUB_TYPE:" + subType);
        }

        if (subType == SUB_TYPE_DESIGNATE) {
            String userIds = (String) message.ext().get(ATTRIBUTE_USER_IDS);

            if (!TextUtils.isEmpty(userIds)) {
                Log.d("DesignateMeMessage", "USERIDS:" + userIds);
            }

            if (!TextUtils.isEmpty(userIds)) {
                // For "12,34" with current user 34, the second element matches and true is
                // returned. An entry that does not parse as a long, such as " 34" with a space,
                // throws inside the try and is skipped.
                String[] userIdArray = userIds.split(USER_ID_SEPARATOR);
                if (userIdArray == null || userIdArray.length <= 0) {
                    return false;
                }

                long currentUserId = ContactsManager.getInstance().getCurrentUserIdFromSession();
                for (String userId : userIdArray) {
                    try {
                        // Long.valueOf is unboxed here, so this compares numeric values rather
                        // than object identity.
                        if (Long.valueOf(userId) == currentUserId) {
                            return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return false;
    }

    private static IMDesignatedEntity buildDesignatedEntity(EMMessage emMessage) {
        IMDesignatedEntity entity = new IMDesignatedEntity();
        // The conversation id and the message id must both be numeric strings, or Long.valueOf
        // throws NumberFormatException.
        entity.chatId = Long.valueOf(emMessage.conversationId());
        entity.messageId = Long.valueOf(emMessage.getMsgId());
        // The cast requires a text body; a message with any other body throws ClassCastException.
        entity.message = ((EMTextMessageBody) emMessage.getBody()).getMessage();

        return entity;
    }
}
