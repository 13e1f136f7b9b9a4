package com.welretra.radella.im.livebroadcast;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupMenu;

import com.sytavik.welretra.lib.ui.ConfirmDialog;
import com.sytavik.welretra.protocol.model.LiveRoomPageParam;
import com.sytavik.welretra.protocol.model.NChatRoom;
import com.sytavik.welretra.protocol.model.NCreateChatRoomParam;
import com.welretra.radella.im.ImApp;
import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.im.R;

import core.infra.app.AppComponent;
import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A voice live room: its anchor opens it, goes on air in its channel, closes it and leaves. */
@RunWith(ImAppRunner.class)
public class VoiceLiveActivityTest {
    private final List<Integer> onAir = new CopyOnWriteArrayList<>();
    private final List<Integer> offAir = new CopyOnWriteArrayList<>();

    /** A listener of the room's channel, as another member's engine would be. */
    private void listen(long liveId) throws Exception {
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
        engine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        engine.setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_AUDIENCE);
        engine.joinChannel("listener", String.valueOf(liveId), null, 7);
    }

    private static boolean live(Application app, long liveId) {
        return ((AppComponent) app).apiService().fetchVoiceLivePageInfo(new LiveRoomPageParam(liveId))
                .blockingFirst().getData().liveinfo.livestatus;
    }

    @Test
    public void theAnchorGoesOnAirInTheRoomsChannelClosesTheRoomAndLeaves() throws Exception {
        ImApp.signIn();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
        NCreateChatRoomParam param = new NCreateChatRoomParam();
        param.liveroomname = "night talk";
        param.password = "";
        NChatRoom room = ((AppComponent) app).apiService().createChatRoom(param).blockingFirst().getData();
        listen(room.liveid);

        ActivityController<VoiceLiveActivity> controller = Robolectric.buildActivity(VoiceLiveActivity.class,
                new Intent(app, VoiceLiveActivity.class).putExtra("conversationId", room.liveid)).setup();
        VoiceLiveActivity activity = controller.get();
        // the page is loaded: the anchor starts the live
        ImApp.waitFor(() -> activity.findViewById(R.id.start_live).isShown());
        // the screen's resume counts as a tap of FastClickUtils' guard (wall-clock time): tap later than a double tap
        Thread.sleep(1000);
        activity.findViewById(R.id.start_live).performClick();
        ImApp.waitFor(() -> onAir.size() == 1);

        assertTrue(live(app, room.liveid));

        // the anchor closes the room from the room menu and confirms (taps further apart than a double tap)
        Thread.sleep(1000);
        activity.findViewById(R.id.liveroom_action_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.close_live_room));
        shadowOf(Looper.getMainLooper()).idle();
        ConfirmDialog confirm = (ConfirmDialog) activity.getSupportFragmentManager().findFragmentByTag("closeliveroom");
        confirm.getDialog().findViewById(R.id.ok).performClick();
        ImApp.waitFor(activity::isFinishing);
        assertFalse(live(app, room.liveid));

        controller.pause().stop().destroy();
        ImApp.waitFor(() -> offAir.contains(onAir.get(0)));
    }
}
