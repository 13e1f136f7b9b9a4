/*
 * Row types for the chat list, with the mapping from messages to types and from types to row
 * providers. pariseViewType classifies a message by its SDK type and, for text messages, by
 * ImMessageHelper checks. buildChatRow turns a type index back into the ChatRowProvider that draws
 * it. That index is looked up in values(), so it must be an ordinal of this enum, and the order of
 * the constants is part of that contract.
 */
package com.welretra.radella.im.chat.recyclerholder;

import android.content.Context;

import com.hyphenate.chat.EMMessage;
import com.welretra.radella.im.message.ImMessageHelper;
import com.welretra.radella.im.chatrow.BigExpressionRow;
import com.welretra.radella.im.chatrow.BusinessCardRow;
import com.welretra.radella.im.chatrow.ChatRowProvider;
import com.welretra.radella.im.chatrow.FaceChatRow;
import com.welretra.radella.im.chatrow.FileRow;
import com.welretra.radella.im.chatrow.GameRow;
import com.welretra.radella.im.chatrow.GroupCardRow;
import com.welretra.radella.im.chatrow.ImageRow;
import com.welretra.radella.im.chatrow.LiveGiftRow;
import com.welretra.radella.im.chatrow.LiveRoomChatRow;
import com.welretra.radella.im.chatrow.LocationRow;
import com.welretra.radella.im.chatrow.PostRow;
import com.welretra.radella.im.chatrow.TextRow;
import com.welretra.radella.im.chatrow.TipsRow;
import com.welretra.radella.im.chatrow.VideoChatRow;
import com.welretra.radella.im.chatrow.VoiceChatRow;

/**
 * Message Type
 */

public enum ViewType {
    //text message
    ROW_TYPE_TEXT,//文本消息处理的ChatRowProvider
    ROW_TYPE_TEXT_BIG_EXPRESSION,//文本消息处理的ChatRowProvider
    ROW_TYPE_TEXT_TIPS,//文本消息处理的ChatRowProvider
    ROW_TYPE_TEXT_NOTICE,//文本消息处理的ChatRowProvider
    ROW_TYPE_TEXT_POSTCARD,//文本消息处理的ChatRowProvider
    ROW_TYPE_TEXT_GAMECARD,//文本消息处理的ChatRowProvider
    ROW_TYPE_TEXT_BUSINESSCARD,//文本消息处理的ChatRowProvider
    ROW_TYPE_TEXT_GROUPCARD,//文本消息处理的ChatRowProvider
    ROW_TYPE_TEXT_VOICE_LIVEROOM,//文本消息处理的ChatRowProvider


    //	image message
    ROW_TYPE_IMAGE,
    //	location message
    ROW_TYPE_LOCATION,
    //	voice message
    ROW_TYPE_VOICE,
    //	video message
    ROW_TYPE_VIDEO,
    //	voice call
    ROW_TYPE_VOICE_CALL,
    //	video call message
    ROW_TYPE_VIDEO_CALL,
    //	file message
    ROW_TYPE_FILE,
    //	cmd message
    ROW_TYPE_CMD,
    /**
     * pariseViewType assigns ROW_TYPE_LIVE_GIFT to text messages, even though it is listed after
     * the non-text types here.
     */
    ROW_TYPE_LIVE_GIFT;

