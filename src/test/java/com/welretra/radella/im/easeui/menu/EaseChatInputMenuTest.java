/*
 * Exercises the chat input bar, built on an AppCompat-themed context. Its listener records sent
 * text and big expressions and returns 7 as the conversation id. Typing makes the send button
 * visible, and a click hands the text to onSendMessage(String) and empties the field;
 * whitespace-only text is not passed on. Taps coming through the emoji menu's listener put
 * ordinary emoji into the field as text and send big expressions to the listener. Extend items
 * registered before initExtendMenu only bring out the more button once that call is made, and
 * hideExtendMenuContainer hides the menu again.
 */
package com.welretra.radella.im.easeui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.hyphenate.chat.EMMessage;
import com.welretra.radella.im.R;
import com.welretra.radella.im.emojicon.EaseEmojicon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The chat input sends typed text, inserts tapped emoji, and reports the extra action tapped. */
@RunWith(RobolectricTestRunner.class)
public class EaseChatInputMenuTest {
    private EaseChatInputMenu menu;
    private final List<String> sent = new ArrayList<>();
    private final List<EaseEmojicon> bigExpressions = new ArrayList<>();

    @Before
    public void setUp() {
        // The themed wrapper gives the inflated AppCompat widgets an AppCompat theme, which the
        // bare application context may not carry.
        menu = new EaseChatInputMenu(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                androidx.appcompat.R.style.Theme_AppCompat_Light));
        menu.setChatInputMenuListener(new OnInputMenuActionListener() {
            @Override
            public void onSendMessage(String content) {
                sent.add(content);
            }

            @Override
            public void onBigExpressionClicked(EaseEmojicon emojicon) {
                bigExpressions.add(emojicon);
            }

            @Override
            public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
                // Returning false leaves press-to-speak touches unhandled; no test here touches
                // that button.
                return false;
            }

            @Override
            public void onSendMessage(EMMessage message) {
            }

            @Override
            public long getConversationId() {
                return 7;
            }
        });
    }

    @Test
    public void typedTextIsSentOnceAndCleared() {
        EditText editText = menu.findViewById(R.id.et_sendmessage);
        View send = menu.findViewById(R.id.btn_send);
        assertEquals(View.GONE, send.getVisibility());

        editText.setText("hello");
        // Text in the field alone brings the send button out, with no other call needed.
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();

        assertEquals(1, sent.size());
        assertEquals("hello", sent.get(0));
        // The field is emptied after a successful send.
        assertEquals("", editText.getText().toString());

        // Blank text is not sent.
        editText.setText("   ");
        send.performClick();
        // The count stays at one: three spaces count as blank.
        assertEquals(1, sent.size());
    }

    @Test
    public void emojiGoIntoTheTextAndBigExpressionsToTheListener() {
        EaseEmojicon smile = new EaseEmojicon(R.drawable.ee_1, "[):]");
        EaseEmojicon big = new EaseEmojicon(R.drawable.ee_1, "rose", EaseEmojicon.Type.BIG_EXPRESSION);

        // The emoji menu's listener field is called directly, skipping the emoji grid's views.
        menu.getEmojiconMenu().listener.onExpressionClicked(smile);
        menu.getEmojiconMenu().listener.onExpressionClicked(big);

        EditText editText = menu.findViewById(R.id.et_sendmessage);
        // Only the small emoji's text reaches the field; the big expression adds nothing to it.
        assertEquals("[):]", editText.getText().toString());
        assertEquals(1, bigExpressions.size());
        assertEquals(big, bigExpressions.get(0));
    }

    @Test
    public void extendItemsShowOnceInitialisedAndReportTheirId() {
        List<Integer> clicked = new ArrayList<>();
        menu.registerExtendMenuItem(R.string.im_button_send, R.drawable.ee_1, 5, (itemId, view) -> clicked.add(itemId));
        View more = menu.findViewById(R.id.btn_more);
        // Registering the item alone leaves the more button hidden.
        assertEquals(View.GONE, more.getVisibility());

        menu.initExtendMenu();
        assertEquals(View.VISIBLE, more.getVisibility());
        // Tapping more must show the extend menu that the input bar holds.
        more.performClick();
        EaseChatExtendMenu extendMenu = menu.getExtendMenu();
        assertEquals(View.VISIBLE, extendMenu.getVisibility());

        // Position 0 is the only registered item, and its id 5 reaches its listener.
        extendMenu.performItemClick(null, 0, 5);
        assertEquals(1, clicked.size());
        assertEquals(5, (int) clicked.get(0));

        menu.hideExtendMenuContainer();
        // The check is only "not VISIBLE", so either GONE or INVISIBLE passes.
        assertTrue(extendMenu.getVisibility() != View.VISIBLE);
    }
}
