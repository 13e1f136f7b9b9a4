/*
 * Seeds fourteen labels in the server store and opens the hobby step, then waits for its label
 * list to bind. The first shown check box is matched back to its label id by its text, then
 * checked, and next is pressed. The test expects the main welcome screen to start and the server
 * to hold exactly that one id as the user's hobbies. firstLabel lays the list out by hand, and
 * find walks the view tree to reach the list.
 */
package com.welretra.radella.ui.authorize;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.AppTests;
import com.welretra.radella.R;
import com.welretra.radella.WelretraActivity;
import com.welretra.radella.ui.ShellTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Collections;

import stubs.server.Store;

/** The hobby step of sign-up: a picked label is kept with the account, then the main screen opens. */
@RunWith(RobolectricTestRunner.class)
public class HobbyActivityTest {
    @Test
    public void aPickedHobbyIsKeptWithTheAccount() {
        Store.User user = ShellTests.signInGuest();
        synchronized (ShellTests.server().store) {
            // The labels have ids h0 to h13 and texts "Hobby 0" to "Hobby 13"; the text is what
            // the check box shows, which is how the picked one is matched back.
            for (int i = 0; i < 14; i++) {
                Store.Label label = new Store.Label();
                label.id = "h" + i;
                label.name = "hobby " + i;
                label.text = "Hobby " + i;
                ShellTests.server().store.labels.add(label);
            }
        }
        HobbyActivity activity = Robolectric.buildActivity(HobbyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HobbyActivity.class)).setup().get();
        // The labels come from the server, so the list is polled until a check box is bound.
        ShellTests.waitFor(() -> firstLabel(activity) != null);
        CheckBox picked = firstLabel(activity);
        String pickedId = null;
        synchronized (ShellTests.server().store) {
            for (Store.Label label : ShellTests.server().store.labels) {
                // There is no break: with unique texts only one label matches, but if two shared a
                // text, the last one would win.
                if (label.text.contentEquals(picked.getText())) pickedId = label.id;
            }
        }
        picked.setChecked(true);
        TextView next = activity.findViewById(R.id.tv_next);
        AppTests.assertOnScreen(next);
        assertEquals(activity.getString(R.string.next), next.getText().toString());
        next.performClick();

        ShellTests.waitFor(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(WelretraActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        synchronized (ShellTests.server().store) {
            // The whole list is compared, so exactly the one picked id is allowed, with no extra
            // or repeated entries.
            assertEquals(Collections.singletonList(pickedId), ShellTests.server().store.hobbies.get(user.id));
        }
    }

    private static CheckBox firstLabel(HobbyActivity activity) {
        RecyclerView list = find(activity.getWindow().getDecorView());
        // Raw ints used as measure specs have no mode bits set, so both are UNSPECIFIED with sizes
        // 1080 and 4000; the layout then gives the list that box.
        list.measure(1080, 4000);
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only a direct child that is itself a CheckBox counts; the first one in child order
            // is returned, and a box wrapped in another view is skipped.
            if (list.getChildAt(i) instanceof CheckBox) return (CheckBox) list.getChildAt(i);
        }
        return null;
    }

    private static RecyclerView find(android.view.View view) {
        // Depth first in child order: the first RecyclerView found is returned, and null if the
        // tree holds none.
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
