/*
 * Calls WelretraUserNameView.bindUserName on a plain TextView, with users built from a name and an
 * account level. Level 3 gets an image span and a clickable span that opens a dialog. Levels 1 and
 * 6 give plain text, cut short with "..." when the name is long.
 */
package com.welretra.radella.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.welretra.radella.R;
import com.welretra.radella.model.bean.UserInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A VIP's name carries a crown that opens the VIP notice; other names are shown as they are. */
@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class WelretraUserNameViewTest {

    /**
     * Only the name and the account level are set; the expected results depend on these two alone.
     */
    private static UserInfoBean user(String name, int level) {
        UserInfoBean user = new UserInfoBean();
        user.setUsername(name);
        user.setAccountLevel(level);
        return user;
    }

    @Test
    public void aCrownLevelNameOpensTheVipNoticeWhichClosesAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView view = new TextView(activity);
        WelretraUserNameView.bindUserName(view, user("Layla", 3));

        Spanned text = (Spanned) view.getText();
        // Two spaces and an i follow the name. Exactly one SizedImageSpan sits in the text, and
        // the first ClickableSpan opens the notice dialog.
        assertEquals("Layla  i", text.toString());
        assertEquals(1, text.getSpans(0, text.length(), SizedImageSpan.class).length);
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(view);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The iv_delete view in the dialog is what closes it.
        dialog.findViewById(R.id.iv_delete).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void otherLevelsShowTheNameAndLongNamesAreShortened() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView view = new TextView(activity);
        // At level 1 the text is just the name.
        WelretraUserNameView.bindUserName(view, user("Sami", 1));
        assertEquals("Sami", view.getText().toString());
        WelretraUserNameView.bindUserName(view, user("abcdefghijklmnopqrstuvwxy", 6));
        // The 25-letter name keeps its first 19 letters and gains "...", 22 characters in all.
        assertEquals("abcdefghijklmnopqrs...", view.getText().toString());
    }
}
