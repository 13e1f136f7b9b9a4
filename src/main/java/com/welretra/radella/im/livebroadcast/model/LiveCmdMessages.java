/*
 * Builds, sends and recognises the Hyphenate CMD messages a live chat room uses: gift rewards,
 * group quit notices, VoiceLive activity text, and compete-guess start and result events. Each
 * message is identified by the action string in its EMCmdMessageBody, and payloads ride in string
 * attributes, either plain values or Gson JSON. Senders address the room by the live id as a
 * decimal string, and recognisers compare ImHelper.getChatId against that same string form.
 * Parsers return null rather than throwing when a message does not match or its payload cannot be
 * read.
 */
package com.welretra.radella.im.livebroadcast.model;

import android.text.TextUtils;
import android.util.Log;

import app.im.live.gift.model.RewardGiftInfo;

import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.sytavik.welretra.model.RoleResult;
import com.sytavik.welretra.protocol.model.GiftDescription;
import com.sytavik.welretra.protocol.model.LotteryDetailData;
import com.welretra.radella.im.ContactsManager;
import com.welretra.radella.im.ImHelper;
import com.welretra.radella.im.livebroadcast.LiveGiftTo;

public class LiveCmdMessages {

    private static final String REWARD_GIFT_ACTION = "RewardGift";
    private static final String ATTR_REWARD_INFO = "RewardInfo";

    private static final String GROUP_QUIT_ACTION = "GroupQuit";
    private static final String ATTR_USER_ID = "userId";

    private static final String VOICE_LIVE_ACTION = "VoiceLive";
    private static final String ATTR_ACT_ID = "actid";
    private static final String ATTR_CONTENT = "content";
    /**
     * The attribute key and the action share one string, so a start-guess payload sits under its
     * own action name.
     */
    private static final String START_COMPETE_GUESS_ATTR = "StartCompeteGuessAction";
    private static final String START_COMPETE_GUESS_ACTION = "StartCompeteGuessAction";
    private static final String COMPETE_GUESS_RESULT_ATTR = "CompeteGuessResult";
    private static final String COMPETE_GUESS_RESULT_ACTION = "CompeteGuessResult";

    /**
     * Sends a RewardGift CMD to room liveId with the gift as RewardInfo JSON and returns the
     * message; returns null without sending when liveId is not positive or gift is null.
     */
    public static EMMessage sendRewardGift(long liveId, GiftDescription gift, LiveGiftTo giftTo) {
        if (liveId <= 0) {
            return null;
        }

        // buildRewardInfo returns null only for a null gift; a null giftTo just leaves the
        // recipient fields unset.
        RewardGiftInfo info = buildRewardInfo(gift, giftTo);
        if (info == null) {
            return null;
        }

        Log.i("im face chat flow", "sendCMDMessage");
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        message.setTo(String.valueOf(liveId));
        // The payload goes in an attribute because the CMD body holds only the action;
        // parseRewardInfo reads it back under the same key.
        message.setAttribute(ATTR_REWARD_INFO, new Gson().toJson(info));

        String body = REWARD_GIFT_ACTION;
        message.addBody(new EMCmdMessageBody(body));
        // ChatRoom type makes setTo address the room id rather than a single user.
        message.setChatType(EMMessage.ChatType.ChatRoom);

        EMClient.getInstance().chatManager().sendMessage(message);
        return message;
    }

    /**
     * True only for a GroupQuit CMD whose userId attribute equals userId as a decimal string and
     * whose chat id equals liveId.
     */
    public static boolean isGroupQuitFor(long liveId, long userId, EMMessage message) {
        // Null or non-CMD messages are rejected before the body is cast to EMCmdMessageBody.
        if (message == null || message.getType() != EMMessage.Type.CMD) {
            return false;
        }
        String action = ((EMCmdMessageBody) message.getBody()).action();
        if (TextUtils.isEmpty(action) || !action.equals(GROUP_QUIT_ACTION)) {
            return false;
        }
        String userString = message.getStringAttribute(ATTR_USER_ID, null);
        String groupString = ImHelper.getChatId(message);
        // Comparing decimal strings means userId 42 matches the attribute "42" but not "042".
        if (!TextUtils.isEmpty(userString)
                && userString.equals(String.valueOf(userId))
                && !TextUtils.isEmpty(groupString)
                && groupString.equals(String.valueOf(liveId))) {
            return true;
        }
        return false;
    }

    /**
     * True for any CMD whose action is VoiceLive, whatever room it came from.
     */
    public static boolean isVoiceLive(EMMessage message) {
        if (message == null || message.getType() != EMMessage.Type.CMD) {
            return false;
        }
        String action = ((EMCmdMessageBody) message.getBody()).action();
        if (TextUtils.isEmpty(action) || !action.equals(VOICE_LIVE_ACTION)) {
            return false;
        }
        return true;
    }

