/*
 * Tests that a link built by LinkRouter and dispatched by LinkHandler starts the screen its path
 * names through ARouter's route tables. The user link must start UserMainActivity, and creating
 * that activity from the started intent must put uid 42 into its userId field; the rewards link
 * must start nothing. nextStarted polls the shadow application for the next started activity.
 */
package app.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.welretra.radella.ui.user.UserMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Links open their screens through ARouter's route tables, with the link's values injected. */
@RunWith(RobolectricTestRunner.class)
public class LinkRouteTest {

    @Test
    public void userLinkOpensTheUserPageWithItsUid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // intentFromLink turns the JSON link into an intent whose data URI LinkHandler then reads.
        Intent link = LinkRouter.intentFromLink(app, "{\"path\":\"/user/main\",\"extra\":{\"uid\":42}}");

        new LinkHandler(app, link.getData()).dispatch();

        Intent started = nextStarted(app);
        assertNotNull("no screen opened", started);
        assertEquals(UserMainActivity.class.getName(), started.getComponent().getClassName());
        // Building and creating the activity from the started intent means uid 42 must reach
        // userId by the time create() returns.
        UserMainActivity page = Robolectric.buildActivity(UserMainActivity.class, started).create().get();
        assertEquals(42L, page.userId);
    }

    @Test
    public void rewardsLinkHasNoScreenOfItsOwnAndStaysOnThePageShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent link = LinkRouter.intentFromLink(app, "{\"path\":\"/notice/rewardsactivity\",\"extra\":{}}");

        new LinkHandler(app, link.getData()).dispatch();

        assertNull(nextStarted(app));
    }

    /** ARouter starts a route on its own thread once interceptors are registered: waits up to 2 s. */
    private static Intent nextStarted(Application app) throws InterruptedException {
        // 40 rounds of 50 ms, idling the main looper each round so queued work can run; returns
        // null when nothing started, which the rewards test relies on.
        for (int wait = 0; wait < 40; wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(50);
        }
        return null;
    }
}
