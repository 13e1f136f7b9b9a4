/*
 * Checks the popup built by PopupKt.popup from a layout. After show, the inflated layout is the
 * only child of bgView inside a showing window, and a tap on bgView dismisses it. The callback
 * given to customizeView runs with the content already attached to bgView.
 */
package com.welretra.radella.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.welretra.radella.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopupUtilTest {

    @Test
    public void showsTheLayoutOverADimmedBackgroundThatClosesOnTap() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PopupUtil popup = PopupKt.popup(activity, R.layout.rule_dialog);

        popup.show();

        assertTrue(popup.window.isShowing());
        assertEquals(1, popup.bgView.getChildCount());
        assertNotNull(popup.bgView.getChildAt(0).findViewById(R.id.titleView));

        // The tap lands on the dimmed background itself, not on the content, and that is what must
        // close the window.
        popup.bgView.performClick();
        assertFalse(popup.window.isShowing());
    }

    @Test
    public void customizerSeesTheAttachedContentBeforeItShows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] attached = {false};

        PopupKt.popup(activity, R.layout.rule_dialog)
                .customizeView((p, view) -> {
                    attached[0] = view.getParent() == p.bgView;
                    // The callback is a Kotlin function type, so the Java lambda must return Unit
                    // explicitly.
                    return kotlin.Unit.INSTANCE;
                })
                .show();

        assertTrue(attached[0]);
    }
}
