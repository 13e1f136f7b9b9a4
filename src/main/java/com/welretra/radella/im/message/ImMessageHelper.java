/*
 * Reads and writes the attributes that turn a text message into a card or another special row.
 * setExtendContent stores the kind as an int and the content as Gson JSON. Each typed getter
 * checks the kind before it parses, so it gives null for a message of another kind, one with no
 * content, or one whose JSON fails to parse. The kind and flag checks give 0 or false for a null
 * message. The tips and chat-room marks pass straight through to RecallMessageHelper and
 * ChatRoomManager.
 */
package com.welretra.radella.im.message;

import app.im.live.gift.model.RewardGiftInfo;
import app.im.message.extension.model.BusinessCardData;
import app.im.message.extension.model.GroupCardData;
import app.im.message.extension.model.LiveGiftData;
import app.im.message.extension.model.PostData;
import common.im.data.liveroom.model.LiveRoomInfo;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.sytavik.welretra.protocol.model.WebGame;
import com.welretra.radella.im.chatroom.ChatRoomManager;

/**
 * The kinds of text messages the chat shows in their own rows. A card carries its kind in the
 * MENA_SUB_TYPE attribute (ImHelper.sendCustomMessage numbers them 1 post, 2 game, 3 business card,
 * 4 group card, 5 voice live room; designations are 8) and its content as JSON in
 * MENA_SUB_CONTENT; calls, big expressions and tips carry flags of their own.
 */
public final class ImMessageHelper {
    /**
     * Every reader below looks these keys up by string, so renaming one stops messages already
     * stored under the old name from being recognized.
     */
    public static final String ATTR_SUB_TYPE = "MENA_SUB_TYPE";
    public static final String ATTR_SUB_CONTENT = "MENA_SUB_CONTENT";
    public static final int TYPE_POST = 1;
    public static final int TYPE_GAME = 2;
    public static final int TYPE_BUSINESS_CARD = 3;
    public static final int TYPE_GROUP_CARD = 4;
    public static final int TYPE_VOICE_LIVE_ROOM = 5;
    /**
     * sendLiveGift writes kind 6 itself; no method here writes kind 7, which isSysNotice only
     * tests.
     */
    public static final int TYPE_LIVE_GIFT = 6;
    public static final int TYPE_SYS_NOTICE = 7;
    /**
     * These are read as booleans that default to false, so a message without the attribute counts
     * as neither a big expression nor a call.
     */
    static final String ATTR_BIG_EXPRESSION = "em_is_big_expression";
    static final String ATTR_VOICE_CALL = "is_voice_call";
    static final String ATTR_VIDEO_CALL = "is_video_call";

    private static final Gson gson = new Gson();

    private ImMessageHelper() {
    }

    /**
     * Zero stands for no card: it comes back for a null message or one without the attribute, and
     * no TYPE_ constant uses it.
     */
    public static int getSubType(EMMessage message) {
        return message == null ? 0 : message.getIntAttribute(ATTR_SUB_TYPE, 0);
    }

    /** Marks the message as a card of this kind with the object as its content. */
    public static void setExtendContent(EMMessage message, int type, Object content) {
        // Both attributes are overwritten, so a second call keeps only the last kind and content.
        message.setAttribute(ATTR_SUB_TYPE, type);
        message.setAttribute(ATTR_SUB_CONTENT, gson.toJson(content));
    }

    /**
     * Example: a message of kind 3 asked for TYPE_POST stops at the first check and returns null;
     * asked for TYPE_BUSINESS_CARD, it parses the stored JSON into BusinessCardData.
     */
    private static <T> T getContent(EMMessage message, int type, Class<T> kind) {
        if (getSubType(message) != type) {
            return null;
        }
        String json = message.getStringAttribute(ATTR_SUB_CONTENT, null);
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, kind);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static PostData getPostData(EMMessage message) {
        return getContent(message, TYPE_POST, PostData.class);
    }

    public static WebGame getWebGame(EMMessage message) {
        return getContent(message, TYPE_GAME, WebGame.class);
    }

    public static BusinessCardData getBusinessCard(EMMessage message) {
        return getContent(message, TYPE_BUSINESS_CARD, BusinessCardData.class);
    }

