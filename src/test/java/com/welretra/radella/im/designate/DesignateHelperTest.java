/*
 * Builds a real EaseChatInputMenu on an AppCompat-themed context and uses DesignateHelper to put
 * mentions into its text box. Text messages are then tagged from the menu's list of inserted text
 * objects. A group message gets a comma-joined userIds attribute in the order the mentions were
 * inserted; a one-to-one message gets none. The last test inserts a hand-built mention object and
 * checks both its tag and that one backspace deletes all of it.
 */
package com.welretra.radella.im.designate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.hyphenate.chat.EMMessage;
import com.welretra.radella.im.R;
import com.welretra.radella.im.easeui.menu.EaseChatInputMenu;
import com.welretra.radella.im.widget.IMDesignateTextObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** @-mentions typed into the chat input tag a group's text message with the mentioned users. */
@RunWith(RobolectricTestRunner.class)
public class DesignateHelperTest {

    private EaseChatInputMenu newInput() {
        return new EaseChatInputMenu(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                androidx.appcompat.R.style.Theme_AppCompat_Light));
    }

    @Test
    public void mentionsInAGroupTagTheMessage() {
        EaseChatInputMenu input = newInput();
        DesignateHelper.insertDesignateText(12, "ann", input);
        DesignateHelper.insertDesignateText(34, "bob", input);
        EditText editText = input.findViewById(R.id.et_sendmessage);
        // Spaces are removed before comparing, so only the @ marks, the names and their order are
        // checked.
        assertEquals("@ann@bob", editText.getText().toString().replace(" ", ""));

        EMMessage message = EMMessage.createTxtSendMessage(editText.getText().toString(), "900");
        message.setChatType(EMMessage.ChatType.GroupChat);
        // Tagging reads the menu's list of inserted objects, not the typed text.
        DesignateHelper.attachDesignateTexts(input.getInsertTextObjectList(), message);

        // Ids 12 then 34 are joined with a comma and no spaces, in insertion order.
        assertEquals("12,34", message.getStringAttribute("userIds", null));
    }

    @Test
    public void aOneToOneChatIsNotTagged() {
        EaseChatInputMenu input = newInput();
        DesignateHelper.insertDesignateText(12, "ann", input);

        // The message keeps the default one-to-one chat type, and getStringAttribute returns the
        // null default when no tag was added.
        EMMessage message = EMMessage.createTxtSendMessage("@ann hi", "12");
        DesignateHelper.attachDesignateTexts(input.getInsertTextObjectList(), message);

        assertNull(message.getStringAttribute("userIds", null));
    }

    @Test
    public void aMentionReadForTaggingIsStillDeletedWhole() {
        EaseChatInputMenu input = newInput();
        IMDesignateTextObject mention = new IMDesignateTextObject();
        // The start rule, text and end rule make the mention read "@ann " in the box.
        mention.setStartRule("@");
        mention.setObjectText("ann");
        mention.setEndRule(" ");
        mention.setUserId(12);
        input.insertTextObject(mention);
        EditText editText = input.findViewById(R.id.et_sendmessage);
        EMMessage message = EMMessage.createTxtSendMessage(editText.getText().toString(), "900");
        message.setChatType(EMMessage.ChatType.GroupChat);
        DesignateHelper.attachDesignateTexts(input.getInsertTextObjectList(), message);
        // A single mention gives just "12", with no comma.
        assertEquals("12", message.getStringAttribute("userIds", null));

        // Backspace after "@ann " removes the whole mention, not just the space.
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("", editText.getText().toString());
    }
}
