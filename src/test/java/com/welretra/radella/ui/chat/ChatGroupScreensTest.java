/*
 * Covers three chat-group screens in Robolectric. The group list is filled from the stub backend
 * after groups are created through QunMemberCache. The name editor is opened with the intent that
 * launchEditor builds, and it either returns the trimmed name or refuses a blank one. The map
 * marker screen must still show its marker and camera target after the activity is recreated.
 */
package com.welretra.radella.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.welretra.radella.R;
import com.welretra.radella.ui.post.FeedTestSupport;
import com.welretra.radella.ui.user.PeopleTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.sytavik.welretra.protocol.model.Qun.QunCreation;
import app.qun.QunMemberCache;
import stubs.server.Store;

/** The group list of the signed-in user, and the editor and the map that the group settings open. */
@RunWith(RobolectricTestRunner.class)
public class ChatGroupScreensTest {

    private static void createGroup(String name) {
        QunCreation creation = QunCreation.defaultNormalQun();
        creation.groupname = name;
        creation.groupheadurl = "/files/head.png";
        // A response code of 0 is the success that the test requires before going on.
        assertEquals(0, QunMemberCache.getInstance().createQun(creation).blockingFirst().getCode());
    }

    @Test
    public void groupListShowsTheUsersGroupsFromTheBackendWithTheirCount() {
        // Both groups are created by the signed-in user; the owner of "Joined" is then changed to
        // the other user, so the list holds one owned group and one joined group.
        PeopleTestSupport.signIn();
        Store.User other = PeopleTestSupport.newUser("owner");
        createGroup("Joined");
        createGroup("Owned");
        PeopleTestSupport.setGroupOwner("Joined", other.id);

        ChatGroupListActivity activity = Robolectric.buildActivity(ChatGroupListActivity.class).setup().get();
        RecyclerView list = PeopleTestSupport.list(activity);
        String count = activity.getString(R.string.chat_group_count_multiple, 2);

        // The list is ready when it has three rows and shows the count text for two groups. The
        // names are read from rows 0 and 1 only.
        PeopleTestSupport.waitFor(() -> PeopleTestSupport.rows(list) == 3 && FeedTestSupport.withText(list, TextView.class, count) != null);
        // The names are compared as sets, so the test does not depend on the order of the two
        // groups.
        java.util.Set<String> names = new java.util.HashSet<>(java.util.Arrays.asList(name(list, 0), name(list, 1)));
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("Owned", "Joined")), names);
    }

    /**
     * Returns null when the row has no name view.
     */
    private static String name(RecyclerView list, int row) {
        TextView view = list.getChildAt(row).findViewById(R.id.name);
        return view == null ? null : view.getText().toString();
    }

    /** Opens the editor with the intent that the group settings build for the group's name. */
    private static ChatGroupEditorActivity openNameEditor(String name) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment settings = new Fragment();
        host.getSupportFragmentManager().beginTransaction().add(settings, "settings").commitNow();
        // launchEditor starts the editor from the given fragment, so the host's shadow records the
        // intent used to build the editor below.
        ChatGroupEditorActivity.launchEditor(settings, 7, "Name", name, false, 0, 30);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(ChatGroupEditorActivity.class, intent).setup().get();
    }

    @Test
    public void editedNameComesBackTrimmedOnSave() {
        ChatGroupEditorActivity editor = openNameEditor("Hikers");
        ((EditText) editor.findViewById(R.id.et)).setText("  Night hikers  ");

        shadowOf(editor).clickMenuItem(R.id.save);

        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // "  Night hikers  " comes back as "Night hikers" under EXTRA_MODIFY_CONTENT, with
        // RESULT_OK.
        assertEquals("Night hikers", shadowOf(editor).getResultIntent().getStringExtra(ChatGroupEditorActivity.EXTRA_MODIFY_CONTENT));
    }

    @Test
    public void theGroupsMapStillMarksItsPlaceAfterRotation() {
        // Permissions are granted first, because the map screen would otherwise not get that far.
        PeopleTestSupport.grantPermissions();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoogleMapMarker.class)
                .putExtra("title", "Hikers").putExtra("latitude", 30.04).putExtra("longitude", 31.24);
        ActivityController<GoogleMapMarker> controller = Robolectric.buildActivity(GoogleMapMarker.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // the rotated screen finds its restored map under the tag and sets it up again
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        SupportMapFragment fragment = (SupportMapFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag(SupportMapFragment.class.getSimpleName());
        GoogleMap[] map = new GoogleMap[1];
        // The assertions right below read map[0] straight after this call, so the test relies on
        // the callback having already run here.
        fragment.getMapAsync(m -> map[0] = m);
        assertEquals(1, map[0].getMarkers().size());
        assertEquals(30.04, map[0].getCameraTarget().latitude, 0);
    }

    @Test
    public void aBlankNameIsNotSaved() {
        ChatGroupEditorActivity editor = openNameEditor("Hikers");
        ((EditText) editor.findViewById(R.id.et)).setText("   ");

        shadowOf(editor).clickMenuItem(R.id.save);

        // For "   " the editor stays open and shows the empty-name tip instead of returning a
        // result.
        assertFalse(editor.isFinishing());
        assertEquals(editor.getString(R.string.chat_group_editor_empty_tip), ShadowToast.getTextOfLatestToast());
    }
}
