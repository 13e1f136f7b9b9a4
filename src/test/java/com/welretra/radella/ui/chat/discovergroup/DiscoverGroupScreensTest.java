/*
 * Covers two flows against the test backend. The chat place, opened through ARouter
 * "/chat/chatplace", shows a tips panel that can be closed; the closed state holds for the next
 * opening, and the right button leads to the message settings. The group recommendation flow
 * creates a group directly through QunMemberCache.createQun, then walks the discover screen, the
 * recommend editor and the group chooser. Because Robolectric only records the activities an app
 * starts, the test builds each started screen itself and passes each result back by hand with
 * receiveResult.
 */
package com.welretra.radella.ui.chat.discovergroup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sytavik.welretra.protocol.model.Qun.QunCreation;
import com.welretra.radella.AppTests;
import com.welretra.radella.R;
import com.welretra.radella.ui.post.FeedTestSupport;
import com.welretra.radella.ui.setting.MessageSettingActivity;
import com.welretra.radella.ui.user.PeopleTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.qun.QunMemberCache;

/** The chat place, and recommending one's own group from the discover-groups screen. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverGroupScreensTest {

    @Test
    public void chatPlaceShowsItsDescriptionUntilClosedAndOpensTheMessageSettings() {
        PeopleTestSupport.signIn();
        ARouter.getInstance().build("/chat/chatplace").navigation();
        // The navigation above only queues the start; FeedTestSupport.startedActivity is used to
        // obtain the ChatPlaceActivity it asked for.
        ChatPlaceActivity place = FeedTestSupport.startedActivity(ChatPlaceActivity.class);
        View description = place.findViewById(R.id.setting_layout);
        AppTests.assertOnScreen(FeedTestSupport.withText(description, TextView.class, place.getString(R.string.setting_msge_chatplace_tips)));
        AppTests.assertOnScreen(place.findViewById(R.id.btnRight));

        place.findViewById(R.id.close).performClick();
        assertEquals(View.GONE, description.getVisibility());
        // the user's choice stays on the next opening
        ARouter.getInstance().build("/chat/chatplace").navigation();
        // A fresh instance is read here, so a GONE panel shows that the closed choice was stored
        // beyond the first instance.
        assertEquals(View.GONE, FeedTestSupport.startedActivity(ChatPlaceActivity.class).findViewById(R.id.setting_layout).getVisibility());

        // The button is clicked on the first instance, which is still alive after the second one
        // was built.
        place.findViewById(R.id.btnRight).performClick();
        FeedTestSupport.startedActivity(MessageSettingActivity.class);
    }

    @Test
    public void anOwnGroupIsRecommendedAndListedFirst() {
        PeopleTestSupport.signIn();
        // The group is created straight on the backend so that the chooser has one of the user's
        // own groups to list. Its head URL follows the same "/files/" form as an uploaded file.
        QunCreation creation = QunCreation.defaultNormalQun();
        creation.groupname = "Recommended rowers";
        creation.groupheadurl = "/files/head.png";
        // blockingFirst waits for the first response, and code 0 is taken as success before the
        // screens are opened.
        assertEquals(0, QunMemberCache.getInstance().createQun(creation).blockingFirst().getCode());

        DiscoverGroupActivity discover = Robolectric.buildActivity(DiscoverGroupActivity.class).setup().get();
        // The discover screen's right button opens the recommendation editor, which the next line
        // picks up.
        discover.findViewById(R.id.btnRight).performClick();
        DiscoverRecommendEditActivity edit = FeedTestSupport.startedActivity(DiscoverRecommendEditActivity.class);
        AppTests.assertOnScreen(edit.findViewById(R.id.icon_group));

        // the group is chosen among the user's own
        edit.findViewById(R.id.icon_group).performClick();
        // getNextStartedActivity consumes the chooser's intent. Building the chooser with that
        // same intent gives it whatever extras the editor put there.
        Intent choosing = shadowOf(edit).getNextStartedActivity();
        ChooseRecommendGroupsActivity chooser = Robolectric.buildActivity(ChooseRecommendGroupsActivity.class, choosing).setup().get();
        RecyclerView groups = PeopleTestSupport.list(chooser);
        // The user's groups load asynchronously, so the test waits for the row before clicking it.
        PeopleTestSupport.waitFor(() -> FeedTestSupport.withText(groups, TextView.class, "Recommended rowers") != null);
        FeedTestSupport.withText(groups, TextView.class, "Recommended rowers").performClick();
        // The chooser's result intent is returned under the editor's original intent, which is
        // what the editor would get once the chooser finished.
        shadowOf(edit).receiveResult(choosing, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        AppTests.assertOnScreen(FeedTestSupport.withText(edit.findViewById(R.id.layout), TextView.class, "Recommended rowers"));

        ((EditText) edit.findViewById(R.id.recommend_group_desc)).setText("Come row with us");
        edit.findViewById(R.id.btn_commit).performClick();
        // The commit is sent asynchronously, and the editor finishes only after it, so the test
        // waits for isFinishing.
        PeopleTestSupport.waitFor(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // back on the discover screen the list reloads with the recommended group first
        shadowOf(discover).receiveResult(edit.getIntent(), Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        RecyclerView list = PeopleTestSupport.list(discover);
        // Child 0 is the first laid-out row, so its name being the new group's shows that the
        // reloaded list puts the recommended group first.
        PeopleTestSupport.waitFor(() -> PeopleTestSupport.rows(list) > 0
                && "Recommended rowers".equals(((TextView) list.getChildAt(0).findViewById(R.id.group_name)).getText().toString()));
        AppTests.assertOnScreen(list.getChildAt(0).findViewById(R.id.group_name));
    }
}
