/*
 * Runs the share-to-friend flow without the share sheet. It first makes sure the IM client is
 * signed in as a fresh guest, then seeds a friend and a post in the server store. It registers the
 * picker's result handler on a host activity and builds the picker from the intent that handler
 * launched. Then it posts the pick-complete event the picker sends for a tapped row. The confirm
 * dialog is checked and clicked. The friend's IM conversation must then hold exactly one message,
 * and the post's share count must reach one on the server.
 */
package com.welretra.radella.share2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.protocol.model.UrlImgInfo;
import com.welretra.radella.R;
import com.welretra.radella.feedmodel.ContactItem;
import com.welretra.radella.ui.ShellTests;
import com.welretra.radella.ui.chat.ChatReceiverPickerActivity;

import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.Store;

/** A post shared to a friend: picked on the receiver picker, confirmed, sent as a chat card, counted once on the server. */
@RunWith(RobolectricTestRunner.class)
public class ChatShareTest {
    @Test
    public void aConfirmedPostCardGoesToThePickedFriendAndCountsAsAShare() {
        // IM keeps the user that an earlier test in this JVM signed in
        if (EMClient.getInstance().getCurrentUser() != null) {
            EMClient.getInstance().logout(false);
        }
        Store.User me = ShellTests.signInGuest();
        // IM sign-in finishes asynchronously; IM names its user by the guest's numeric id as a
        // string, which is what the wait compares.
        ShellTests.waitFor(() -> String.valueOf(me.id).equals(EMClient.getInstance().getCurrentUser()));
        Store store = ShellTests.server().store;
        Store.Post seeded = new Store.Post();
        Store.User friend;
        // The friend and the poster are two separate new users, so the card never goes to its own
        // poster.
        synchronized (store) {
            friend = store.newUser(0);
            seeded.id = store.id();
            seeded.userId = store.newUser(0).id;
            seeded.createdAt = System.currentTimeMillis();
            store.posts.put(seeded.id, seeded);
        }
        Post post = new Post();
        post.postId = seeded.id;
        post.posterUserId = seeded.userId;
        post.content = "card text";
        // The content text is what the confirm dialog is expected to show below; one empty image
        // entry gives the post a thumbnail list that is not empty.
        post.thumbimgurllist = Collections.singletonList(new UrlImgInfo());

        // what a post's share sheet does for "share to friends"
        LoginGuardActivity host = Robolectric.buildActivity(LoginGuardActivity.class).setup().get();
        // Registering the handler launches the picker for a result, so the next started-for-result
        // intent is the one the picker is built from.
        host.registerActivityResultHandler(ChatReceiverPicker.create(ShareDialogs.createPostShareItem(host, post, "Poster")));
        Intent toPicker = shadowOf(host).getNextStartedActivityForResult().intent;
        ChatReceiverPickerActivity picker = Robolectric.buildActivity(ChatReceiverPickerActivity.class, toPicker).setup().get();
        // a friend is picked: what the picker screen answers for a tapped row
        EventBus.getDefault().post(new ChatReceiverPickerActivity.PickCompleteEvent(picker, new ContactItem(friend.id, 0, "Friend", "")));
        // Idling the main looper runs the event delivery and shows the confirm dialog before it is
        // read.
        ShadowLooper.idleMainLooper();

        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("card text", ((TextView) dialog.findViewById(R.id.sub_text_view)).getText().toString());
        // Confirming sends the card and closes the picker; the looper is idled so both take effect
        // before the checks.
        dialog.findViewById(R.id.confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(picker.isFinishing());

        // The conversation is looked up by the friend's id as a string, the same naming IM uses
        // for users.
        EMConversation chat = EMClient.getInstance().chatManager().getConversation(String.valueOf(friend.id));
        // Exactly one message, so a card sent twice fails here as well as a card not sent.
        assertEquals(1, chat.getAllMsgCount());
        ShellTests.waitFor(() -> {
            synchronized (store) {
                return seeded.shares == 1;
            }
        });
    }
}
