/*
 * Drives the channel screens under Robolectric against the in-process stub server, whose Store is
 * shared by every test, so each read or write of the store happens inside a synchronized block on
 * it. Each test signs in through PeopleTestSupport, seeds channels with the channel helper, builds
 * the screen from an intent, then polls with waitFor until the view or the store shows the
 * expected result, because the screens load and send requests asynchronously. The tests cover
 * following from a channel's page, reacting to posted events, opening a channel from a scanned
 * code, the private branch of channel creation and the followed-channels tab.
 */
package com.welretra.radella.ui.contacts.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.welretra.radella.R;
import com.welretra.radella.ui.contacts.DecoderActivity;
import com.welretra.radella.ui.user.PeopleTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.Store;

/** A channel's page (follow), its QR code, the channel creation's first step and the user's channel lists. */
@RunWith(RobolectricTestRunner.class)
public class ChannelActivityTest {

    /**
     * Builds a channel hosted by the given user and registers it in the store's v2Channels map
     * under a fresh store id, with the host kept as the user's id in string form. The whole build
     * runs under the store lock, so other code that locks the store never sees a channel that is
     * half filled.
     */
    private static Store.V2Channel channel(Store.User host, String name) {
        synchronized (PeopleTestSupport.SERVER.store) {
            Store.V2Channel channel = new Store.V2Channel();
            channel.id = String.valueOf(PeopleTestSupport.SERVER.store.id());
            channel.name = name;
            channel.host = String.valueOf(host.id);
            PeopleTestSupport.SERVER.store.v2Channels.put(channel.id, channel);
            return channel;
        }
    }

    @Test
    public void aVisitorFollowsTheChannelFromItsPage() {
        // The signed-in user is kept so that the follower list can later be checked for this
        // user's id.
        Store.User me = PeopleTestSupport.signIn();
        Store.V2Channel channel = channel(PeopleTestSupport.newUser("Channel host"), "Followed channel");

        Application app = RuntimeEnvironment.getApplication();
        // putChannelId writes the channel id into the intent that the activity reads during setup.
        ChannelActivity activity = Robolectric.buildActivity(ChannelActivity.class,
                ChannelActivity.putChannelId(new Intent(app, ChannelActivity.class), channel.id)).setup().get();
        TextView name = activity.findViewById(R.id.name);
        // Waiting for the loaded name shows that the page has its channel before the follow item
        // is clicked.
        PeopleTestSupport.waitFor(() -> "Followed channel".equals(name.getText().toString()));
        shadowOf(activity).clickMenuItem(R.id.menu_follow);

        // The follow request completes asynchronously, so the store is polled under its lock until
        // the signed-in user's id appears among the followers.
        PeopleTestSupport.waitFor(() -> {
            synchronized (PeopleTestSupport.SERVER.store) {
                return channel.followers.contains(String.valueOf(me.id));
            }
        });

        // an edit made on another screen (RefreshChannelEvent) reloads the page
        synchronized (PeopleTestSupport.SERVER.store) {
            // The name is changed directly in the store, so the page can only show it after it
            // reloads from the server.
            channel.name = "Renamed channel";
        }
        org.greenrobot.eventbus.EventBus.getDefault().post(new com.welretra.radella.model.event.RefreshChannelEvent());
        PeopleTestSupport.waitFor(() -> "Renamed channel".equals(name.getText().toString()));

        // the upload queue's bare PostSuccessEvent carries no post: the open channel takes it without an error
        org.greenrobot.eventbus.EventBus.getDefault().post(new com.welretra.radella.model.event.PostSuccessEvent());
        // The test passes only when no log message mentions PostSuccessEvent, so any logged
        // complaint about the event fails it.
        assertTrue(org.robolectric.shadows.ShadowLog.getLogs().stream().noneMatch(l -> String.valueOf(l.msg).contains("PostSuccessEvent")));
    }

    @Test
    public void aScannedChannelCodeOpensTheChannel() {
        PeopleTestSupport.signIn();
        Application app = RuntimeEnvironment.getApplication();
        // Granting the camera permission up front lets DecoderActivity set up its reader during
        // setup instead of asking for the permission.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        DecoderActivity activity = Robolectric.buildActivity(DecoderActivity.class).setup().get();

        QRCodeReaderView reader = activity.findViewById(R.id.qrdecoderview);
        // Calling the reader's callback directly delivers decoded text without a camera. The part
        // after the prefix, 42, must come out unchanged as the channel_id extra.
        reader.onQRCodeRead("welretra_channel_id:42");

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ChannelActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("42", opened.getStringExtra("channel_id"));
        // After it starts ChannelActivity, the scanner screen finishes itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPrivateChannelGoesOnToItsInformation() {
        Application app = RuntimeEnvironment.getApplication();
        // The groupId g7 given here must be passed on to the next step as fromChatGroupId.
        NewChannelActivity activity = Robolectric.buildActivity(NewChannelActivity.class,
                new Intent(app, NewChannelActivity.class).putExtra("groupId", "g7")).setup().get();
        ((RadioButton) activity.findViewById(R.id.rb_private)).setChecked(true);
        // Choosing private before pressing Next must carry isPrivate true into
        // NewChannelInformationActivity.
        shadowOf(activity).clickMenuItem(R.id.next);

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(NewChannelInformationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isPrivate", false));
        assertEquals("g7", next.getStringExtra("fromChatGroupId"));
    }

    @Test
    public void myChannelsShowTheFollowedOnesFirst() {
        // The signed-in user only follows this channel and is not its host, so the channel belongs
        // in the followed tab and not in the hosted one.
        Store.User me = PeopleTestSupport.signIn();
        Store.V2Channel followed = channel(PeopleTestSupport.newUser("Other host"), "A followed channel");
        synchronized (PeopleTestSupport.SERVER.store) {
            followed.followers.add(String.valueOf(me.id));
        }

        MyChannelActivity activity = Robolectric.buildActivity(MyChannelActivity.class).setup().get();
        // Running the pending main-thread work attaches the tab fragments before they are
        // searched.
        ShadowLooper.idleMainLooper();
        PeopleTestSupport.waitFor(() -> {
            // Each tab's root view is treated as its list. The view is null until the fragment has
            // created it, which is why the null check comes before rows is called.
            for (androidx.fragment.app.Fragment tab : activity.getSupportFragmentManager().getFragments()) {
                RecyclerView list = (RecyclerView) tab.getView();
                if (tab instanceof ChannelListFragment && !tab.requireArguments().getBoolean("hosted") && list != null
                        && PeopleTestSupport.rows(list) == 1) {
                    return "A followed channel".equals(((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
                }
            }
            // Returning false keeps waitFor polling until the followed tab is ready.
            return false;
        });
    }
}
