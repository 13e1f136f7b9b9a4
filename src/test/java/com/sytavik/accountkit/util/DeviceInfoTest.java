/*
 * Checks the order in which DeviceInfo.getCountryCode falls back through telephony and then the
 * locale, using Robolectric's telephony shadow and permission grants. It also checks that the
 * device id is generated once and then returned unchanged by both DeviceInfo helpers.
 */
package com.sytavik.accountkit.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * Device info that the sign-in pages and the handshake use: the default country and the device id.
 */
@org.robolectric.annotation.Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void countryComesFromTheSimIfAllowedThenTheNetworkThenTheLocale() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setSimCountryIso("eg");
        phone.setNetworkCountryIso("sau");

        // Without READ_PHONE_STATE the SIM value "eg" is ignored, and the network value "sau" is
        // turned into the upper-case two-letter "SA".
        assertEquals("SA", DeviceInfo.getCountryCode(app));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Once the permission is granted, the SIM value takes priority over the network value.
        assertEquals("EG", DeviceInfo.getCountryCode(app));

        phone.setSimCountryIso("");
        phone.setNetworkCountryIso("");
        // With both telephony values empty, the country comes from the default locale, which is US
        // under Robolectric.
        assertEquals("US", DeviceInfo.getCountryCode(app));
    }

    @Test
    public void deviceIdIsMadeOnceAndKept() {
        Application app = RuntimeEnvironment.getApplication();
        String id = DeviceInfo.getDeviceId(app);
        assertFalse(id.isEmpty());
        // A second call returns the stored id instead of making a new one, and the task-level
        // DeviceInfo reads the same value.
        assertEquals(id, DeviceInfo.getDeviceId(app));
        assertEquals(id, new com.sytavik.accountkit.task.DeviceInfo(app).getUniqueId());
    }
}
