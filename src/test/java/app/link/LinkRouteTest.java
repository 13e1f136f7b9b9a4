package app.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.welretra.radella.ui.user.UserMainActivity;

import launcher.AppLauncher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Links open their screens through ARouter's route tables, with the link's values injected. */
@RunWith(AppLauncher.Runner.class)
public class LinkRouteTest {

    @Test
    public void userLinkOpensTheUserPageWithItsUid() {
        Application app = RuntimeEnvironment.getApplication();
        Intent link = LinkRouter.intentFromLink(app, "{\"path\":\"/user/main\",\"extra\":{\"uid\":42}}");

        new LinkHandler(app, link.getData()).dispatch();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen opened", started);
        assertEquals(UserMainActivity.class.getName(), started.getComponent().getClassName());
        UserMainActivity page = Robolectric.buildActivity(UserMainActivity.class, started).create().get();
        assertEquals(42L, page.userId);
    }
}
