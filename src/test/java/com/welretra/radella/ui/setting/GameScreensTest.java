/*
 * Runs the web game flow end to end against the test server. A game is added to the server's
 * store, then the game list is opened and the row for that game is tapped. The started intent is
 * replayed as a WebGameActivity, whose WebView must load the game's URL, and the page's share menu
 * item must start ShareChannelActivity carrying the same game. Robolectric only records started
 * intents, so each next screen is built by hand from the recorded intent. rowOf lays out the
 * window and climbs from the matching text to the list row that takes the click.
 */
package com.welretra.radella.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sytavik.welretra.protocol.model.WebGame;
import com.welretra.radella.R;
import com.welretra.radella.im.ImApp;
import com.welretra.radella.ui.ShellTests;
import com.welretra.radella.ui.post.FeedTestSupport;
import com.welretra.radella.ui.share.ShareChannelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.Store;

/** The web games: the list shows the backend's games, a tapped one plays in its page, and a signed-in player can share it. */
@RunWith(RobolectricTestRunner.class)
public class GameScreensTest {
    @Test
    public void aListedGamePlaysInItsPageAndIsShared() {
        ShellTests.signInGuest();
        Store.WebGame game = new Store.WebGame();
        // The new game's id, name and URL are set, and the game is added, while the store's lock
        // is held, so other code that locks the store never sees it half filled.
        synchronized (ShellTests.server().store) {
            game.id = ShellTests.server().store.id();
            game.name = "game " + game.id;
            game.url = ShellTests.server().baseUrl() + "/games/" + game.id;
            ShellTests.server().store.webGames.add(game);
        }
        GameListActivity list = Robolectric.buildActivity(GameListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GameListActivity.class)).setup().visible().get();
        View[] row = new View[1];
        // The one-element array lets the lambda hand back the row it found; rowOf returns null
        // until the list has bound that row, which keeps waitFor polling.
        ShellTests.waitFor(() -> (row[0] = rowOf(list.getWindow().getDecorView(), game.name)) != null);
        row[0].performClick();

        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Peeking leaves the intent in place, so the next line still gets it.
        ShellTests.waitFor(() -> app.peekNextStartedActivity() != null);
        Intent play = app.getNextStartedActivity();
        assertEquals(WebGameActivity.class.getName(), play.getComponent().getClassName());
        WebGameActivity page = Robolectric.buildActivity(WebGameActivity.class, play).setup().get();
        // Runs the main-looper work the new page queued, so its WebView has been asked to load
        // before the check.
        ShadowLooper.idleMainLooper();
        assertEquals(game.url, shadowOf(ImApp.find(page.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());

        shadowOf(page).clickMenuItem(R.id.share);
        Intent share = shadowOf(page).getNextStartedActivity();
        assertEquals(ShareChannelActivity.class.getName(), share.getComponent().getClassName());
        // The extra is read back as the protocol's WebGame parcelable, and its id must be the id
        // the store gave the game.
        assertEquals(game.id, ((WebGame) share.getParcelableExtra(ShareChannelActivity.DATA_KEY)).id);
    }

    /** The list row (a child of the list) that shows the text. */
    private static View rowOf(View view, String text) {
        // Measuring and laying out at a fixed 1080 by 1920 makes the list bind its visible rows,
        // so the text can be found in the view tree.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        TextView name = FeedTestSupport.withText(view, TextView.class, text);
        if (name == null) return null;
        // Walks up from the text view until its parent is the RecyclerView, so the view returned
        // is the whole row, the list's direct child, and that is what the test clicks.
        View row = name;
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        return row;
    }
}
