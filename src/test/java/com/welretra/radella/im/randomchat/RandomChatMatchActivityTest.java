package com.welretra.radella.im.randomchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.welretra.radella.im.ImApp;
import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.im.chat.chatui.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Random chat: the match screen waits for another user who asks for a text chat, then opens the chat with them. */
@RunWith(ImAppRunner.class)
public class RandomChatMatchActivityTest {

    /** The users who wait for a match, as the backend lists them. */
    private static String waiting(long asker) {
        try {
            return ImAppRunner.SERVER.as(asker, "/api/chat", 57, "{}");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theMatchScreenWaitsForAnotherUserAndOpensTheirChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long me = ImApp.signIn();
        long other;
        synchronized (ImAppRunner.SERVER.store) {
            other = ImAppRunner.SERVER.store.newUser(1).id;
        }
        // the screen asks for a match and waits (58001: ask again in 5 s); then another user asks
        RandomChatMatchActivity screen = Robolectric.buildActivity(RandomChatMatchActivity.class,
                new Intent(app, RandomChatMatchActivity.class).putExtra("matchType", RandomChatMatchActivity.TYPE_CHAT)).setup().get();
        ImApp.waitFor(() -> waiting(other).contains("\"userid\":" + me));
        String answer = ImAppRunner.SERVER.as(other, "/api/chat", 58, "{\"chattype\":" + RandomChatMatchActivity.TYPE_CHAT + "}");
        assertFalse(screen.isFinishing());
        assertTrue(answer.contains("\"userid\":" + me));

        Intent[] chat = new Intent[1];
        ImApp.waitFor(() -> (chat[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(ChatActivity.class.getName(), chat[0].getComponent().getClassName());
        assertEquals(other, chat[0].getLongExtra("conversationId", 0));
        assertTrue(screen.isFinishing());
    }
}
