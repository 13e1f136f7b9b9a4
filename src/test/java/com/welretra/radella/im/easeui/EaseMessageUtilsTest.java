/*
 * Checks EaseMessageUtils against the app's resources. getSummaryText returns a text message's own
 * body, and for a location message an entry of the notify_msgs string array. toChatTypeCode maps
 * SDK chat types to conversation types.
 */
package com.welretra.radella.im.easeui;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.welretra.radella.im.easeui.utils.EaseMessageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What chat notifications say about a message, and the chat type code of their links. */
@RunWith(RobolectricTestRunner.class)
public class EaseMessageUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void textShowsItselfOtherKindsTheirName() {
        EMMessage text = EMMessage.createTxtSendMessage("see you at 8", "42");
        EMMessage location = EMMessage.createLocationSendMessage(1.5, 2.5, "Harbour", "42");
        // The expected location label is taken from the app's own array, index 3, rather than
        // written as a literal.
        String[] kinds = context.getResources().getStringArray(com.welretra.radella.im.ImResources.ArrayResources.notify_msgs);

        assertEquals("see you at 8", EaseMessageUtils.getSummaryText(text, context));
        assertEquals(kinds[3], EaseMessageUtils.getSummaryText(location, context));
    }

    @Test
    public void linkCodesArePrivateZeroGroupOne() {
        // Chat must map to ordinal 0 and GroupChat to ordinal 1; these two are checked by ordinal
        // because the ordinal is the code the links carry.
        assertEquals(0, EaseMessageUtils.toChatTypeCode(EMMessage.ChatType.Chat).ordinal());
        assertEquals(1, EaseMessageUtils.toChatTypeCode(EMMessage.ChatType.GroupChat).ordinal());
        // ChatRoom is checked against the enum value itself rather than an ordinal.
        assertEquals(EMConversation.EMConversationType.ChatRoom, EaseMessageUtils.toChatTypeCode(EMMessage.ChatType.ChatRoom));
    }
}
