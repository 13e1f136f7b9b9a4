package app.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push payloads and deep links turned into the link intents of the screens they name. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class LinkRouterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static Intent push(String payload) {
        Intent intent = new Intent();
        intent.putExtra("menamobile", payload);
        return intent;
    }

    private static Object param(Uri uri, String key) throws Exception {
        // Each parameter is a JSON object with the value under "v", so numbers come back as Number
        // and text as String.
        return new JSONObject(uri.getQueryParameter(key)).get("v");
    }

    @Test
    public void pushForAPostOpensItsDetailForTheAddressedUser() throws Exception {
        Intent intent = LinkRouter.intentFromPush(context, push(
                "{\"type\":0,\"action\":{\"path\":\"/post/detail\",\"sendto\":77,"
                        + "\"extra\":{\"postid\":5,\"posteruserid\":9}}}"));

        assertNotNull(intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a context that is not an
        // activity, such as the application context used here.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Uri uri = intent.getData();
        assertEquals("welretra", uri.getScheme());
        assertEquals("link", uri.getHost());
        assertEquals("/post/detail", uri.getPath());
        // The payload's postid and posteruserid come out under the keys postId and postUserId.
        assertEquals(5L, ((Number) param(uri, "postId")).longValue());
        assertEquals(9L, ((Number) param(uri, "postUserId")).longValue());
        LinkHandler handler = new LinkHandler(context, uri);
        assertEquals(77L, handler.getToUid());
        assertEquals(LinkBuilder.MODULE_DEFAULT, handler.getFromModule());
        // findRoute must give the same route for the declared path and the URI's path, so the path
        // passes through the URI unchanged.
        assertEquals(LinkRouter.findRoute("/post/detail"), LinkRouter.findRoute(uri.getPath()));
    }

    @Test
    public void tabsAreMappedAndBadOrUnknownLinksOpenTheMainScreen() throws Exception {
        Uri hot = LinkRouter.intentFromLink(context,
                "{\"path\":\"/main/main\",\"extra\":{\"tab\":\"home\",\"subtab\":\"hot\"}}").getData();
        // Worked mapping: tab "home" becomes 2 and subtab "hot" becomes 1.
        assertEquals(2, ((Number) param(hot, "tab")).intValue());
        assertEquals(1, ((Number) param(hot, "subtab")).intValue());
        // A link without sendto yields LinkRouter.NO_UID for the addressed user.
        assertEquals(LinkRouter.NO_UID, new LinkHandler(context, hot).getToUid());

        Uri web = LinkRouter.intentFromLink(context,
                "{\"path\":\"/web/op\",\"extra\":{\"url\":\"https://example.org/a\",\"title\":\"Event\"}}").getData();
        assertEquals("https://example.org/a", param(web, "url"));
        assertEquals("Event", param(web, "title"));

        // a post without its poster, an unknown path and no link at all
        for (String link : new String[]{
                "{\"path\":\"/post/detail\",\"extra\":{\"postid\":5}}",
                "{\"path\":\"/shop/cart\"}",
                null}) {
            Uri uri = LinkRouter.intentFromLink(context, link).getData();
            assertEquals("/main/main", uri.getPath());
            assertEquals(0, ((Number) param(uri, "tab")).intValue());
        }
        // only action type 0 opens anything
        assertNull(LinkRouter.intentFromPush(context, push("{\"type\":1,\"action\":{\"path\":\"/main/main\"}}")));
    }
}
