/*
 * Drives group creation through four screens in order: the discovery entry, the place screen, the
 * group-type screen and the completion screen. Each screen is the activity the one before it
 * started. The place picker's result and the image picker's result are fed back with Robolectric's
 * receiveResult, and the picture's bytes are served through the shadow content resolver. At the
 * end the test reads the created group, its label, its host and its uploaded avatar file from the
 * server's store.
 */
package com.welretra.radella.ui.home.search.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.location.places.ui.PlacePicker;
import com.welretra.radella.AppTests;
import com.welretra.radella.R;
import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.ui.home.search.SearchTests;
import com.welretra.radella.ui.post.FeedTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import stubs.server.Store;

/**
 * Creating a location group from the discovery screen: the level allows it, a place is picked, a
 * group type chosen, then a picked picture, name and synopsis complete it on the stand-in.
 */
@RunWith(ImAppRunner.class)
public class LocationGroupFlowTest {

    /** The host draws and decodes pictures as a device does (native graphics). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void createsALocationGroup() {
        Store.User me = FeedTestSupport.signIn();
        // A parent label and its child, so the type screen can be walked from Sports down to
        // Sailing.
        Store.Label sports = SearchTests.label("Sports", null);
        Store.Label sailing = SearchTests.label("Sailing", sports);

        DiscoveryNewGroupActivity entry = Robolectric.buildActivity(DiscoveryNewGroupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DiscoveryNewGroupActivity.class)).setup().get();
        View create = entry.findViewById(R.id.create);
        // The button may not be enabled at first, so the test polls before clicking.
        FeedTestSupport.waitFor(create::isEnabled);
        create.performClick();

        CreateLocationGroupActivity place = FeedTestSupport.startedActivity(CreateLocationGroupActivity.class);
        place.findViewById(R.id.pick).performClick();
        Intent picked = new Intent().putExtra(PlacePicker.EXTRA_LATITUDE, 31.2).putExtra(PlacePicker.EXTRA_LONGITUDE, 29.9)
                .putExtra(PlacePicker.EXTRA_ADDRESS, "Old harbour");
        // Answers the pending request that the pick click started with RESULT_OK and the latitude,
        // longitude and address extras a place picker returns.
        Shadows.shadowOf(place).receiveResult(Shadows.shadowOf(place).getNextStartedActivity(), Activity.RESULT_OK, picked);
        place.findViewById(R.id.next).performClick();

        GroupTypeActivity type = FeedTestSupport.startedActivity(GroupTypeActivity.class);
        SearchTests.tap(type.getWindow().getDecorView(), "Sports", 0);
        SearchTests.tap(type.getWindow().getDecorView(), "Sailing", 0);

        CreateLocationGroupCompleteActivity complete = FeedTestSupport.startedActivity(CreateLocationGroupCompleteActivity.class);
        complete.findViewById(R.id.avatar).performClick();
        Uri image = Uri.parse("content://media/external/images/1");
        // An 8 by 8 PNG encoded in memory, so the width assertion below passes only if this
        // picture was decoded and shown.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        // Registering the bytes under the content URI lets the activity open the picked image
        // through its content resolver, as on a device.
        Shadows.shadowOf(complete.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
        Shadows.shadowOf(complete).receiveResult(Shadows.shadowOf(complete).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(image));
        // the picked picture shows in place of the default avatar
        android.widget.ImageView avatar = complete.findViewById(R.id.avatar);
        assertEquals(8, ((android.graphics.drawable.BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
        AppTests.assertOnScreen(avatar);
        ((EditText) complete.findViewById(R.id.et_name)).setText("Harbour sailors");
        ((EditText) complete.findViewById(R.id.et_synopsis)).setText("Weekend races");
        assertTrue(complete.findViewById(R.id.complete).isEnabled());
        complete.findViewById(R.id.complete).performClick();

        FeedTestSupport.waitFor(() -> !SearchTests.store().locationGroups.isEmpty());
        // Takes the first group in the map; this flow is the only one here that creates a group.
        Store.LocationGroup group = SearchTests.store().locationGroups.values().iterator().next();
        assertEquals("Harbour sailors", group.name);
        assertEquals("Old harbour", group.location);
        // the group's avatar is the uploaded picture (a JPEG)
        byte[] picture = SearchTests.store().files.get(group.avatar.substring(group.avatar.indexOf("/files/")));
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the stored file is a JPEG although a PNG
        // was picked.
        assertEquals((byte) 0xFF, picture[0]);
        assertEquals((byte) 0xD8, picture[1]);
        // Label and host are stored as references ending in the Sailing label's id and the
        // signed-in identity's id.
        assertTrue(group.label.endsWith("/labels/" + sailing.id));
        assertTrue(group.host.endsWith("/identities/" + me.id));
        // Polls until the completion screen finishes once the group exists.
        FeedTestSupport.waitFor(complete::isFinishing);
    }
}
