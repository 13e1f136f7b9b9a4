/*
 * Static helpers that link the chat input and UI to DesignateCache and DesignateMessageUtils. They
 * insert "@name" span objects into the input, and pick those objects out of the input's insert
 * list so their user ids can be attached to an outgoing group or chat room message. They also read
 * the cached designate for a chat to get its sender's name or to count the messages since it, and
 * clear it once read. The last helper builds a label with a colored prefix.
 */
package com.welretra.radella.im.designate;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.sytavik.welretra.db.IMDesignatedEntity;
import com.welretra.radella.im.R;
import com.welretra.radella.im.easeui.menu.IIputMenuHolder;
import com.welretra.radella.im.easeui.utils.EaseSmileUtils;
import com.welretra.radella.im.message.RecallMessageHelper;
import com.welretra.radella.im.widget.IMDesignateTextObject;
import com.welretra.radella.im.widget.IMTextInsertObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class DesignateHelper {

    public static void insertDesignateText(long userId, String userName, IIputMenuHolder holder) {
        IMDesignateTextObject spanObject = new IMDesignateTextObject();
        spanObject.setObjectText("@" + userName);
        spanObject.setUserId(userId);

        holder.insertTextObject(spanObject);
    }

    public static IMDesignatedEntity getDesignatedEntity(long userId) {
        return DesignateCache.getInstance().getDesignate(userId);
    }

    /**
     * Returns null for null or empty input, and an empty list when no element is an
     * IMDesignateTextObject; the caller checks both.
     */
    private static List<IMDesignateTextObject> filterDesignateObjects(List<IMTextInsertObject> insertObjectList) {
        if (insertObjectList == null || insertObjectList.isEmpty()) {
            return null;
        }

        List<IMDesignateTextObject> objectList = new ArrayList<>();
        for (IMTextInsertObject object : insertObjectList) {
            if (object instanceof IMDesignateTextObject) {
                objectList.add((IMDesignateTextObject) object);
            }
        }

        return objectList;
    }

    /**
     * Every early exit returns the message unchanged. Otherwise the same message comes back from
     * attachDesignateUserIds with the designate attributes set on it.
     */
    public static EMMessage attachDesignateTexts(List<IMTextInsertObject> insertObjectList, EMMessage message) {
        if (insertObjectList == null || insertObjectList.isEmpty()) {
            return message;
        }

        //只允许群聊或聊天室内设置指定发言
        if (!(message.getChatType() == EMMessage.ChatType.GroupChat || message.getChatType() == EMMessage.ChatType.ChatRoom)) {
            return message;
        }

        List<IMDesignateTextObject> objectList = filterDesignateObjects(insertObjectList);
        if (objectList == null || objectList.isEmpty()) {
            return message;
        }

        return DesignateMessageUtils.attachDesignateUserIds(message, objectList);
    }

    /**
     * Returns RecallMessageHelper.getNickname for the designated message. It returns null when
     * there is no cached entry, no conversation, or the message is not found locally.
     */
    public static String getDesignatedMessageText(long userId, EMConversation conversation) {
        IMDesignatedEntity entity = DesignateCache.getInstance().getDesignate(userId);
        if (entity == null || null == conversation) {
            return null;
        }

        // Passing false to getMessage leaves the message's read state as it was.
        EMMessage message = conversation.getMessage(String.valueOf(entity.messageId), false);
        if (message != null) {
            return RecallMessageHelper.getNickname(message);
        }

        return null;
    }

    /**
     * Fire-and-forget: the cache entry and database row are removed on an io thread, and both the
     * result and any error are ignored.
     */
    public static void markDesignateRead(long userId) {
        DesignateCache.getInstance().removeDesignate(userId)
                .observeOn(Schedulers.io()).subscribeOn(Schedulers.io())
                .subscribe(s -> {
                }
                        , e -> {
                        }
                );
    }

    /**
     * Emits one count, scanning from the end of the list. For example, with 10 messages and the
     * designated one at index 7, it emits 10 - 7 = 3, which counts that message and the two after
     * it. It emits 0 when there is no entry, the list is empty, or the id is not found.
     */
    public static Observable<Integer> countMessagesSinceDesignate(List<EMMessage> messageList, long userId) {
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) {
                IMDesignatedEntity entity = DesignateCache.getInstance().getDesignate(userId);
                int count = 0;
                if (entity != null && messageList != null && !messageList.isEmpty()) {
                    for (int i = messageList.size() - 1; i >= 0; i--) {
                        EMMessage message = messageList.get(i);
                        // Null entries are skipped but still count toward the size used in the
                        // result.
                        if (message == null) continue;
                        // The message's string id is compared with the decimal form of the stored
                        // messageId.
                        if (message.getMsgId().equals(String.valueOf(entity.messageId))) {
                            count = messageList.size() - i;
                            break;
                        }
                    }
                }

                emitter.onNext(count);
            }
        });
    }

    /**
     * Joins the prefix resource, a space, and the text with smileys converted, then colors only
     * the prefix. For example, a 5-character prefix gets a span over 0..5, and the space and text
     * stay uncolored.
     */
    public static SpannableStringBuilder buildDesignateSpannable(Context context, String originalText) {
        String prefixString = context.getString(R.string.im_designateme_prefix);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(prefixString);
        spannableString.append(" ");
        spannableString.append(EaseSmileUtils.getSmiledText(context, originalText));
        int color = context.getResources().getColor(R.color.im_color_02b154);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge of the prefix from
        // taking the color.
        spannableString.setSpan(new ForegroundColorSpan(color), 0, prefixString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
