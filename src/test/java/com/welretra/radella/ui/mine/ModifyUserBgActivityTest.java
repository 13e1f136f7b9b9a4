/*
 * Checks that a background applied in the preview screen reaches the server when the profile
 * editor is completed. The editor is built first, so it already exists when the preview applies.
 * The test then fires the editor's complete item and waits for the editor to finish. Only after
 * that does it read the stored user's background, under the store's lock.
 */
package com.welretra.radella.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;

import com.welretra.radella.R;
import com.welretra.radella.model.bean.ImageBean;
import com.welretra.radella.model.bean.UserInfoBean;
import com.welretra.radella.ui.ShellTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import stubs.server.Store;

/** The background preview: the background applied there is saved with the profile being edited. */
@RunWith(RobolectricTestRunner.class)
public class ModifyUserBgActivityTest {
    @Test
    public void anAppliedBackgroundIsSavedWithTheProfile() {
        Store.User me = ShellTests.signInGuest();
        UserInfoBean user = new UserInfoBean();
        // Only the id and a name are set on the bean the editor receives, and the name is built
        // from the id so it differs for each signed-in guest.
        user.setId(String.valueOf(me.id));
        user.setUsername("Bg " + me.id);
        ModifyUserInfoActivity editor = Robolectric.buildActivity(ModifyUserInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ModifyUserInfoActivity.class).putExtra("user", user)).setup().get();

        // the profile screen snapshots its header before it opens the preview
        UserInfoActivity.cacheBitmap = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        ImageBean bg = new ImageBean();
        // The URL embeds the user id, so the value asserted at the end belongs to this user.
        bg.setUrl("http://localhost/images/bg" + me.id + ".jpg");
        ModifyUserBgActivity preview = Robolectric.buildActivity(ModifyUserBgActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ModifyUserBgActivity.class).putExtra("bg", bg)).setup().get();
        // clickApply is called directly with a null view. Finishing has to happen within the call,
        // because the next line asserts it without waiting.
        preview.clickApply(null);
        assertTrue(preview.isFinishing());

        shadowOf(editor).clickMenuItem(R.id.menu_complete_userinfo);
        ShellTests.waitFor(editor::isFinishing);
        // The user's background is compared only after the editor finished, which marks the end of
        // the save round trip.
        synchronized (ShellTests.server().store) {
            assertEquals(bg.getUrl(), me.background);
        }
    }
}
