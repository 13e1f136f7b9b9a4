package com.welretra.radella.ui.setting;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.Window;
import android.widget.EditText;

import com.welretra.radella.R;
import com.welretra.radella.ui.ShellTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import stubs.server.Store;

/** The nickname row of the profile guide: a new name saved from the menu reaches the backend and closes the screen. */
@RunWith(RobolectricTestRunner.class)
public class NicknameModifyActivityTest {
    @Test
    public void aNewNicknameIsSavedAndClosesTheScreen() {
        Store.User me = ShellTests.signInGuest();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NicknameModifyActivity.class)
                .putExtra(UserProfileActivity.EXTRA_GUIDE, true);
        NicknameModifyActivity activity = Robolectric.buildActivity(NicknameModifyActivity.class, intent).setup().get();
        EditText input = activity.findViewById(R.id.et_nickname);
        String name = "nick" + me.id;
        // once the user's record has come in, the editable name field takes the focus
        ShellTests.waitFor(() -> {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            return input.hasFocus();
        });
        input.setText(name);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.save));
        ShellTests.waitFor(activity::isFinishing);
        synchronized (ShellTests.server().store) {
            assertEquals(name, me.nickname);
        }
    }
}
