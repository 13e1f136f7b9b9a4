/*
 * Drives the post share sheet's WhatsApp item. A post is seeded in the server store, and the
 * presenter builds the sheet on a guarded host activity. The WhatsApp row is clicked through the
 * sheet's popup window, and the started chooser is unwrapped to the send intent it carries. Last,
 * the seeded post's share count is polled under the store's lock until it reaches one.
 */
package com.welretra.radella.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.sytavik.welretra.protocol.model.Post;
import com.welretra.radella.AppTests;
import com.welretra.radella.R;
import com.welretra.radella.ui.ShellTests;
import com.welretra.radella.ui.post.PostSharePresenter;
import com.welretra.radella.widget.BasePopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Store;

/** A post's share sheet sends the post's share link to WhatsApp and counts the share. */
@RunWith(RobolectricTestRunner.class)
public class WhatsAppShareTest {
    @Test
    public void thePostsLinkGoesToWhatsAppAndTheShareIsCounted() throws Exception {
        ShellTests.signInGuest();
        Store store = ShellTests.server().store;
        Store.Post seeded = new Store.Post();
        // The id is taken and the post is inserted under one lock, so the server never sees an id
        // without its post.
        synchronized (store) {
            seeded.id = store.id();
            seeded.userId = store.newUser(0).id;
            seeded.createdAt = System.currentTimeMillis();
            store.posts.put(seeded.id, seeded);
        }
        // The client-side post copies only the seeded id and poster; the share link is built from
        // these.
        Post post = new Post();
        post.postId = seeded.id;
        post.posterUserId = seeded.userId;
        LoginGuardActivity host = Robolectric.buildActivity(LoginGuardActivity.class).setup().get();

        BasePopupWindow sheet = new PostSharePresenter(host, post).createShareDialog();
        // The sheet's views are reached through BasePopupWindow's private popupWindow field by
        // reflection, so renaming that field breaks this lookup.
        java.lang.reflect.Field window = BasePopupWindow.class.getDeclaredField("popupWindow");
        window.setAccessible(true);
        View content = ((PopupWindow) window.get(sheet)).getContentView();
        content.findViewById(R.id.ws_item).performClick();

        Intent[] chooser = new Intent[1];
        // The chooser starts asynchronously, so the next started activity is polled and kept in
        // the array.
        AppTests.waitFor(() -> (chooser[0] = shadowOf(host).getNextStartedActivity()) != null);
        // The chooser wraps the real send intent in EXTRA_INTENT, and that intent holds the
        // package and the text.
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", send.getPackage());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The full text is the failure message, so a wrong link shows up in the report.
        assertTrue(text, text.contains("postid=" + seeded.id));
        // The share is counted on the server side, so the count is awaited rather than read once.
        ShellTests.waitFor(() -> {
            synchronized (store) {
                return seeded.shares == 1;
            }
        });
    }
}