    public static GroupCardData getGroupCard(EMMessage message) {
        return getContent(message, TYPE_GROUP_CARD, GroupCardData.class);
    }

    public static LiveRoomInfo getLiveRoomInfo(EMMessage message) {
        return getContent(message, TYPE_VOICE_LIVE_ROOM, LiveRoomInfo.class);
    }

    /** Shows a gift given in a live room as a gift row of the room's conversation, stored and not sent. */
    public static void sendLiveGift(long liveId, RewardGiftInfo info) {
        if (info == null) {
            return;
        }
        LiveGiftData data = new LiveGiftData();
        // info.nickname fills senderName and info.nickName fills receiverName; the two fields
        // differ only in letter case.
        data.userId = info.userId;
        data.senderName = info.nickname;
        data.receiverName = info.nickName;
        data.rewardImageUrl = info.effectPic;
        data.count = info.count;
        // Built as a received chat-room message from the giver's id to the live id, then saved
        // below rather than sent.
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        // The gift name becomes the text body, or an empty string when it is missing, so
        // getContent(message) returns it for this row.
        message.addBody(new EMTextMessageBody(info.giftName == null ? "" : info.giftName));
        message.setFrom(String.valueOf(info.userId));
        message.setTo(String.valueOf(liveId));
        message.setChatType(EMMessage.ChatType.ChatRoom);
        // Time and SUCCESS status are set here because the message is only saved and never goes
        // through sending.
        message.setMsgTime(System.currentTimeMillis());
        message.setStatus(EMMessage.Status.SUCCESS);
        setExtendContent(message, TYPE_LIVE_GIFT, data);
        EMClient.getInstance().chatManager().saveMessage(message);
    }

    public static LiveGiftData getLiveGift(EMMessage message) {
        return getContent(message, TYPE_LIVE_GIFT, LiveGiftData.class);
    }

    public static boolean isPostCard(EMMessage message) {
        return getSubType(message) == TYPE_POST;
    }

    public static boolean isGameCard(EMMessage message) {
        return getSubType(message) == TYPE_GAME;
    }

    public static boolean isBusinessCard(EMMessage message) {
        return getSubType(message) == TYPE_BUSINESS_CARD;
    }

    public static boolean isGroupCard(EMMessage message) {
        return getSubType(message) == TYPE_GROUP_CARD;
    }

    public static boolean isVoiceLiveRoom(EMMessage message) {
        return getSubType(message) == TYPE_VOICE_LIVE_ROOM;
    }

    public static boolean isLiveGift(EMMessage message) {
        return getSubType(message) == TYPE_LIVE_GIFT;
    }

    public static boolean isSysNotice(EMMessage message) {
        return getSubType(message) == TYPE_SYS_NOTICE;
    }

    public static boolean isBigExpression(EMMessage message) {
        return message != null && message.getBooleanAttribute(ATTR_BIG_EXPRESSION, false);
    }

    public static boolean isVoiceCall(EMMessage message) {
        return message != null && message.getBooleanAttribute(ATTR_VOICE_CALL, false);
    }

    public static boolean isVideoCall(EMMessage message) {
        return message != null && message.getBooleanAttribute(ATTR_VIDEO_CALL, false);
    }

    public static void markAsTipsMessage(EMMessage message) {
        RecallMessageHelper.markAsTipsMessage(message);
    }

    public static boolean isTipsMessage(EMMessage message) {
        return RecallMessageHelper.isTipsMessage(message);
    }

    public static void markAsChatRoomMessage(EMMessage message) {
        ChatRoomManager.getInstance().markChatRoomMessage(message);
    }

    public static boolean isChatRoomMessage(EMMessage message) {
        return ChatRoomManager.getInstance().isChatRoomMessage(message);
    }

    /** The text of a text message; null for other bodies. */
    public static String getContent(EMMessage message) {
        // Thanks to the instanceof check, an image, command or bodiless message gives null instead
        // of a cast error.
        if (message != null && message.getBody() instanceof EMTextMessageBody) {
            return ((EMTextMessageBody) message.getBody()).getMessage();
        }
        return null;
    }
}
