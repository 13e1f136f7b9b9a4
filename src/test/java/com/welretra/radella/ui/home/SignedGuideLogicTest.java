package com.welretra.radella.ui.home;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.app.AppCompatActivity;

import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.ui.post.FeedTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The sign-in reminder on the Mine tab: shown while the config opens signing and the user has neither signed nor looked today. */
@RunWith(ImAppRunner.class)
public class SignedGuideLogicTest {

    private static boolean badge(AppCompatActivity owner) {
        List<Boolean> shown = new ArrayList<>();
        SignedGuideLogic.displaySignGuideBadge(owner, owner, shown::add);
        FeedTestSupport.waitFor(() -> !shown.isEmpty());
        return shown.get(0);
    }

    @Test
    public void theBadgeShowsUntilTheMineTabIsOpenedToday() {
        FeedTestSupport.signIn();
        AppCompatActivity owner = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        app.locale.PrefsUtil.putLong(owner, SignedGuideLogic.Companion.getSignGuideUserTag(owner), 0);

        assertEquals(true, badge(owner));
        // the main screen marks the day when the Mine tab opens
        SignedGuideLogic.setClickedToday(owner);
        assertEquals(false, badge(owner));
    }
}
