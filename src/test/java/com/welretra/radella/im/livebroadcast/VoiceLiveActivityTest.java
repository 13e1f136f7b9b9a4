/*
 * Drives VoiceLiveActivity, JoinLiveRoomActivity and their dialogs under Robolectric, against
 * ImAppRunner.SERVER, whose store holds the users, coins and reports. Other users act on that
 * server through as(), which posts a JSON body for a numbered action. roomCommand then hands the
 * matching chat-room command to EMClient, so the open screen reacts as a member's screen would.
 * Engines made by listen record, in onAir and offAir, who goes on and off air in the room's
 * channel. The helpers sign in an anchor or a viewer, open the screen and wait for its channel
 * join, and later() must come before each tap because of a wall-clock double-tap guard. The
 * @Before hook sends RoomApi's room commands into roomCommand, and the @After hook silences them.
 */
package com.welretra.radella.im.livebroadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.sytavik.welretra.lib.GlideHelper;
import com.sytavik.welretra.lib.ui.ConfirmDialog;
import com.sytavik.welretra.protocol.model.LiveRoomPageParam;
import com.sytavik.welretra.protocol.model.NChatRoom;
import com.sytavik.welretra.protocol.model.NCreateChatRoomParam;
import com.sytavik.welretra.protocol.model.StartLiveParam;
import com.sytavik.welretra.protocol.model.VoiceLivePageInfo;
import com.google.gson.JsonElement;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welretra.radella.AppTests;
import com.welretra.radella.cache.BlockManager;
import com.welretra.radella.common.RxCompose;
import com.welretra.radella.im.ImApp;
import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.im.R;
import com.welretra.radella.im.livebroadcast.guess.GuessBetChooseDialog;
import com.welretra.radella.im.livebroadcast.password.VerifyPasswordDialog;
import com.welretra.radella.ui.post.FeedTestSupport;

import core.infra.app.AppComponent;
import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import stubs.server.RoomApi;

/** A voice live room: its anchor opens it, goes on air in its channel, closes it and leaves. */
@RunWith(ImAppRunner.class)
public class VoiceLiveActivityTest {
    /**
     * Uids of the broadcasters that a listening engine saw join. It is a thread-safe list so the
     * engine's callbacks can add to it while waitFor polls it from the test.
     */
    private final List<Integer> onAir = new CopyOnWriteArrayList<>();
    /**
     * Uids the listener saw leave. The tests check that offAir contains onAir.get(0), the first
     * broadcaster that was seen.
     */
    private final List<Integer> offAir = new CopyOnWriteArrayList<>();

