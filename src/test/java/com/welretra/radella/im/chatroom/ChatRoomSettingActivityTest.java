/*
 * Drives the settings screen of a room the signed-in user holds, checking the no-disturb toggle
 * and the leave flow against ChatRoomManager. The toggle must start in step with shouldNotify, and
 * a click must flip the stored value. Confirming the leave dialog must finish the screen with
 * RESULT_CHAT_ROOM_EXITED and remove the room from ChatRoomManager.
 */
package com.welretra.radella.im.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ToggleButton;

import com.sytavik.welretra.lib.ui.ConfirmDialog;
import com.welretra.radella.im.ImApp;
import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.im.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A chat room's settings: the no-disturb switch is kept for the room, and leaving the room reports it left. */
@RunWith(ImAppRunner.class)
public class ChatRoomSettingActivityTest {

    @Test
    public void noDisturbIsKeptAndLeavingTheRoomReportsIt() {
        Application app = RuntimeEnvironment.getApplication();
        long roomId = ImApp.signInWithAChatRoom();
        // This precondition gives the final containsRoom check meaning: the room must be present
        // before the leave for its absence afterward to show anything.
        assertTrue(ChatRoomManager.getInstance().containsRoom(roomId));

        // the intent that ChatRoomSettingActivity.start builds through its route
        ChatRoomSettingActivity settings = Robolectric.buildActivity(ChatRoomSettingActivity.class,
                new Intent(app, ChatRoomSettingActivity.class).putExtra("chatRoomId", roomId)).setup().get();
        ToggleButton noDisturb = settings.findViewById(R.id.nodisturb_switch);
        boolean before = ChatRoomManager.getInstance().shouldNotify(roomId);
        assertEquals(before, noDisturb.isChecked());
        noDisturb.performClick();
        // The test waits on the manager's value, not the button's checked state, so it checks what
        // was stored rather than what is shown.
        ImApp.waitFor(() -> ChatRoomManager.getInstance().shouldNotify(roomId) != before);

        settings.findViewById(R.id.exit_chatroom).performClick();
        // Idling the main looper runs the pending fragment transaction that shows the dialog, so
        // findFragmentByTag can find it.
        shadowOf(Looper.getMainLooper()).idle();
        ConfirmDialog confirm = (ConfirmDialog) settings.getSupportFragmentManager()
                .findFragmentByTag(ConfirmDialog.class.getSimpleName());
        confirm.getDialog().findViewById(R.id.ok).performClick();
        // The result code is read only once the activity is finishing, so the wait comes first.
        ImApp.waitFor(settings::isFinishing);
        assertEquals(ChatRoomSettingActivity.RESULT_CHAT_ROOM_EXITED, shadowOf(settings).getResultCode());
        assertFalse(ChatRoomManager.getInstance().containsRoom(roomId));
    }
}
