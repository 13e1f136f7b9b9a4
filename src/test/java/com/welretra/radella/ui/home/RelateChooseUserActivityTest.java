/*
 * Checks that RelateChooseUserActivity returns the checked friend in its result. The signed-in
 * user and a new user are made mutual followers in the stub store. The picker is started for a
 * result from a host activity and rebuilt from the recorded intent. Once its list has rows, the
 * list is laid out by hand so the friend's checkbox exists. The checkbox is clicked and the
 * complete menu item finishes the screen.
 */
package com.welretra.radella.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.R;
import com.welretra.radella.im.ImApp;
import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.model.bean.UserInfoOtherBean;
import com.welretra.radella.ui.post.FeedTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import stubs.server.Store;

/** The user picker hands the checked friends back to the screen that opened it. */
@RunWith(ImAppRunner.class)
public class RelateChooseUserActivityTest {

    @Test
    public void theCheckedFriendsComeBack() {
        Store.User me = FeedTestSupport.signIn();
        Store store = FeedTestSupport.server().store;
        Store.User friend;
        synchronized (store) {
            friend = store.newUser(0);
            friend.nickname = "Noor";
            friend.following.add(me.id);
            // The follow is set both ways, making the new user a friend of the signed-in user for
            // the picker to list.
            me.following.add(friend.id);
        }
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The test only checks what this call starts: the picker, with request code 1.
        RelateChooseUserActivity.startChooseUser(host, false, new ArrayList<>(), 5);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        RelateChooseUserActivity picker = Robolectric.buildActivity(RelateChooseUserActivity.class, started.intent).setup().get();
        View root = picker.getWindow().getDecorView();
        // the list of the friends (the screen's first list), once it has rows
        RecyclerView list = ImApp.find(root, RecyclerView.class);
        // Waits for an adapter with at least one row, because the friends arrive from the stub
        // backend after setup.
        FeedTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // the list shares the screen with the picker's own views: lay it out at a phone's size
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        // Measuring at exactly 720 by 1200 and laying out over that area makes the list create its
        // row views. Without this, checkBox could find nothing to click.
        list.layout(0, 0, 720, 1200);
        FeedTestSupport.checkBox(list, "Noor").performClick();
        shadowOf(picker).clickMenuItem(R.id.menu_complete);

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        @SuppressWarnings("unchecked")
        ArrayList<UserInfoOtherBean> back = (ArrayList<UserInfoOtherBean>) shadowOf(picker).getResultIntent().getSerializableExtra("result_friends");
        assertEquals(1, back.size());
        // The bean's identity id is a String, so the store's long id is converted with
        // String.valueOf before comparing.
        assertEquals(String.valueOf(friend.id), back.get(0).getIdentity().getId());
    }
}
