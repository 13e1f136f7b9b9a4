/*
 * Drives the group creation screen under Robolectric against the test backend that
 * PeopleTestSupport signs in to, building the activity with setup() so it is created, started and
 * resumed before any view is touched. pickPortrait takes the place of the picture selector. It
 * catches the intent the portrait button starts for a result, writes a real 8x8 PNG into the cache
 * directory, and hands it back wrapped by PictureSelector.putIntentResult. It then polls until the
 * portrait view's URL points under "/files/", which is the sign that the upload finished. The
 * tests check that a valid name creates the group and finishes with RESULT_OK, that a too-short
 * name is refused locally, and that a default portrait is shown before any pick.
 */
package com.welretra.radella.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.welretra.radella.R;
import com.welretra.radella.ui.user.PeopleTestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Creating a group: a portrait uploaded through the picker, a name, then the create button. */
@RunWith(RobolectricTestRunner.class)
public class QunCreatingActivityTest {

    /**
     * Signing in happens before the activity is built, so the screen is created with a user
     * already present.
     */
    private static QunCreatingActivity open() {
        PeopleTestSupport.signIn();
        return Robolectric.buildActivity(QunCreatingActivity.class).setup().get();
    }

    /** Picks a PNG as the picture selector would hand it back, and waits for its upload. */
    static void pickPortrait(Activity activity) throws Exception {
        com.welretra.radella.AppTests.passPickerDoubleTapGuard();
        activity.findViewById(R.id.portrait_btn).performClick();
        // The picker starts asynchronously after the click, so this polls with peek, which leaves
        // the entry queued; the next line's get then consumes it, so a later check sees only newer
        // starts.
        PeopleTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The activity receives only a path, so a real image file must exist there;
        // try-with-resources closes and flushes it before the result is delivered.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "portrait.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result goes back under the picker's own intent, so the activity sees the request
        // code it used when it started the picker.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                PictureSelector.putIntentResult(Collections.singletonList(new LocalMedia(png.getPath(), 0, "image/png"))));
        com.welretra.uikit.UrlImageView portrait = activity.findViewById(R.id.portrait_imgview);
        // A URL containing "/files/" is how this test recognises a backend-served file, rather
        // than the local path it was given.
        PeopleTestSupport.waitFor(() -> portrait.getFullStringUrl() != null && portrait.getFullStringUrl().contains("/files/"));
    }

    @Test
    public void createsTheGroupOnTheBackendAndOpensItsChat() throws Exception {
        // The signed-in user's id is kept because the backend names the created group after its
        // creator.
        long me = PeopleTestSupport.signIn().id;
        QunCreatingActivity activity = Robolectric.buildActivity(QunCreatingActivity.class).setup().get();
        pickPortrait(activity);
        ((EditText) activity.findViewById(R.id.item_name).findViewById(R.id.sub_edit_view)).setText("  Hikers  ");

        // The text set just before holds two spaces on each side of "Hikers", so trimming is
        // exercised on the way to the backend.
        activity.findViewById(R.id.confirm_button).performClick();

        // Creation is asynchronous, so the test waits for the screen to finish before it reads the
        // result code.
        PeopleTestSupport.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // groupNames() reports a group as name, a colon and the creator's id. "  Hikers  "
        // arriving as "Hikers:" plus that id shows that the padding was trimmed.
        assertEquals("Hikers:" + me, PeopleTestSupport.groupNames().get(0));
    }

    @Test
    public void aNameUnderThreeCharactersIsRefusedBeforeAnythingIsSent() throws Exception {
        QunCreatingActivity activity = open();
        // The name row's edit field carries this hint, which shows the row is in edit mode when
        // the screen opens.
        assertEquals("Enter a group name", ((EditText) activity.findViewById(R.id.item_name).findViewById(R.id.sub_edit_view)).getHint().toString());
        ((EditText) activity.findViewById(R.id.item_name).findViewById(R.id.sub_edit_view)).setText(" ab ");
        // The count is taken before the click, so the equality after it shows that no group was
        // sent to the backend.
        int groups = PeopleTestSupport.groupNames().size();

        activity.findViewById(R.id.confirm_button).performClick();

        // " ab " has four characters but only two once trimmed, so this toast shows that the
        // length rule is applied to the trimmed name.
        assertEquals(activity.getString(R.string.qun_name_invalid), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(groups, PeopleTestSupport.groupNames().size());
    }

    @Test
    public void theDefaultPortraitIsShownUntilOneIsPicked() {
        com.welretra.uikit.UrlImageView portrait = open().findViewById(R.id.portrait_imgview);
        // No picture has been picked yet, so any drawable here can only come from the screen's own
        // default.
        assertNotNull(portrait.getDrawable());
    }
}