    public static ChatRowProvider buildChatRow(Context context, int type) {
        // An index outside 0 to values().length - 1 throws ArrayIndexOutOfBoundsException before
        // any row is built.
        ViewType viewType = values()[type];
        ChatRowProvider chatRow;
        switch (viewType) {
            case ROW_TYPE_TEXT:
                chatRow = new TextRow(context);
                break;
            case ROW_TYPE_TEXT_TIPS:
                chatRow = new TipsRow(context);
                break;
            // Notice rows reuse the plain text row, and ChatRowViewHolder colours them the same as
            // text rows in chat rooms.
            case ROW_TYPE_TEXT_NOTICE:
                chatRow = new TextRow(context);
                break;
            case ROW_TYPE_TEXT_POSTCARD:
                chatRow = new PostRow(context);
                break;
            case ROW_TYPE_TEXT_GAMECARD:
                chatRow = new GameRow(context);
                break;
            case ROW_TYPE_TEXT_BUSINESSCARD:
                chatRow = new BusinessCardRow(context);
                break;
            case ROW_TYPE_TEXT_GROUPCARD:
                chatRow = new GroupCardRow(context);
                break;
            case ROW_TYPE_TEXT_VOICE_LIVEROOM:
                chatRow = new LiveRoomChatRow(context);
                break;
            case ROW_TYPE_TEXT_BIG_EXPRESSION:
                chatRow = new BigExpressionRow(context);
                break;
            case ROW_TYPE_IMAGE:
                chatRow = new ImageRow(context);
                break;
            case ROW_TYPE_LOCATION:
                chatRow = new LocationRow(context);
                break;
            case ROW_TYPE_FILE:
                chatRow = new FileRow(context);
                break;
            case ROW_TYPE_VOICE:
                chatRow = new VoiceChatRow(context);
                break;
            case ROW_TYPE_VIDEO:
                chatRow = new VideoChatRow(context);
                break;
            // Voice and video calls share one provider.
            case ROW_TYPE_VIDEO_CALL:
            case ROW_TYPE_VOICE_CALL:
                chatRow = new FaceChatRow(context);
                break;
            case ROW_TYPE_LIVE_GIFT:
                chatRow = new LiveGiftRow(context);
                break;
            // Reached only by ROW_TYPE_CMD, which is therefore drawn as a plain text row.
            default:
                chatRow = new TextRow(context);
                break;
        }
        return chatRow;
    }

    public static ViewType pariseViewType(EMMessage message) {
        // Plain text is the fallback for text messages that match no check and for any SDK type
        // not listed below.
        ViewType type = ROW_TYPE_TEXT;
        switch (message.getType()) {
            case TXT:
                // The checks run in this order and the first match wins, so a message that is both
                // a big expression and a tips message is classed as a big expression.
                if (ImMessageHelper.isBigExpression(message)) {
                    type = ROW_TYPE_TEXT_BIG_EXPRESSION;
                } else if (ImMessageHelper.isTipsMessage(message)) {
                    type = ROW_TYPE_TEXT_TIPS;
                } else if (ImMessageHelper.isSysNotice(message)) {
                    type = ROW_TYPE_TEXT_NOTICE;
                } else if (ImMessageHelper.isVoiceCall(message)) {
                    type = ROW_TYPE_VOICE_CALL;
                } else if (ImMessageHelper.isVideoCall(message)) {
                    type = ROW_TYPE_VIDEO_CALL;
                } else if (ImMessageHelper.isPostCard(message)) {
                    type = ROW_TYPE_TEXT_POSTCARD;
                } else if (ImMessageHelper.isGameCard(message)) {
                    type = ROW_TYPE_TEXT_GAMECARD;
                } else if (ImMessageHelper.isBusinessCard(message)) {
                    type = ROW_TYPE_TEXT_BUSINESSCARD;
                } else if (ImMessageHelper.isGroupCard(message)) {
                    type = ROW_TYPE_TEXT_GROUPCARD;
                } else if (ImMessageHelper.isVoiceLiveRoom(message)) {
                    type = ROW_TYPE_TEXT_VOICE_LIVEROOM;
                } else if (ImMessageHelper.isLiveGift(message)) {
                    type = ROW_TYPE_LIVE_GIFT;
            }
            break;
            case IMAGE:
                type = ROW_TYPE_IMAGE;
                break;
            case VIDEO:
                type = ROW_TYPE_VIDEO;
                break;
            case LOCATION:
                type = ROW_TYPE_LOCATION;
                break;
            case VOICE:
                type = ROW_TYPE_VOICE;
                break;
            case FILE:
                type = ROW_TYPE_FILE;
                break;
            case CMD:
                type = ROW_TYPE_CMD;
                break;
        }
        return type;
    }


}