    /**
     * Returns content only when both actid and content attributes are non-empty; otherwise null.
     */
    public static ActivityContent parseActivityContent(EMMessage message) {
        ActivityContent activityContent = null;
        try {
            if (isVoiceLive(message)) {
                String actid = message.getStringAttribute(ATTR_ACT_ID, null);
                String content = message.getStringAttribute(ATTR_CONTENT, null);
                if (!TextUtils.isEmpty(actid) && !TextUtils.isEmpty(content)) {
                    activityContent = new ActivityContent();
                    // A non-numeric actid such as "abc" throws NumberFormatException, which the
                    // catch turns into null.
                    activityContent.activityId = Integer.parseInt(actid);
                    activityContent.content = content;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return activityContent;
    }

    /**
     * Decodes the start-guess JSON and stamps it with the chat id as its live id.
     */
    public static StartCompeteGuessAction parseStartCompeteGuess(EMMessage message) {
        StartCompeteGuessAction startAction = null;
        try {
            if (isStartCompeteGuess(message)) {
                String info = message.getStringAttribute(START_COMPETE_GUESS_ATTR, null);
                if (!TextUtils.isEmpty(info)) {
                    startAction = new Gson().fromJson(info, StartCompeteGuessAction.class);
                    // A missing or non-numeric chat id makes Long.valueOf throw, so the whole
                    // parse yields null rather than an action without a live id.
                    startAction.setLiveId(Long.valueOf(ImHelper.getChatId(message)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return startAction;
    }

    /**
     * Matches on the action alone, without checking which room sent it.
     */
    public static boolean isCompeteGuessResult(EMMessage message) {
        if (message == null || message.getType() != EMMessage.Type.CMD) {
            return false;
        }
        String action = ((EMCmdMessageBody) message.getBody()).action();
        if (TextUtils.isEmpty(action) || !action.equals(COMPETE_GUESS_RESULT_ACTION)) {
            return false;
        }

        return true;
    }

    /**
     * Gate for parseStartCompeteGuess; like isCompeteGuessResult it ignores the chat id.
     */
    public static boolean isStartCompeteGuess(EMMessage message) {
        if (message == null || message.getType() != EMMessage.Type.CMD) {
            return false;
        }
        String action = ((EMCmdMessageBody) message.getBody()).action();
        if (TextUtils.isEmpty(action) || !action.equals(START_COMPETE_GUESS_ACTION)) {
            return false;
        }

        return true;
    }

    /**
     * Same action and room test as parseRewardInfo, for callers that need only a yes or no.
     */
    public static boolean isRewardGiftFor(long liveId, EMMessage message) {
        if (message == null || message.getType() != EMMessage.Type.CMD) {
            return false;
        }
        String action = ((EMCmdMessageBody) message.getBody()).action();
        if (TextUtils.isEmpty(action) || !action.equals(REWARD_GIFT_ACTION)) {
            return false;
        }
        String chatString = ImHelper.getChatId(message);
        if (!TextUtils.isEmpty(chatString) && chatString.equals(String.valueOf(liveId))) {
            return true;
        }
        return false;
    }

    /**
     * Announces that userId is leaving room liveId; receivers match it with isGroupQuitFor. A
     * non-positive liveId sends nothing.
     */
    public static void sendGroupQuit(long liveId, long userId) {
        if (liveId <= 0) {
            return;
        }

        Log.i("im face chat flow", "sendCMDMessage");
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        message.setTo(String.valueOf(liveId));
        // userId travels as a decimal string because isGroupQuitFor compares strings.
        message.setAttribute(ATTR_USER_ID, String.valueOf(userId));

        String body = GROUP_QUIT_ACTION;
        message.addBody(new EMCmdMessageBody(body));
        message.setChatType(EMMessage.ChatType.ChatRoom);
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    /**
     * Returns the decoded RewardGiftInfo only for a RewardGift CMD from room liveId with a
     * non-empty RewardInfo attribute; every other path, including malformed JSON caught below,
     * ends in null.
     */
    public static RewardGiftInfo parseRewardInfo(long liveId, EMMessage message) {
        RewardGiftInfo info = null;
        try {
            if (message == null || message.getType() != EMMessage.Type.CMD) {
                return null;
            }
            String action = ((EMCmdMessageBody) message.getBody()).action();
            if (TextUtils.isEmpty(action) || !action.equals(REWARD_GIFT_ACTION)) {
                return null;
            }
            String chatString = ImHelper.getChatId(message);
            if (!TextUtils.isEmpty(chatString) && chatString.equals(String.valueOf(liveId))) {
                String infoString = message.getStringAttribute(ATTR_REWARD_INFO, null);
                if (!TextUtils.isEmpty(infoString)) {
                    return new Gson().fromJson(infoString, RewardGiftInfo.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Wraps the LotteryDetailData JSON with the numeric chat id; a missing or non-numeric chat id
     * throws inside the try and yields null.
     */
    public static GuessResultInfo parseCompeteGuessResult(EMMessage message) {
        GuessResultInfo result = null;
        try {
            if (isCompeteGuessResult(message)) {
                String infoString = message.getStringAttribute(COMPETE_GUESS_RESULT_ATTR, null);
                if (!TextUtils.isEmpty(infoString)) {
                    LotteryDetailData detail = new Gson().fromJson(infoString, LotteryDetailData.class);
                    String chatString = ImHelper.getChatId(message);
                    result = new GuessResultInfo(Long.valueOf(chatString), detail);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    /**
     * Fills sender fields from the cached current user and settings, gift fields from gift, and
     * recipient fields from giftTo when present.
     */
    private static RewardGiftInfo buildRewardInfo(GiftDescription gift, LiveGiftTo giftTo) {
        if (gift == null) {
            return null;
        }

        RewardGiftInfo info = new RewardGiftInfo();
        info.userId = ContactsManager.getInstance().getCurrentUserIdFromCache();
        RoleResult rr = ContactsManager.getInstance().getContactSettings();
        // The sender nickname stays unset when settings or their role are not yet available.
        if (rr != null && rr.role != null) {
            info.nickname = rr.role.nickname;
        }
        info.giftName = gift.name;
        info.effectLevel = gift.effectLevel;
        info.effectPic = gift.effectPic;

        if (giftTo != null) {
            info.uid = giftTo.getUid();
            // nickName here comes from giftTo, separate from the sender nickname field set above.
            info.nickName = giftTo.getNickName();
            info.count = giftTo.getCount();
        }

        return info;
    }

}
