package com.welretra.radella.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.welretra.radella.R;
import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.ui.post.FeedTestSupport;
import com.welretra.radella.ui.post.PostYouTubeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import stubs.server.Store;

/** "@" in a post opens the friend picker; the picked friend is mentioned in the post and notified. */
@RunWith(ImAppRunner.class)
public class PostChooseFriendActivityTest {

    @Test
    public void aPickedFriendIsMentionedAndNotified() {
        Store.User me = FeedTestSupport.signIn();
        Store store = FeedTestSupport.server().store;
        Store.User friend;
        synchronized (store) {
            friend = store.newUser(0);
            friend.nickname = "Marin";
            friend.following.add(me.id);
            me.following.add(friend.id);
        }
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The composer is started for a result from host. Robolectric only records that start, so
        // the recorded intent is then built into a real PostYouTubeActivity.
        PostYouTubeActivity.start(host, "https://youtu.be/q1");
        // (the started-for-result list holds every start: take the host's first)
        PostYouTubeActivity post = Robolectric.buildActivity(PostYouTubeActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();

        EditText content = post.findViewById(R.id.et_input_content);
        content.setText("sailing with ");
        // Appending "@" after the existing text is the edit that must launch the picker for a
        // result, as the next two lines check.
        content.append("@");
        ShadowActivity.IntentForResult tagPage = shadowOf(post).getNextStartedActivityForResult();
        assertEquals(PostChooseFriendActivity.class.getName(), tagPage.intent.getComponent().getClassName());
        PostChooseFriendActivity picker = Robolectric.buildActivity(PostChooseFriendActivity.class, tagPage.intent).setup().get();
        View list = picker.getWindow().getDecorView();
        // Each poll requests a fresh layout so that rows loaded in the background get bound,
        // letting the checkbox labelled Marin be found.
        FeedTestSupport.waitFor(() -> {
            ((ViewGroup) list).requestLayout();
            return FeedTestSupport.checkBox(list, "Marin") != null;
        });
        FeedTestSupport.checkBox(list, "Marin").performClick();
        shadowOf(picker).clickMenuItem(R.id.menu_complete);
        assertTrue(picker.isFinishing());
        // Robolectric does not pass results between activities, so the picker's result intent is
        // delivered to the composer by hand. It is matched to the picker's own request intent.
        shadowOf(post).receiveResult(tagPage.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        // The composer completes the typed "@" with the friend's nickname plus a trailing space.
        assertEquals("sailing with @Marin ", content.getText().toString());
        shadowOf(post).clickMenuItem(R.id.menu_post);
        Store.User notified = friend;
        FeedTestSupport.waitFor(() -> {
            synchronized (store) {
                // The wait passes once any notice of type 2 goes from the signed-in user to the
                // friend. The notices list is read under the store's lock.
                return store.notices.stream().anyMatch(n -> n.toUser == notified.id && n.fromUser == me.id && n.type == 2);
            }
        });
    }
}
