/*
 * Opens the group settings through ChatGroupSettingActivity.start for a group made over the API
 * with one other member. The test checks the member rows, the row labels and the group name; it
 * renames the group through ChatGroupEditorActivity, handing the editor's result back by hand, and
 * opens the group icon screen from the portrait row. Backend data arrives asynchronously, so each
 * step waits with ImApp.waitFor.
 */
package com.welretra.radella.ui.chat;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sytavik.welretra.protocol.model.Qun.QunCreation;
import com.welretra.radella.AppTests;
import com.welretra.radella.R;
import com.welretra.radella.im.ImApp;
import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.ui.post.FeedTestSupport;

import core.infra.app.AppComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The group settings, opened by their route as a group chat's detail button does: members, the name
 * renamed, the portrait row opening the group icon screen.
 */
@RunWith(ImAppRunner.class)
public class ChatGroupSettingActivityTest {
    /**
     * The API service is reached by casting the application to AppComponent, and the settings
     * screen is started from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns null while the name view is not present yet, so the wait below can keep polling.
     */
    private static String nameShown(ChatGroupSettingActivity settings) {
        TextView name = settings.findViewById(R.id.righttext);
        return name == null ? null : name.getText().toString();
    }

    @Test
    public void theSettingsShowTheMembersAndRenameTheGroup() {
        long me = ImApp.signIn();
        long other;
        synchronized (ImAppRunner.SERVER.store) {
            other = ImAppRunner.SERVER.store.newUser(1).id;
        }
        QunCreation creation = QunCreation.defaultNormalQun();
        creation.groupname = "hikers";
        // The signed-in user plus this member means the member list should reach two rows.
        creation.addMemberUids(new long[]{other});
        long groupId = ((AppComponent) app).apiService().createGroup(creation).blockingFirst().getData().qunid;

        ChatGroupSettingActivity.start(groupId, me);
        Intent[] started = new Intent[1];
        // start() fires its intent from the application asynchronously, so the application's
        // shadow is polled until the intent appears.
        ImApp.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        ChatGroupSettingActivity settings = Robolectric.buildActivity(ChatGroupSettingActivity.class, started[0]).setup().get();
        ImApp.waitFor(() -> "hikers".equals(nameShown(settings)) && settings.findViewById(R.id.members) != null
                && ((RecyclerView) settings.findViewById(R.id.members)).getChildCount() >= 2);
        AppTests.assertOnScreen(((RecyclerView) settings.findViewById(R.id.members)).getChildAt(0));
        TextView name = settings.findViewById(R.id.righttext);
        AppTests.assertOnScreen(name);
        // the rows show their labels and values only, no word of the row's layout
        View decor = settings.getWindow().getDecorView();
        AppTests.assertOnScreen(FeedTestSupport.shownText(decor, settings.getString(R.string.chat_group_not_disturb)));
        // None of these placeholder words may be shown anywhere in the window.
        for (String word : new String[]{"Righttext", "Subtext", "Description", "Switch button", "Bubble"}) {
            assertNull(word, FeedTestSupport.shownText(decor, word));
        }

        // the name row opens the editor; the saved name is the group's
        ((View) name.getParent()).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(settings).getNextStartedActivityForResult();
        ChatGroupEditorActivity editor = Robolectric.buildActivity(ChatGroupEditorActivity.class, edit.intent).setup().get();
        ((EditText) editor.findViewById(R.id.et)).setText("night hikers");
        shadowOf(editor).clickMenuItem(R.id.save);
        // The editor's result is passed back by hand, since Robolectric does not deliver it. The
        // settings screen should then send the rename and show the new name.
        shadowOf(settings).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        ImApp.waitFor(() -> "night hikers".equals(nameShown(settings)));

        // the owner's portrait row opens the group icon screen
        ((View) FeedTestSupport.withText(settings.getWindow().getDecorView(), TextView.class,
                settings.getString(R.string.chat_group_portrait)).getParent()).performClick();
        ShadowActivity.IntentForResult[] icon = new ShadowActivity.IntentForResult[1];
        // The icon screen may be started after an asynchronous step, so the started-for-result
        // intent is polled.
        ImApp.waitFor(() -> (icon[0] = shadowOf(settings).getNextStartedActivityForResult()) != null);
        ChatGroupIconActivity iconScreen = Robolectric.buildActivity(ChatGroupIconActivity.class, icon[0].intent).setup().get();
        AppTests.assertOnScreen(iconScreen.findViewById(R.id.changeIcon));
    }
}