    /** A listener of the room's channel, as another member's engine would be. */
    private void listen(long liveId) throws Exception {
        // Each call makes its own audience engine, so a test that calls listen once sees every
        // broadcaster of the room's channel, whether the anchor or a seated viewer.
        RtcEngine engine = RtcEngine.create(RuntimeEnvironment.getApplication(), "listener", new IRtcEngineEventHandler() {
            @Override
            public void onUserJoined(int uid, int elapsed) {
                onAir.add(uid);
            }

            @Override
            public void onUserOffline(int uid, int reason) {
                offAir.add(uid);
            }
        });
        // In the live-broadcasting profile, an engine with the audience role is told only of
        // broadcasters. That is why onAir stays empty while the viewer only listens, and why it
        // gains an entry once they take a seat.
        engine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        engine.setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_AUDIENCE);
        // The channel name is the liveId in decimal, the same name the room screen joins, and 7 is
        // this listener's own uid.
        engine.joinChannel("listener", String.valueOf(liveId), null, 7);
    }

    private static VoiceLivePageInfo page(Application app, long liveId) {
        // Goes through the app's own ApiService and blocks for the first emission. getData() is
        // the page body whose liveinfo, connectlist and lotteryid the tests read.
        return ((AppComponent) app).apiService().fetchVoiceLivePageInfo(new LiveRoomPageParam(liveId)).blockingFirst().getData();
    }

    private static boolean live(Application app, long liveId) {
        return page(app, liveId).liveinfo.livestatus;
    }

    /** Another user, made on the backend stand-in, who acts there through ImAppRunner.SERVER.as. */
    private static long otherUser() {
        synchronized (ImAppRunner.SERVER.store) {
            // Holds the store's monitor, like every other access to the store in this class.
            return ImAppRunner.SERVER.store.newUser(1).id;
        }
    }

    /** A request of that user to the backend stand-in's live rooms, with the body's fields as pairs. */
    private static JsonElement as(long user, int action, Object... pairs) throws Exception {
        // Room actions go to /api/live; the gift and ranking calls pass their own path to the
        // overload below.
        return as(user, "/api/live", action, pairs);
    }

    private static JsonElement as(long user, String path, int action, Object... pairs) throws Exception {
        JsonObject body = new JsonObject();
        // The pairs alternate name and value, so the array must have an even length or pairs[i +
        // 1] throws. Every value is sent as a string: as(u, 305, "liveid", 42L, "password", "")
        // posts {"liveid":"42","password":""}.
        for (int i = 0; i < pairs.length; i += 2) {
            body.addProperty((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        // The server answers with a JSON string, parsed so that callers can read an object or an
        // array. The refusal tests catch a RuntimeException from this call and read the reason
        // from its message.
        return JsonParser.parseString(ImAppRunner.SERVER.as(user, path, action, body.toString()));
    }

    /** The anchor's room, made with the given password and on air, as the anchor's own screens do it. */
    private static long liveRoom(long anchor, String password) throws Exception {
        // The reply to the first action carries the new room's liveid. An empty password makes a
        // room that the viewer tests join with an empty password.
        long liveId = as(anchor, 301, "liveroomname", "night talk", "password", password).getAsJsonObject().get("liveid").getAsLong();
        // The second action, on that liveid, leaves the room on air before any viewer joins.
        as(anchor, 310, "liveid", liveId);
        return liveId;
    }

    /** A command that the IM server hands to the room's members, from the given user, with its attributes as pairs. */
    private static void roomCommand(long from, long liveId, String action, String... attributes) {
        // A received CMD message of ChatType.ChatRoom, addressed to the liveId, so the app files
        // it under the room that the screen shows.
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.CMD);
        message.setFrom(String.valueOf(from));
        message.setTo(String.valueOf(liveId));
        message.setChatType(EMMessage.ChatType.ChatRoom);
        message.addBody(new EMCmdMessageBody(action));
        // The attributes alternate key and value, like the pairs of as(); an odd count throws on
        // attributes[i + 1].
        for (int i = 0; i < attributes.length; i += 2) {
            message.setAttribute(attributes[i], attributes[i + 1]);
        }
        // Passing the message to receive makes it arrive as an incoming message from the given
        // user, with no send step and no sender-side client.
        EMClient.getInstance().chatManager().receive(message);
    }

    /** The backend stand-in's room commands reach the app's IM client, as the IM server hands them to the room's members. */
    @Before
    public void imServer() {
        // c holds five strings in order: sender, liveId, action, and one attribute's key and
        // value. Each relayed command therefore carries a single attribute, as the VoiceLive
        // commands of the tests do.
        RoomApi.roomCommands = c -> roomCommand(Long.parseLong(c[0]), Long.parseLong(c[1]), c[2], c[3], c[4]);
    }

    @After
    public void noImServer() {
        // RoomApi.roomCommands is static, so without this reset, server actions made by tests that
        // run after this class would still call this class's roomCommand.
        RoomApi.roomCommands = c -> { };
    }

    private static long coins(long user) {
        synchronized (ImAppRunner.SERVER.store) {
            // Read under the store's monitor; the tests poll this until a bet, a gift or a payout
            // lands.
            return ImAppRunner.SERVER.store.users.get(user).coins;
        }
    }

    /** The signed-in user's room, on air, with its screen open (the anchor's own API calls, as its screens make them). */
    private static ActivityController<VoiceLiveActivity> anchorOnAir(Application app) throws InterruptedException {
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
        ImApp.signIn();
        NCreateChatRoomParam param = new NCreateChatRoomParam();
        param.liveroomname = "night talk";
        param.password = "";
        // Created and started through the app's ApiService as the signed-in user, who is therefore
        // the anchor. An empty password leaves the room open to anyone.
        long liveId = ((AppComponent) app).apiService().createChatRoom(param).blockingFirst().getData().liveid;
        StartLiveParam start = new StartLiveParam();
        start.liveid = liveId;
        ((AppComponent) app).apiService().startLive(start).blockingFirst();
        // setup() resumes the screen, and that resume counts as a tap, so the gap before it is
        // needed or the page may not load.
        later();
        // conversationId carries the liveId as a long extra. setup() runs create, start and
        // resume, and then the wait below covers the channel join.
        ActivityController<VoiceLiveActivity> controller = Robolectric.buildActivity(VoiceLiveActivity.class,
                new Intent(app, VoiceLiveActivity.class).putExtra("conversationId", liveId)).setup();
        ImApp.waitFor(() -> controller.get().getLiveManager().isJoinedChannel());
        return controller;
    }

    /** The signed-in viewer asks for the room's first seat from its menu. */
    private static void takeFirstSeat(VoiceLiveActivity activity) throws InterruptedException {
        later();
        // Child 1 of the seats view is the first seat. Child 0 holds the anchor, whose header
        // theAnchorSeesTheRoomsTitleSeatsChatAndButtons checks.
        activity.getConnectersView().getChildAt(1).findViewById(R.id.top_layout).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // ShadowPopupMenu gives the menu shown last, and its click listener is called with the
        // apply item directly instead of tapping a menu row.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.apply_connect_micphone));
    }

    /** The viewer that viewerJoins signs in. */
    private long viewer;

    /** A new viewer, signed in with 100 coins, with the room's screen open and in its channel. */
    private ActivityController<VoiceLiveActivity> viewerJoins(Application app, long liveId) throws InterruptedException {
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
        // The signed-in id goes into the field, which the bet, gift and invitation tests read
        // after this returns.
        viewer = ImApp.signIn();
        synchronized (ImAppRunner.SERVER.store) {
            // 100 coins give the money tests known balances: a 30-coin bet leaves 70, and a
            // one-coin gift leaves 99.
            ImAppRunner.SERVER.store.users.get(viewer).coins = 100;
        }
        later();
        ActivityController<VoiceLiveActivity> controller = Robolectric.buildActivity(VoiceLiveActivity.class,
                new Intent(app, VoiceLiveActivity.class).putExtra("conversationId", liveId)).setup();
        // Returns only after the screen has joined the channel, so callers may tap or send
        // commands at once.
        ImApp.waitFor(() -> controller.get().getLiveManager().isJoinedChannel());
        return controller;
    }

    /** Another member, who joins the room and takes its first seat (server action 308); the room is told and shows them. */
    private static long memberOnTheFirstSeat(VoiceLiveActivity activity) throws Exception {
        long liveId = activity.getConversationId();
        long member = otherUser();
        // The member joins with an empty password, which works only for rooms made without one,
        // such as those of anchorOnAir and liveRoom(..., "").
        as(member, 305, "liveid", liveId, "password", "");
        // positionid 0 is the first seat, which is child 1 of the seats view.
        as(member, 308, "liveid", liveId, "positionid", 0, "type", 0);
        // The server action changes only the server's state. This command tells the open screen,
        // and its content repeats the action's fields as hand-built JSON with the ids unquoted.
        roomCommand(member, liveId, "VoiceLive", "actid", "308", "content",
                "{\"liveid\":" + liveId + ",\"positionid\":0,\"type\":0,\"userid\":" + member + "}");
        // Returns once the first seat shows the member's header, so the caller's taps reach an
        // occupied seat.
        ImApp.waitFor(() -> activity.getConnectersView().getChildAt(1).findViewById(R.id.header).isShown());
        return member;
    }

    /** The card of the member on the first seat, opened from the seat's menu (the anchor's), once it shows its buttons. */
    private static View theFirstSeatsCard(VoiceLiveActivity activity) throws InterruptedException {
        later();
        // For an occupied seat, the anchor's menu offers detail, which opens PersonDialogFragment
        // under its simple class name.
        activity.getConnectersView().getChildAt(1).findViewById(R.id.top_layout).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.detail));
        View card = dialog(activity, PersonDialogFragment.class.getSimpleName());
        // The card loads the member's state before it shows the block button; waiting on that
        // button keeps a test from tapping a card that is still empty.
        ImApp.waitFor(() -> card.findViewById(R.id.block).isShown());
        return card;
    }

    /** The item of the room menu, tapped. */
    private static void menu(VoiceLiveActivity activity, int item) throws InterruptedException {
        later();
        activity.findViewById(R.id.liveroom_action_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Checked before the listener is called, because calling the listener directly would also
        // work for an item the menu hides.
        assertTrue(menu.getMenu().findItem(item).isVisible());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    /** The dialog fragment of that tag, once it shows. */
    private static DialogFragment dialogFragment(VoiceLiveActivity activity, String tag) {
        // Idles the main looper first, so that a show() posted by the tap commits the fragment
        // before the polling starts.
        shadowOf(Looper.getMainLooper()).idle();
        // Both checks are needed: the fragment is found by its tag as soon as it is committed, but
        // getDialog() stays null until the fragment has made its dialog.
        ImApp.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) instanceof DialogFragment
                && ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog() != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The window of the dialog fragment of that tag, once it shows. */
    private static View dialog(VoiceLiveActivity activity, String tag) {
        // The decor view is the root of the dialog's window, so tests can look up views of its
        // content by id.
        return dialogFragment(activity, tag).getDialog().getWindow().getDecorView();
    }

    /** The anchor's guess list, from the room menu. */
    private static View guesses(VoiceLiveActivity activity) throws InterruptedException {
        // Each call reopens StartGuessDialog from the room menu, so
        // theAnchorStartsAGuessAndPublishesItsAnswerFromTheList calls it a second time to see the
        // row of the running guess.
        menu(activity, R.id.interaction_guess);
        return dialog(activity, "StartGuessDialog");
    }

    /**
     * Waits out the double-tap guard (FastClickUtils, real time, static) before a tap or before the
     * room screen opens: its resume counts as a tap and loads nothing within 500 ms of the last one.
     */
    private static void later() throws InterruptedException {
        // 600 ms is more than the guard's 500 ms. A real sleep is used because the guard reads
        // wall-clock time, which idling Robolectric's looper does not move.
        Thread.sleep(600);
    }

    @Test
    public void theAnchorGoesOnAirInTheRoomsChannelClosesTheRoomAndLeaves() throws Exception {
        ImApp.signIn();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
        NCreateChatRoomParam param = new NCreateChatRoomParam();
        param.liveroomname = "night talk";
        param.password = "";
        // Created but not started, unlike in anchorOnAir: here the start_live button on the screen
        // puts the room on air.
        NChatRoom room = ((AppComponent) app).apiService().createChatRoom(param).blockingFirst().getData();
        // The listener joins before the anchor goes on air, so the anchor's uid is the first entry
        // of onAir.
        listen(room.liveid);

        ActivityController<VoiceLiveActivity> controller = Robolectric.buildActivity(VoiceLiveActivity.class,
                new Intent(app, VoiceLiveActivity.class).putExtra("conversationId", room.liveid)).setup();
        VoiceLiveActivity activity = controller.get();
        // the page is loaded: the anchor starts the live
        ImApp.waitFor(() -> activity.findViewById(R.id.start_live).isShown());
        // the screen's resume counts as a tap of FastClickUtils' guard (wall-clock time): tap later than a double tap
        Thread.sleep(1000);
        activity.findViewById(R.id.start_live).performClick();
        // Exactly one broadcaster joins, the anchor, once the tap has put them on air.
        ImApp.waitFor(() -> onAir.size() == 1);

        // Checks that the server's room status agrees with the channel.
        assertTrue(live(app, room.liveid));

        // the anchor closes the room from the room menu and confirms (taps further apart than a double tap)
        Thread.sleep(1000);
        activity.findViewById(R.id.liveroom_action_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // close_live_room asks for confirmation through a ConfirmDialog tagged closeliveroom,
        // which the idle below commits before it is looked up.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.close_live_room));
        shadowOf(Looper.getMainLooper()).idle();
        ConfirmDialog confirm = (ConfirmDialog) activity.getSupportFragmentManager().findFragmentByTag("closeliveroom");
        confirm.getDialog().findViewById(R.id.ok).performClick();
        ImApp.waitFor(activity::isFinishing);
        // Once confirmed, the server reports the room off air, as well as the screen finishing.
        assertFalse(live(app, room.liveid));

        controller.pause().stop().destroy();
        // Destroying the screen takes the anchor's engine out of the channel, and the listener
        // then reports the anchor's uid offline.
        ImApp.waitFor(() -> offAir.contains(onAir.get(0)));
    }

    @Test
    public void aViewerJoinsWithThePasswordTakesASeatAndLeaves() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
        // The anchor is another user made on the server; the test's own sign-in below is the
        // viewer, who must give 2468.
        long liveId = liveRoom(otherUser(), "2468");
        listen(liveId);
        long viewer = ImApp.signIn();

        // the join screen, as a room card opens it, asks for the password
        ActivityController<JoinLiveRoomActivity> join = Robolectric.buildActivity(JoinLiveRoomActivity.class,
                new Intent(app, JoinLiveRoomActivity.class).putExtra("conversationId", liveId)).setup();
        // A room with a password makes JoinLiveRoomActivity show VerifyPasswordDialog under the
        // tag verifypassword.
        ImApp.waitFor(() -> join.get().getSupportFragmentManager().findFragmentByTag("verifypassword") != null);
        VerifyPasswordDialog password = (VerifyPasswordDialog) join.get().getSupportFragmentManager().findFragmentByTag("verifypassword");
        ((EditText) password.getDialog().findViewById(R.id.edit)).setText("2468");
        password.getDialog().findViewById(R.id.commit).performClick();
        Intent[] opened = new Intent[1];
        // The Intent is stored in an array cell because the lambda cannot assign a local variable.
        // The wait ends at the first activity the join screen starts.
        ImApp.waitFor(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(VoiceLiveActivity.class.getName(), opened[0].getComponent().getClassName());

        // the room: the viewer listens in the channel, then takes the first seat and is heard
        later();
        // Robolectric only records the start, so the test builds the room screen from that very
        // Intent and its extras.
        ActivityController<VoiceLiveActivity> controller = Robolectric.buildActivity(VoiceLiveActivity.class, opened[0]).setup();
        VoiceLiveActivity activity = controller.get();
        ImApp.waitFor(() -> activity.getLiveManager().isJoinedChannel());
        // The viewer only listens, as an audience member, so no broadcaster has joined yet.
        assertTrue(onAir.isEmpty());
        takeFirstSeat(activity);
        ImApp.waitFor(() -> onAir.size() == 1);
        // connectlist index 0 is the first seat, and the server now puts the viewer there.
        assertEquals(viewer, page(app, liveId).connectlist.get(0).userid);

        // back, then leave: the viewer is out of the room and off the seat
        later();
        // Back shows LiveRoomExitDialog instead of finishing the screen; the idle commits it
        // before the lookup.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        LiveRoomExitDialog exit = (LiveRoomExitDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(LiveRoomExitDialog.class.getSimpleName());
        exit.getDialog().findViewById(R.id.ok).performClick();
        ImApp.waitFor(activity::isFinishing);
        // A seat whose userid is 0 holds no one, so leaving the room also freed the seat.
        assertEquals(0, page(app, liveId).connectlist.get(0).userid);
        controller.pause().stop().destroy();
        // onAir.get(0) is the viewer, the only broadcaster, whose engine leaves when the screen is
        // destroyed.
        ImApp.waitFor(() -> offAir.contains(onAir.get(0)));
    }

    @Test
    public void theAnchorSeesTheRoomsTitleSeatsChatAndButtons() throws Exception {
        ActivityController<VoiceLiveActivity> controller = anchorOnAir(RuntimeEnvironment.getApplication());
        VoiceLiveActivity activity = controller.get();
        // The title arrives asynchronously, so the on-screen checks wait for it instead of
        // checking an empty view.
        ImApp.waitFor(() -> "night talk".equals(((TextView) activity.findViewById(R.id.liveroomtitle)).getText().toString()));
        AppTests.assertOnScreen(activity.findViewById(R.id.liveroomtitle));
        // Child 0 of the seats view is the anchor's own place, and child 1's add button marks the
        // first seat as empty.
        AppTests.assertOnScreen(activity.getConnectersView().getChildAt(0).findViewById(R.id.header));
        AppTests.assertOnScreen(activity.getConnectersView().getChildAt(1).findViewById(R.id.add));
        AppTests.assertOnScreen(activity.findViewById(R.id.message_recycler));
        AppTests.assertOnScreen(activity.findViewById(R.id.et_sendmessage));
        AppTests.assertOnScreen(activity.findViewById(R.id.btn_gift));
        AppTests.assertOnScreen(activity.findViewById(R.id.micphoneview));
        AppTests.assertOnScreen(activity.findViewById(R.id.liveroom_action_menu));
        // Every test ends the screen's lifecycle before the next one starts.
        controller.pause().stop().destroy();
    }

    @Test
    public void aViewerOnASeatIsHeardAndHasTheMicButton() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long liveId = liveRoom(otherUser(), "");
        ActivityController<VoiceLiveActivity> controller = viewerJoins(app, liveId);
        VoiceLiveActivity activity = controller.get();
        takeFirstSeat(activity);
        ImApp.waitFor(() -> activity.findViewById(R.id.micphoneview).isShown());
        AppTests.assertOnScreen(activity.findViewById(R.id.micphoneview));
        // The room's mute button is found through the mic button's parent, as in the mute test. A
        // seated viewer has the mic button and not the mute button.
        assertFalse(((View) activity.findViewById(R.id.micphoneview).getParent()).findViewById(R.id.mute).isShown());
        // lastSendsAudio() turns true once taking the seat makes the app's engine send audio.
        assertTrue(RtcEngine.lastSendsAudio());
        controller.pause().stop().destroy();
    }

    @Test
    public void aViewerWhoLeavesTheSeatHasTheMuteButtonBackAndNoMicButton() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long liveId = liveRoom(otherUser(), "");
        ActivityController<VoiceLiveActivity> controller = viewerJoins(app, liveId);
        VoiceLiveActivity activity = controller.get();
        takeFirstSeat(activity);
        View exit = activity.getConnectersView().getChildAt(1).findViewById(R.id.exitconnect);
        // exitconnect on the first seat shows only once the viewer holds it, so this wait also
        // confirms that takeFirstSeat went through.
        ImApp.waitFor(exit::isShown);

        // the viewer leaves the seat with its exit button
        later();
        exit.performClick();
        // With no argument, isConnectedUser tells whether the signed-in user holds a seat.
        ImApp.waitFor(() -> !activity.getConnectersView().isConnectedUser());
        View mute = ((View) activity.findViewById(R.id.micphoneview).getParent()).findViewById(R.id.mute);
        AppTests.assertOnScreen(mute);
        // The viewer is off the seat, so the mute button is back and the mic button is gone.
        assertFalse(activity.findViewById(R.id.micphoneview).isShown());
        controller.pause().stop().destroy();
    }

    @Test
    public void aListenersMuteButtonTurnsTheirAudioOffAndUnmuteOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long liveId = liveRoom(otherUser(), "");
        ActivityController<VoiceLiveActivity> controller = viewerJoins(app, liveId);
        // the room's mute button, beside its mic button (the seats have mute marks of the same id)
        View mute = ((View) controller.get().findViewById(R.id.micphoneview).getParent()).findViewById(R.id.mute);
        ImApp.waitFor(mute::isShown);
        AppTests.assertOnScreen(mute);
        later();
        // Each press toggles whether audio is sent. later() comes between the presses, or the
        // second press counts as a double tap and is ignored.
        mute.performClick();
        // Asserted right after the click with no wait, so the change reaches the engine
        // synchronously on the test's thread.
        assertFalse(RtcEngine.lastSendsAudio());
        later();
        mute.performClick();
        assertTrue(RtcEngine.lastSendsAudio());
        controller.pause().stop().destroy();
    }

    @Test
    public void aWrongRoomPasswordIsRefusedAndAskedForAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
        long liveId = liveRoom(otherUser(), "2468");
        ImApp.signIn();
        ActivityController<JoinLiveRoomActivity> join = Robolectric.buildActivity(JoinLiveRoomActivity.class,
                new Intent(app, JoinLiveRoomActivity.class).putExtra("conversationId", liveId)).setup();
        ImApp.waitFor(() -> join.get().getSupportFragmentManager().findFragmentByTag("verifypassword") != null);
        VerifyPasswordDialog first = (VerifyPasswordDialog) join.get().getSupportFragmentManager().findFragmentByTag("verifypassword");
        ((EditText) first.getDialog().findViewById(R.id.edit)).setText("1111");
        first.getDialog().findViewById(R.id.commit).performClick();
        // A refused password brings up a new VerifyPasswordDialog. The check compares by identity
        // with the first one, so the same dialog left open would not pass.
        ImApp.waitFor(() -> join.get().getSupportFragmentManager().findFragmentByTag("verifypassword") != first
                && join.get().getSupportFragmentManager().findFragmentByTag("verifypassword") != null);
        // The server's refusal text is shown as a toast, the join screen stays open, and no room
        // screen has been started.
        assertEquals("wrong room password", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(join.get().isFinishing());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        join.pause().stop().destroy();
    }

    @Test
    public void aViewerBetsOnTheAnchorsGuessAndIsShownItsResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long anchor = otherUser();
        long liveId = liveRoom(anchor, "");
        ActivityController<VoiceLiveActivity> controller = viewerJoins(app, liveId);
        VoiceLiveActivity activity = controller.get();
        // float_button is the bet button; it stays hidden until a guess is running.
        View bet = activity.findViewById(R.id.float_button);
        assertFalse(bet.isShown());

        // the anchor starts a guess and the room is told
        as(anchor, 320, "liveid", liveId, "content", "rain tomorrow?", "firstanswer", "yes", "secondanswer", "no", "bettingtime", 600);
        // lotteryid names the guess just started; the bet, answer and result actions below all
        // need it. No roomCommand is sent here, yet the screen learns of the guess.
        long lotteryId = page(app, liveId).lotteryid;
        ImApp.waitFor(bet::isShown);

        // the viewer bets 30 coins on the first answer
        bet.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GuessBetChooseDialog dialog = (GuessBetChooseDialog) activity.getSupportFragmentManager().findFragmentByTag("GuessBetChooseDialog");
        View view = dialog.getDialog().getWindow().getDecorView();
        // account must show the 100 coins that viewerJoins set, and firstanswer the first answer's
        // text, before the tap, so the dialog has loaded.
        ImApp.waitFor(() -> ((TextView) view.findViewById(R.id.account)).getText().toString().equals("100")
                && ((TextView) view.findViewById(R.id.firstanswer)).getText().toString().equals("yes"));
        view.findViewById(R.id.firstanswer).performClick();
        ((EditText) view.findViewById(R.id.edit)).setText("30");
        view.findViewById(R.id.start_bet).performClick();
        // The dialog closes once the bet is accepted, and the server's balance drops by the stake:
        // 100 - 30 = 70.
        ImApp.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("GuessBetChooseDialog") == null);
        assertEquals(70, coins(viewer));

        // the anchor names the first answer: the viewer takes the pot and is shown the result
        as(anchor, 323, "lotteryid", lotteryId, "answer", 0, "type", 1);
        // The result command carries the guess as the 321 action returns it, under an attribute
        // key equal to the action name.
        roomCommand(anchor, liveId, "CompeteGuessResult", "CompeteGuessResult", as(anchor, 321, "lotteryid", lotteryId).toString());
        ImApp.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("GuessResultDisplayDialog") != null);
        // The result ends the guess, so the bet button hides again.
        assertFalse(bet.isShown());
        // Only the viewer's 30 coins were in play, so taking the pot brings the balance back to 70
        // + 30 = 100.
        assertEquals(100, coins(viewer));
        controller.pause().stop().destroy();
    }

    @Test
    public void aViewerGivesTheAnchorAGiftFromTheRoomsChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long anchor = otherUser();
        long liveId = liveRoom(anchor, "");
        ActivityController<VoiceLiveActivity> controller = viewerJoins(app, liveId);
        VoiceLiveActivity activity = controller.get();
        ImApp.waitFor(() -> activity.findViewById(R.id.btn_gift) != null);

        // the gift button of the room's chat: the first gift, once, to the anchor (the first receiver); its effect
        // picture already in Glide's memory cache, as in anotherMembersGiftIsShownToTheRoom
        String effect = as(viewer, "/api/paycommon/gift", 8001).getAsJsonArray().get(0).getAsJsonObject().get("effectPic").getAsString();
        // Keeping the FutureTarget keeps the picture in Glide's memory cache until the clear at
        // the end of the test.
        FutureTarget<Drawable> earlierTip = cachedTip(app, effect);
        activity.findViewById(R.id.btn_gift).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is shown under the tag LiveGiftPickerView, not under its class name.
        LiveGiftPickerDialog picker = (LiveGiftPickerDialog) activity.getSupportFragmentManager().findFragmentByTag("LiveGiftPickerView");
        View award = picker.getDialog().findViewById(R.id.awardBtn);
        // The award button starts disabled, so a tap before it is enabled would be lost.
        ImApp.waitFor(award::isEnabled);
        award.performClick();
        // The first gift costs one coin here, so the viewer's 100 becomes 99 once the server takes
        // the payment.
        ImApp.waitFor(() -> coins(viewer) == 99);
        // the room shows the gift's tip with the gift's effect picture
        ViewGroup tips = activity.findViewById(R.id.rewardgiftlayout1);
        ImApp.waitFor(() -> tips.isShown() && tips.getChildCount() == 1);
        // The tip's image is drawn from the effect picture that is already cached.
        assertTrue(((ImageView) tips.getChildAt(0).findViewById(R.id.reward_image)).getDrawable() != null);
        // rankType 0 ranks the room's givers, and the viewer is first as the only one who gave.
        JsonElement givers = as(anchor, "/api/paycommon/user", 8104, "rankType", 0, "chatroomId", liveId);
        assertEquals(viewer, givers.getAsJsonArray().get(0).getAsJsonObject().get("userid").getAsLong());
        // Releasing the target lets the cached picture be evicted again.
        GlideHelper.getRequestManager(app).clear(earlierTip);
        controller.pause().stop().destroy();
    }

    @Test
    public void aViewerGivesAGiftToTheMemberOnASeat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long anchor = otherUser();
        long liveId = liveRoom(anchor, "");
        ActivityController<VoiceLiveActivity> controller = viewerJoins(app, liveId);
        VoiceLiveActivity activity = controller.get();
        long member = memberOnTheFirstSeat(activity);
        ImApp.waitFor(() -> activity.findViewById(R.id.btn_gift) != null);

        // the picker's receivers: the anchor, then the member on the seat, who is chosen
        activity.findViewById(R.id.btn_gift).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LiveGiftPickerDialog picker = (LiveGiftPickerDialog) activity.getSupportFragmentManager().findFragmentByTag("LiveGiftPickerView");
        android.widget.Spinner receivers = picker.getDialog().findViewById(R.id.user_spinner);
        // The receivers are the anchor and then the seated member, so the count reaches 2 once the
        // member is known, and setSelection(1) picks the member.
        ImApp.waitFor(() -> receivers.getAdapter() != null && receivers.getAdapter().getCount() == 2);
        receivers.setSelection(1);
        View award = picker.getDialog().findViewById(R.id.awardBtn);
        ImApp.waitFor(award::isEnabled);
        award.performClick();
        ImApp.waitFor(() -> coins(viewer) == 99);
        // rankType 1 ranks who received the most, and the member is first because the only gift
        // went to them.
        JsonElement receivedMost = as(anchor, "/api/paycommon/user", 8104, "rankType", 1, "chatroomId", liveId);
        assertEquals(member, receivedMost.getAsJsonArray().get(0).getAsJsonObject().get("userid").getAsLong());
        controller.pause().stop().destroy();
    }

    /** Another member's gift of the given effect level to the anchor, as its command reaches the room. */
    private static void giftCommand(long giver, long anchor, long liveId, String effect, int effectLevel) {
        // giftCommand builds the RewardInfo JSON that the room reads. userId and nickname are the
        // giver's, shown in the tip as "giver <id>". uid and nickName are the receiver's, so the
        // two name keys differ only in case.
        JsonObject info = new JsonObject();
        info.addProperty("userId", giver);
        info.addProperty("nickname", "giver " + giver);
        info.addProperty("giftName", "Rose");
        // effectLevel picks the tip; aGiftOfALevelWithoutItsOwnTipIsShownAndThenCleared sends 4,
        // which has the first level's tip.
        info.addProperty("effectLevel", effectLevel);
        info.addProperty("effectPic", effect);
        info.addProperty("uid", anchor);
        info.addProperty("nickName", "the anchor");
        info.addProperty("count", 1);
        roomCommand(giver, liveId, "RewardGift", "RewardInfo", info.toString());
    }

    /** Loads the gift's effect picture as the tips do, so that it stands in Glide's memory cache until cleared. */
    private static FutureTarget<Drawable> cachedTip(Application app, String effect) {
        // The format option is part of Glide's request key, so it must match the tips' load for
        // their request to hit this cache entry.
        FutureTarget<Drawable> tip = GlideHelper.getRequestManager(app).load(effect)
                .apply(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888)).submit();
        // submit() loads off the main thread, and waiting for isDone puts the picture in the cache
        // before any tip asks for it.
        ImApp.waitFor(tip::isDone);
        return tip;
    }

    @Test
    public void anotherMembersGiftIsShownToTheRoom() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long anchor = otherUser();
        long liveId = liveRoom(anchor, "");
        ActivityController<VoiceLiveActivity> controller = viewerJoins(app, liveId);
        VoiceLiveActivity activity = controller.get();

        // another member's gift reaches the room as its command, with the catalogue gift's effect picture, which is
        // already in Glide's memory cache as the tips load it (the gift is held only weakly while its picture loads,
        // so its load must end before a garbage collection)
        long giver = otherUser();
        String effect = as(giver, "/api/paycommon/gift", 8001).getAsJsonArray().get(0).getAsJsonObject().get("effectPic").getAsString();
        FutureTarget<Drawable> earlierTip = cachedTip(app, effect);
        giftCommand(giver, anchor, liveId, effect, 1);
        ViewGroup tips = activity.findViewById(R.id.rewardgiftlayout1);
        ImApp.waitFor(() -> tips.isShown() && tips.getChildCount() == 1);
        // The tip's text is the giver's nickname taken from the command.
        assertEquals("giver " + giver, ((TextView) tips.getChildAt(0).findViewById(R.id.reward_text)).getText().toString());
        // and the room's chat tells of it (the room's pages are below the screen: lay the list out as a scroll would)
        RecyclerView chat = ImApp.find(activity.findViewById(R.id.row_list), RecyclerView.class);
        ImApp.waitFor(() -> {
            // Each poll measures the list at 480 px wide and at most 2000 px high, then lays it
            // out, so rows are bound and withText has views to search.
            chat.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
            chat.layout(0, 0, 480, chat.getMeasuredHeight());
            return FeedTestSupport.withText(chat, TextView.class, "giver " + giver) != null;
        });
        GlideHelper.getRequestManager(app).clear(earlierTip);
        controller.pause().stop().destroy();
    }

    @Test
    public void aGiftOfALevelWithoutItsOwnTipIsShownAndThenCleared() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long anchor = otherUser();
        long liveId = liveRoom(anchor, "");
        ActivityController<VoiceLiveActivity> controller = viewerJoins(app, liveId);
        VoiceLiveActivity activity = controller.get();
        long giver = otherUser();
        String effect = as(giver, "/api/paycommon/gift", 8001).getAsJsonArray().get(0).getAsJsonObject().get("effectPic").getAsString();
        FutureTarget<Drawable> earlierTip = cachedTip(app, effect);

        // level 4 has the first level's tip, which leaves the room's screen once shown
        giftCommand(giver, anchor, liveId, effect, 4);
        ViewGroup tips = activity.findViewById(R.id.rewardgiftlayout1);
        ImApp.waitFor(() -> tips.isShown() && tips.getChildCount() == 1);
        AppTests.assertOnScreen(tips.getChildAt(0).findViewById(R.id.reward_text));
        // The tip first shows and then rewardgiftlayout1 hides again, which this wait checks.
        ImApp.waitFor(() -> !tips.isShown());
        GlideHelper.getRequestManager(app).clear(earlierTip);
        controller.pause().stop().destroy();
    }

    @Test
    public void theAnchorStartsAGuessAndPublishesItsAnswerFromTheList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<VoiceLiveActivity> controller = anchorOnAir(app);
        VoiceLiveActivity activity = controller.get();
        long liveId = activity.getConversationId();
        // This user never opens the screen and acts only on the server, with 100 coins to bet.
        long viewer = otherUser();
        synchronized (ImAppRunner.SERVER.store) {
            ImAppRunner.SERVER.store.users.get(viewer).coins = 100;
        }

        // the guess list's start button, the settings, and their confirmation
        guesses(activity).findViewById(R.id.start_guess).performClick();
        // The start button of the guess list opens GuessSettingDialog, where the question and the
        // two answers are typed.
        View settings = dialog(activity, "GuessSettingDialog");
        ((EditText) settings.findViewById(R.id.edit)).setText("rain tomorrow?");
        ((EditText) settings.findViewById(R.id.fristanswer)).setText("yes");
        ((EditText) settings.findViewById(R.id.secondanswer)).setText("no");
        // time0 is one of the dialog's betting-time choices.
        settings.findViewById(R.id.time0).performClick();
        settings.findViewById(R.id.start_guess).performClick();
        // Starting is confirmed in a second dialog before the request goes to the server.
        dialog(activity, "showSettinConfrimDialog").findViewById(R.id.ok).performClick();
        // lotteryid is 0 until the server holds the guess, then it names that guess.
        ImApp.waitFor(() -> page(app, liveId).lotteryid != 0);
        long lotteryId = page(app, liveId).lotteryid;
        // the room is told of the new guess: its button shows
        ImApp.waitFor(() -> activity.findViewById(R.id.float_button).isShown());
        AppTests.assertOnScreen(activity.findViewById(R.id.float_button));

        // another user bets on the second answer, which the anchor then names from the list
        as(viewer, 322, "lotteryid", lotteryId, "answer", 1, "coin", 20);
        // Reopening the list shows the running guess as a single row once its adapter has loaded.
        RecyclerView list = ImApp.find(guesses(activity), RecyclerView.class);
        ImApp.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // the dialog's window is not laid out again when its list fills: lay the list out as the window would
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getWidth(), list.getMeasuredHeight());
        // Now that the list is laid out, position 0 has a view holder.
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // radio2 picks the second answer, and guess_result asks to publish it, which
        // showPublishResultDialog confirms.
        row.findViewById(R.id.radio2).performClick();
        row.findViewById(R.id.guess_result).performClick();
        dialog(activity, "showPublishResultDialog").findViewById(R.id.ok).performClick();
        // The viewer staked 20 on the answer that was named, so the balance goes from 100 - 20 =
        // 80 back to 100 once the guess pays out.
        ImApp.waitFor(() -> coins(viewer) == 100);
        // The second answer has index 1: answers count from 0, as the bet above used answer 1 for
        // "no".
        assertEquals(1, as(viewer, 321, "lotteryid", lotteryId).getAsJsonObject().get("correctanswer").getAsInt());
        controller.pause().stop().destroy();
    }

    @Test
    public void theAnchorLocksAnEmptySeatThatNoOneCanThenTake() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<VoiceLiveActivity> controller = anchorOnAir(app);
        VoiceLiveActivity activity = controller.get();
        long liveId = activity.getConversationId();
        View seat = activity.getConnectersView().getChildAt(1);
        later();
        // The empty first seat's menu offers locked.
        seat.findViewById(R.id.top_layout).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.locked));
        // The server marks seat 0 with lockstatus 1 before the seat's lock icon shows.
        ImApp.waitFor(() -> page(app, liveId).connectlist.get(0).lockstatus == 1);
        ImApp.waitFor(() -> seat.findViewById(R.id.lock).isShown());
        long viewer = otherUser();
        // The viewer joins the room first, so the refusal below comes from the lock and not from
        // being outside the room.
        as(viewer, 305, "liveid", liveId, "password", "");
        try {
            // The seat action must fail. The AssertionError is not a RuntimeException, so the
            // catch lets it through and the test fails if the seat is taken.
            as(viewer, 308, "liveid", liveId, "positionid", 0, "type", 0);
            throw new AssertionError("a locked seat was taken");
        } catch (RuntimeException refused) {
            assertTrue(refused.getMessage().contains("taken"));
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void theAnchorSetsARoomPasswordThatOthersMustGive() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<VoiceLiveActivity> controller = anchorOnAir(app);
        VoiceLiveActivity activity = controller.get();
        long liveId = activity.getConversationId();
        menu(activity, R.id.password);
        View dialog = dialog(activity, "setpassword");
        ((EditText) dialog.findViewById(R.id.edit)).setText("1357");
        dialog.findViewById(R.id.commit).performClick();
        // The typed text becomes the room's password on the server.
        ImApp.waitFor(() -> "1357".equals(page(app, liveId).liveinfo.password));
        long viewer = otherUser();
        try {
            // Joining with an empty password is refused with a message that names the password;
            // with the right one, the same call succeeds.
            as(viewer, 305, "liveid", liveId, "password", "");
            throw new AssertionError("joined without the password");
        } catch (RuntimeException refused) {
            assertTrue(refused.getMessage().contains("password"));
        }
        as(viewer, 305, "liveid", liveId, "password", "1357");
        controller.pause().stop().destroy();
    }

    /** The joined viewer's invitation: the anchor invites them to the second seat, and the room is told (server action 309). */
    private ConfirmDialog invitationToTheSecondSeat(long anchor, long liveId, VoiceLiveActivity activity) throws Exception {
        // The viewer joins on the server before the anchor's invitation to that room.
        as(viewer, 305, "liveid", liveId, "password", "");
        // positionid 1 is the second seat, which is connectlist index 1.
        as(anchor, 309, "liveid", liveId, "positionid", 1, "type", 6, "userid", viewer);
        roomCommand(anchor, liveId, "VoiceLive", "actid", "309", "content",
                "{\"liveid\":" + liveId + ",\"positionid\":1,\"type\":6,\"userid\":" + viewer + "}");
        // The screen asks the viewer with a ConfirmDialog tagged with its simple class name.
        return (ConfirmDialog) dialogFragment(activity, ConfirmDialog.class.getSimpleName());
    }

    @Test
    public void aViewerTakesTheSeatTheAnchorInvitesThemTo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long anchor = otherUser();
        long liveId = liveRoom(anchor, "");
        ActivityController<VoiceLiveActivity> controller = viewerJoins(app, liveId);
        VoiceLiveActivity activity = controller.get();
        invitationToTheSecondSeat(anchor, liveId, activity).getDialog().findViewById(R.id.ok).performClick();
        // Accepting seats the viewer on the second seat on the server.
        ImApp.waitFor(() -> page(app, liveId).connectlist.get(1).userid == viewer);
        controller.pause().stop().destroy();
    }

    @Test
    public void theAnchorTakesASeatedViewerOffTheSeatAndTheRoomNoLongerHearsThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long anchor = otherUser();
        long liveId = liveRoom(anchor, "");
        // The anchor here acts only on the server and never joins the channel, so the seated
        // viewer is the only broadcaster the listener sees.
        listen(liveId);
        ActivityController<VoiceLiveActivity> controller = viewerJoins(app, liveId);
        VoiceLiveActivity activity = controller.get();
        takeFirstSeat(activity);
        ImApp.waitFor(() -> onAir.size() == 1);

        // the anchor removes the viewer from the first seat (server action 309), and the room is told
        as(anchor, 309, "liveid", liveId, "positionid", 0, "type", 1, "userid", viewer);
        roomCommand(anchor, liveId, "VoiceLive", "actid", "309", "content",
                "{\"liveid\":" + liveId + ",\"positionid\":0,\"type\":1,\"userid\":" + viewer + "}");
        // The command alone takes the viewer off the seat and off the air: onAir's only entry, the
        // viewer, goes offline.
        ImApp.waitFor(() -> offAir.contains(onAir.get(0)));
        assertFalse(activity.getConnectersView().isConnectedUser());
        // Off the seat, the viewer has the room's mute button back and no mic button.
        AppTests.assertOnScreen(((View) activity.findViewById(R.id.micphoneview).getParent()).findViewById(R.id.mute));
        assertFalse(activity.findViewById(R.id.micphoneview).isShown());
        controller.pause().stop().destroy();
    }

    @Test
    public void aViewerIsToldWhenTheAnchorClosesTheRoomAndLeavesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long anchor = otherUser();
        long liveId = liveRoom(anchor, "");
        ActivityController<VoiceLiveActivity> controller = viewerJoins(app, liveId);
        VoiceLiveActivity activity = controller.get();

        // the anchor closes the room (server action 325) and the IM server destroys its chat room
        as(anchor, 325, "liveid", liveId);
        // Both steps are needed: the server action closes the room, and the chat-room manager
        // reports that the chat room named by the liveId is gone.
        EMClient.getInstance().chatroomManager().destroyed(String.valueOf(liveId), "night talk");
        // The screen tells the viewer with a ConfirmDialog tagged liveroomdestroy, and its ok
        // finishes the screen.
        ConfirmDialog told = (ConfirmDialog) dialogFragment(activity, "liveroomdestroy");
        told.getDialog().findViewById(R.id.ok).performClick();
        ImApp.waitFor(activity::isFinishing);
        controller.pause().stop().destroy();
    }

    @Test
    public void theAnchorMutesAMemberOnASeatAndTheSeatShowsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<VoiceLiveActivity> controller = anchorOnAir(app);
        VoiceLiveActivity activity = controller.get();
        long liveId = activity.getConversationId();
        memberOnTheFirstSeat(activity);
        // Child 1 of the seats view is the first seat, where memberOnTheFirstSeat put the member.
        View seat = activity.getConnectersView().getChildAt(1);

        // the anchor mutes the seat from its menu
        later();
        seat.findViewById(R.id.top_layout).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // R.id.mute names both this menu item and the seat's mute mark that is checked below.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.mute));
        // The server flags seat 0 as muted before the seat shows its mark.
        ImApp.waitFor(() -> page(app, liveId).connectlist.get(0).ismute);
        ImApp.waitFor(() -> seat.findViewById(R.id.mute).isShown());
        controller.pause().stop().destroy();
    }

    @Test
    public void theAnchorPutsAMemberOnASeatOutOfTheRoomFromTheirCard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<VoiceLiveActivity> controller = anchorOnAir(app);
        VoiceLiveActivity activity = controller.get();
        long liveId = activity.getConversationId();
        long member = memberOnTheFirstSeat(activity);

        // the seat's menu opens the member's card, whose block button puts them out once confirmed
        View card = theFirstSeatsCard(activity);
        later();
        // Block asks for confirmation in a ConfirmDialog, and its ok puts the member out.
        card.findViewById(R.id.block).performClick();
        dialog(activity, ConfirmDialog.class.getSimpleName()).findViewById(R.id.ok).performClick();
        // userid 0 means the first seat is empty again.
        ImApp.waitFor(() -> page(app, liveId).connectlist.get(0).userid == 0);
        // Every member left in the server's list must differ from the one put out.
        for (com.sytavik.welretra.protocol.model.LiveMember left : ((AppComponent) app).apiService()
                .fetchLiveRoomMembers(new LiveRoomPageParam(liveId)).blockingFirst().getData().memlist) {
            assertTrue(left.uid != member);
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void theAnchorForbidsAMemberToSpeakFromTheirCard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<VoiceLiveActivity> controller = anchorOnAir(app);
        VoiceLiveActivity activity = controller.get();
        long liveId = activity.getConversationId();
        long member = memberOnTheFirstSeat(activity);

        // the card's report button, for the anchor, asks how long the member stays silenced: one day
        theFirstSeatsCard(activity).findViewById(R.id.report).performClick();
        // The duration dialog's confirm takes its preselected choice without another being picked.
        dialog(activity, ForbiddenDurationDialog.class.getSimpleName()).findViewById(R.id.confirm).performClick();
        ImApp.waitFor(() -> {
            String reports;
            synchronized (ImAppRunner.SERVER.store) {
                // The reports are serialized under the store's monitor and parsed outside it.
                reports = ImAppRunner.SERVER.store.reports.toString();
            }
            for (JsonElement r : JsonParser.parseString(reports).getAsJsonArray()) {
                JsonObject report = r.getAsJsonObject();
                // The fields are joined through JsonElement.toString, so each must be a JSON
                // number; a quoted string such as "3" would not match member,liveId,3,1.
                if ((member + "," + liveId + ",3,1").equals(report.get("userid") + "," + report.get("groupid") + ","
                        + report.get("type") + "," + report.get("forbiddenday"))) return true;
            }
            return false;
        });
        controller.pause().stop().destroy();
    }

    @Test
    public void aViewerBlocksTheAnchorFromTheirCardAndUnblocksThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long anchor = otherUser();
        ActivityController<VoiceLiveActivity> controller = viewerJoins(app, liveRoom(anchor, ""));
        VoiceLiveActivity activity = controller.get();

        // the anchor's portrait opens their card; its block button, once confirmed, leaves only unblock
        later();
        // headerlayout of child 0 is the anchor's portrait, which opens their
        // PersonDialogFragment.
        activity.getConnectersView().getChildAt(0).findViewById(R.id.headerlayout).performClick();
        View card = dialog(activity, PersonDialogFragment.class.getSimpleName());
        ImApp.waitFor(() -> card.findViewById(R.id.block).isShown());
        later();
        card.findViewById(R.id.block).performClick();
        dialog(activity, ConfirmDialog.class.getSimpleName()).findViewById(R.id.ok).performClick();
        // After the confirm, the card swaps its block button for unblock.
        ImApp.waitFor(() -> card.findViewById(R.id.unblock).isShown());

        // unblock: the anchor is blocked no more, and the card offers follow and block again
        later();
        card.findViewById(R.id.unblock).performClick();
        ImApp.waitFor(() -> card.findViewById(R.id.block).isShown());
        AppTests.assertOnScreen(card.findViewById(R.id.follow));
        // The local block list is cleared too, not only the card.
        assertFalse(BlockManager.getInstance().isBlocked(anchor));
        controller.pause().stop().destroy();
    }

    @Test
    public void aRefusedExitOfAnotherMemberReportsTheServersCode() throws Exception {
        long anchor = otherUser();
        long liveId = liveRoom(anchor, "");
        ImApp.signIn();
        // only the anchor may put another member out: the server refuses a viewer with its code
        List<Throwable> refused = new LiveBroadcastViewModel(RuntimeEnvironment.getApplication())
                .leaveRoomForUser(liveId, anchor).test().awaitDone(10, TimeUnit.SECONDS).errors();
        // A refusal arrives as RxCompose.MResponseThrowable carrying the server's response, and
        // the test reads its code from that response.
        assertTrue(refused.get(0) instanceof RxCompose.MResponseThrowable);
        assertEquals(3091, ((RxCompose.MResponseThrowable) refused.get(0)).response.getCode());
    }

    @Test
    public void aMemberOnASeatLeavesTheRoomAndTheSeatIsFreeAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<VoiceLiveActivity> controller = anchorOnAir(app);
        VoiceLiveActivity activity = controller.get();
        long liveId = activity.getConversationId();
        long member = memberOnTheFirstSeat(activity);
        View seat = activity.getConnectersView().getChildAt(1);

        // the member leaves (server action 311), and the room is told
        as(member, 311, "liveid", liveId);
        roomCommand(member, liveId, "VoiceLive", "actid", "311", "content",
                "{\"liveid\":" + liveId + ",\"userid\":" + member + ",\"onlinecount\":1}");
        ImApp.waitFor(() -> !seat.findViewById(R.id.header).isShown());
        // isConnectedUser with a user id asks about that member and not about the signed-in user.
        assertFalse(activity.getConnectersView().isConnectedUser(member));
        controller.pause().stop().destroy();
    }

    @Test
    public void aViewerSeesTheRoomOffAirOnceTheAnchorLeaves() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long anchor = otherUser();
        long liveId = liveRoom(anchor, "");
        ActivityController<VoiceLiveActivity> controller = viewerJoins(app, liveId);
        VoiceLiveActivity activity = controller.get();
        // unlive stays hidden while the anchor is in the room.
        assertFalse(activity.findViewById(R.id.unlive).isShown());

        // the anchor leaves (server action 311), and the room is told
        as(anchor, 311, "liveid", liveId);
        roomCommand(anchor, liveId, "VoiceLive", "actid", "311", "content",
                "{\"liveid\":" + liveId + ",\"userid\":" + anchor + ",\"onlinecount\":1}");
        ImApp.waitFor(() -> activity.findViewById(R.id.unlive).isShown());
        // Once the anchor has left, the viewer's screen also leaves the channel.
        assertFalse(activity.getLiveManager().isJoinedChannel());
        controller.pause().stop().destroy();
    }

    @Test
    public void aViewerRefusesTheSeatTheAnchorInvitesThemTo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long anchor = otherUser();
        long liveId = liveRoom(anchor, "");
        ActivityController<VoiceLiveActivity> controller = viewerJoins(app, liveId);
        VoiceLiveActivity activity = controller.get();
        invitationToTheSecondSeat(anchor, liveId, activity).getDialog().findViewById(R.id.cancel).performClick();
        // the refusal (server action 308, type 3) withdraws the invitation: the seat can no longer be taken by it
        ImApp.waitFor(() -> activity.getViewModel().getMicActionData().getValue() != null
                && activity.getViewModel().getMicActionData().getValue().data.type == 3);
        try {
            // Taking the second seat after the refusal must fail with a message naming no
            // invitation.
            as(viewer, 308, "liveid", liveId, "positionid", 1, "type", 2);
            throw new AssertionError("the refused seat was taken");
        } catch (RuntimeException refused) {
            assertTrue(refused.getMessage().contains("no invitation"));
        }
        // The second seat, connectlist index 1, stays empty.
        assertEquals(0, page(app, liveId).connectlist.get(1).userid);
        controller.pause().stop().destroy();
    }

    @Test
    public void theMembersPageListsWhoJoinsOnceTheRoomIsTold() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<VoiceLiveActivity> controller = anchorOnAir(app);
        VoiceLiveActivity activity = controller.get();
        long liveId = activity.getConversationId();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        // instantiateItem returns the fragment that the adapter already holds for page 2, the
        // members page, and not a new one.
        LiveMembersFragment members = (LiveMembersFragment) ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter()
                .instantiateItem(activity.findViewById(R.id.viewpager), 2);
        RecyclerView list = ImApp.find(members.getView(), RecyclerView.class);
        // At first the list holds only the anchor.
        ImApp.waitFor(() -> list.getAdapter().getItemCount() == 1);

        long viewer = otherUser();
        as(viewer, 305, "liveid", liveId, "password", "");
        // The command's onlinecount 2 counts the anchor and the viewer, and the page then lists
        // both.
        roomCommand(viewer, liveId, "VoiceLive", "actid", "305", "content", "{\"liveid\":" + liveId + ",\"onlinecount\":2}");
        ImApp.waitFor(() -> list.getAdapter().getItemCount() == 2);
        controller.pause().stop().destroy();
    }

    /** The device's media store as the room's music list reads it: one song, a file of this test. */
    public static class OneSong extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; the test sets the path before
         * registering the provider.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The cursor takes the caller's columns and fills one row in order with a title, a
            // singer and the path. The caller must therefore ask for exactly three columns, or
            // addRow throws.
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{"night song", "a singer", path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void theAnchorPlaysASongThatTheRoomHearsUnlessTheMicIsOffOrTheSongPaused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        java.io.File song = new java.io.File(app.getFilesDir(), "night.mp3");
        // Three arbitrary bytes: the file only has to exist at the path that the music list reads.
        java.nio.file.Files.write(song.toPath(), new byte[]{1, 2, 3});
        OneSong.path = song.getPath();
        // Registered under MediaStore's authority, so the screen's queries to the media store
        // reach OneSong.
        Robolectric.setupContentProvider(OneSong.class, MediaStore.AUTHORITY);
        ActivityController<VoiceLiveActivity> controller = anchorOnAir(app);
        VoiceLiveActivity activity = controller.get();
        List<Integer> levels = new CopyOnWriteArrayList<>();
        // A second audience engine with uid 8 records every total volume that it reports.
        RtcEngine ear = RtcEngine.create(app, "listener", new IRtcEngineEventHandler() {
            @Override
            public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
                levels.add(totalVolume);
            }
        });
        ear.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        ear.setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_AUDIENCE);
        ear.joinChannel("listener", String.valueOf(activity.getConversationId()), null, 8);
        // Volume reports every 100 ms with a smoothing factor of 3, Agora's two arguments.
        ear.enableAudioVolumeIndication(100, 3);

        later();
        activity.findViewById(R.id.music).performClick();
        View player = dialog(activity, "AgoraAudioMixingDialog");
        // The player has read the song's title from OneSong.
        ImApp.waitFor(() -> ((TextView) player.findViewById(R.id.music_name)).getText().toString().equals("night song"));
        // the player starts the song as it opens; its play button then pauses it
        ImApp.waitFor(() -> !levels.isEmpty() && levels.get(levels.size() - 1) > 0);
        // the anchor's mic button silences the room, and lets it hear again
        View mic = activity.findViewById(R.id.micphoneview);
        later();
        // The mic button toggles. Each wait checks only the latest report, so earlier non-zero
        // levels do not count.
        mic.performClick();
        ImApp.waitFor(() -> levels.get(levels.size() - 1) == 0);
        later();
        mic.performClick();
        ImApp.waitFor(() -> levels.get(levels.size() - 1) > 0);
        // With the mic on, pausing the song drops the last level to 0, so the song was the only
        // sound.
        player.findViewById(R.id.play).performClick();
        ImApp.waitFor(() -> levels.get(levels.size() - 1) == 0);
        // This test's own engine leaves its channel here; destroying the screen does not touch it.
        ear.leaveChannel();
        controller.pause().stop().destroy();
    }
}
