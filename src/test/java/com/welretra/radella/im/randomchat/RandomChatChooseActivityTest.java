/*
 * Runs RandomChatChooseActivity against the backend behind ImAppRunner.SERVER, with a user signed
 * in through ImApp. It watches which activities the screen starts through Robolectric's shadow
 * application. In the voice test a second user first asks for a voice match, so someone is waiting
 * when the voice button is tapped; a finally block then sends that user request 92, so it runs
 * even when an assertion fails. The other tests check that a recreated screen holds one chooser
 * fragment, and that a denied microphone permission brings a toast instead of a match.
 */
package com.welretra.radella.im.randomchat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.welretra.radella.im.ImApp;
import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.im.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Random chat's entry: with a user waiting for a voice chat, the voice button goes straight to the voice match. */
@RunWith(ImAppRunner.class)
public class RandomChatChooseActivityTest {

    @Test
    public void theVoiceButtonOpensTheVoiceMatchWhileSomeoneWaits() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted up front, so the voice button goes past its permission
        // check. The third test denies RECORD_AUDIO to take the other branch.
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE");
        ImApp.signIn();
        long other;
        // newUser is called under the store's lock, as every store access in these tests is.
        synchronized (ImAppRunner.SERVER.store) {
            other = ImAppRunner.SERVER.store.newUser(1).id;
        }
        try {
            // A failed ask comes back as a RuntimeException. Swallowing it lets the test go on
            // with the other user left waiting.
            ImAppRunner.SERVER.as(other, "/api/chat", 58, "{\"chattype\":" + RandomChatMatchActivity.TYPE_VOICE + "}");
        } catch (RuntimeException waiting) {
            // 58001: the other user waits for a voice match
        }
        try {
            RandomChatChooseActivity screen = Robolectric.buildActivity(RandomChatChooseActivity.class).setup().get();
            View voice = screen.findViewById(R.id.voice_match);
            // Waits until the chooser's button is really on screen, so the click goes to a
            // laid-out view.
            ImApp.waitFor(voice::isShown);
            Thread.sleep(600); // the double-tap guard's last tap may be an earlier test's
            voice.performClick();
            Intent[] match = new Intent[1];
            // The one-element array carries the result out of the lambda, which can only capture
            // effectively final locals. waitFor polls until the screen has started an activity.
            ImApp.waitFor(() -> (match[0] = shadowOf(app).getNextStartedActivity()) != null);
            assertEquals(RandomChatMatchActivity.class.getName(), match[0].getComponent().getClassName());
            assertEquals(RandomChatMatchActivity.TYPE_VOICE, match[0].getIntExtra("matchType", -1));
        } finally {
            // Runs even when an assertion above fails.
            ImAppRunner.SERVER.as(other, "/api/chat", 92, "{}");
        }
    }

    @Test
    public void aRecreatedScreenHoldsOneChooser() {
        ImApp.signIn();
        ActivityController<RandomChatChooseActivity> controller = Robolectric.buildActivity(RandomChatChooseActivity.class).setup();
        // Recreating restores the fragments the manager saved.
        controller.recreate();
        RandomChatChooseActivity screen = controller.get();
        int choosers = 0;
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            choosers += fragment instanceof RandomChatChooseFragment ? 1 : 0;
        }
        // Exactly one chooser is expected. A screen that added its fragment again on each onCreate
        // would hold two.
        assertEquals(1, choosers);
        View voice = screen.findViewById(R.id.voice_match);
        ImApp.waitFor(voice::isShown);
    }

    @Test
    public void withoutTheMicrophoneTheVoiceButtonSaysSoAndOpensNoMatch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Here the permission is denied, so the voice button cannot start a match.
        shadowOf(app).denyPermissions("android.permission.RECORD_AUDIO");
        ImApp.signIn();
        RandomChatChooseActivity screen = Robolectric.buildActivity(RandomChatChooseActivity.class).setup().get();
        View voice = screen.findViewById(R.id.voice_match);
        ImApp.waitFor(voice::isShown);
        Thread.sleep(600); // the double-tap guard's last tap may be an earlier test's
        voice.performClick();
        // Polls until the latest toast carries the need_permission text.
        ImApp.waitFor(() -> screen.getString(R.string.need_permission).equals(ShadowToast.getTextOfLatestToast()));
        // Drains every activity started so far. Only system permission requests may appear, never
        // the match screen.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started.getAction());
        }
    }
}
