/*
 * Checks the conversation list inside the main screen and on its own. Signing in and saving one
 * message from a new server user gives the list a single conversation. One test selects the main
 * screen's chat tab and waits for a ConversationRecyclerView with one row whose name is on screen.
 * The other checks the contacts button, then taps the single folded row, builds a nested list from
 * the intent that tap starts (type 2), and taps its one row to reach ChatActivity for the
 * stranger. Every tap goes through one helper that resets the tap throttle and lays the list out
 * first.
 */
package com.welretra.radella.im.conversation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.hyphenate.chat.EMMessage;
import com.welretra.radella.AppTests;
import com.welretra.radella.WelretraActivity;
import com.welretra.radella.im.ImApp;
import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.im.ImHelper;
import com.welretra.radella.im.R;
import com.welretra.radella.im.conversation.recyclerholder.ConversationRecyclerView;
import com.welretra.radella.im.contacts.ContactsActivity;
import com.welretra.radella.im.utils.FastClickUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The conversation list opens the contacts screen; chats with strangers fold into one entry of it,
 * which opens their own list, and a chat there opens it.
 */
@RunWith(ImAppRunner.class)
public class ConversationListActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Finds the RecyclerView inside the list container and blocks until its adapter exists and
     * holds exactly count items, so no tap is made before the rows load.
     */
    private static RecyclerView rows(ConversationListActivity list, int count) {
        RecyclerView rows = ImApp.find(list.findViewById(R.id.list), RecyclerView.class);
        ImApp.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == count);
        return rows;
    }

    /** Taps a row; the list drops a tap within 500 ms (of real time) of the JVM's last one, so this one comes 600 ms after it. */
    private static void tap(RecyclerView rows, int position) {
        // Resetting the throttle here and waiting means a tap from an earlier test or screen in
        // the same JVM cannot get this one dropped.
        FastClickUtils.isFastClick();
        long lastTap = System.currentTimeMillis();
        ImApp.waitFor(() -> System.currentTimeMillis() - lastTap > 600);
        // A manual measure and layout gives the position a laid-out view holder; without one,
        // findViewHolderForAdapterPosition returns null and the click throws.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Signs in; a stranger's message comes in. Returns the stranger's id. */
    private static long signInWithAStrangersMessage() {
        long me = ImApp.signIn();
        long stranger;
        synchronized (ImAppRunner.SERVER.store) {
            // The new user is never added to the signed-in user's following list, which is what
            // makes the user a stranger here.
            stranger = ImAppRunner.SERVER.store.newUser(1).id;
        }
        // The message is built as coming from the stranger to the signed-in user and is saved
        // locally with the current time; the stranger's id string serves as the sender and the
        // conversation.
        ImHelper.saveMessage(ImHelper.buildReceiveMessage("s-" + stranger, "hi there", String.valueOf(stranger),
                String.valueOf(me), System.currentTimeMillis(), EMMessage.ChatType.Chat));
        return stranger;
    }

    @Test
    public void theMainScreensChatTabShowsTheConversations() {
        signInWithAStrangersMessage();
        WelretraActivity main = Robolectric.buildActivity(WelretraActivity.class).setup().get();
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(1, true);

        RecyclerView[] rows = new RecyclerView[1];
        // The tab's list may not exist yet, so the lookup itself is repeated inside the wait. The
        // condition counts the views laid out as children, not adapter items.
        ImApp.waitFor(() -> (rows[0] = ImApp.find(main.getWindow().getDecorView(), ConversationRecyclerView.class)) != null
                && rows[0].getChildCount() == 1);
        AppTests.assertOnScreen(rows[0].getChildAt(0).findViewById(R.id.name));
    }

    @Test
    public void strangersFoldIntoOneEntryThatOpensTheirChats() {
        long stranger = signInWithAStrangersMessage();

        ConversationListActivity list = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
        // its contacts button opens the contacts screen
        list.findViewById(R.id.contacts_image).performClick();
        // This start is read at once from the activity's own shadow. The later chat start is
        // instead polled from the application shadow.
        assertEquals(ContactsActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        tap(rows(list, 1), 0);
        Intent strangers = shadowOf(list).getNextStartedActivity();
        assertEquals(ConversationListActivity.class.getName(), strangers.getComponent().getClassName());
        // The nested list must be asked for with type 2; the default of 0 fails the check if the
        // extra is missing.
        assertEquals(2, strangers.getIntExtra(ConversationFragment.EXTRA_CONVERSATION_TYPE, 0));

        // The nested list is built from the very intent the tap started, so it opens with the same
        // type extra and is expected to show one row.
        ConversationListActivity nested = Robolectric.buildActivity(ConversationListActivity.class, strangers).setup().get();
        tap(rows(nested, 1), 0);
        Intent[] chat = new Intent[1];
        ImApp.waitFor(() -> (chat[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals("com.welretra.radella.im.chat.chatui.ChatActivity", chat[0].getComponent().getClassName());
        assertEquals(stranger, chat[0].getLongExtra("conversationId", 0));
    }
}
