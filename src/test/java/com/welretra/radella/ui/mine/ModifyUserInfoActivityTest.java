/*
 * Verifies that the profile editor sends a typed name and bio to the server. A helper builds the
 * editor from a bean for the signed-in user. The test fills both fields, checks the toolbar's
 * complete item and taps it. It then waits for the screen to finish before reading the stored user
 * under the store's lock.
 */
package com.welretra.radella.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.welretra.radella.R;
import com.welretra.radella.model.bean.UserInfoBean;
import com.welretra.radella.ui.ShellTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import stubs.server.Store;

/** Editing one's profile: the fields typed are saved on the server. */
@RunWith(RobolectricTestRunner.class)
public class ModifyUserInfoActivityTest {
    /** The profile screen as UserInfoActivity.gotoModifyUser opens it, for the signed-in user. */
    private static ModifyUserInfoActivity open(Store.User me) {
        UserInfoBean user = new UserInfoBean();
        user.setId(String.valueOf(me.id));
        // The bean's username is the user's stored nickname, so the assertion on the new name can
        // only pass after a save.
        user.setUsername(me.nickname);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModifyUserInfoActivity.class).putExtra("user", user);
        return Robolectric.buildActivity(ModifyUserInfoActivity.class, intent).setup().get();
    }

    @Test
    public void theTypedNameAndBioAreSaved() {
        Store.User me = ShellTests.signInGuest();
        ModifyUserInfoActivity activity = open(me);

        ((EditText) activity.findViewById(R.id.et_username)).setText("New Name");
        ((EditText) activity.findViewById(R.id.et_synopsis)).setText("about me");
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The title is compared as English text, so this line depends on the default-locale
        // strings.
        assertEquals("Complete", toolbar.getMenu().findItem(R.id.menu_complete_userinfo).getTitle().toString());
        shadowOf(activity).clickMenuItem(R.id.menu_complete_userinfo);
        // Finishing marks the end of the save round trip; reading the store before it could still
        // see the old values.
        ShellTests.waitFor(activity::isFinishing);

        synchronized (ShellTests.server().store) {
            assertEquals("New Name", me.nickname);
            assertEquals("about me", me.synopsis);
        }
    }
}
