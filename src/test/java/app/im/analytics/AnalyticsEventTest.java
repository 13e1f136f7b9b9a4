/*
 * Tests the analytics event builders against Robolectric's network and telephony state. The first
 * test builds a face-chat error event on a connected Wi-Fi network with a padded country code,
 * serializes it with the app's Gson setup and checks each key the server reads. The second removes
 * the active network and checks that the network type falls back to -1, and that the login and
 * face-chat events differ in how they report a missing location.
 */
package app.im.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.network.GsonFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The IM and face-chat event data: what the device reports, under the keys the server reads. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class AnalyticsEventTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void setNetwork(NetworkInfo info) {
        // Sets the network ConnectivityManager reports as active; null leaves the device with no
        // active network.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    @Test
    public void faceChatErrorCarriesTheNetworkAndCountryUnderTheServersKeys() {
        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The padded lower-case value " sau " must come out of the event as "SA".
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso(" sau ");

        AbnormalData data = AnalyticsEvent.newFaceChatAbnormalEvent(context, "ch-1", 7L, 8L, 2, 110, "timeout");

        // Serializes with the builder from GsonFactory, so the keys checked are the ones the app's
        // own Gson setup produces.
        JsonObject json = JsonParser.parseString(GsonFactory.createGsonBuilder().create().toJson(data)).getAsJsonObject();
        assertEquals("ch-1", json.get("channelid").getAsString());
        assertEquals(7L, json.get("fromuserid").getAsLong());
        assertEquals(8L, json.get("touserid").getAsLong());
        assertEquals(110, json.get("errcode").getAsInt());
        assertEquals("timeout", json.get("errstr").getAsString());
        assertEquals("SA", json.get("countrycode").getAsString());
        // flags travel as "1" / "0"
        assertEquals("1", json.get("isnetWorkconnected").getAsString());
        assertEquals(ConnectivityManager.TYPE_WIFI, json.get("networktype").getAsInt());
        // time must be text of the form four-digit year, month and day, then hours, minutes and
        // seconds, each part two digits.
        assertTrue(json.get("time").getAsString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void withoutANetworkOrLocationTheTypeIsMinusOneAndLocationEmpty() {
        setNetwork(null);

        // With null as its last argument, the login event must report an empty location and
        // latitude 0, while the face-chat event leaves its location null.
        ImLoginAbnormalEventData login = AnalyticsEvent.newLoginAbnormalEvent(context, "start-1", 5L, 1200L, 204, null);
        EventData chat = AnalyticsEvent.newFaceChatEvent(context, null, 5L, 6L, 1);

        assertFalse(login.isNetWorkConnected());
        assertEquals(-1, login.getNetWorkType());
        assertEquals("", login.getLocation());
        assertEquals(0.0, login.getLatitude(), 0);
        assertEquals(-1, chat.getNetWorkType());
        assertNull(chat.getLocation());
        assertFalse(AnalyticsEvent.isNetworkAvailable(context));
    }
}
