package com.welretra.radella;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.google.android.gms.ads.MobileAds;

import app.locale.MomentPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The application's start on a device with Play services sets up the ads that the feed asks for. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PlayServicesStartTest.WithPlayServices.class)
public class PlayServicesStartTest {
    /** The manifest's application, on a device that has Play services installed. */
    public static class WithPlayServices extends WelretraApplication {
        @Override
        public void onCreate() {
            PackageInfo playServices = new PackageInfo();
            playServices.packageName = "com.google.android.gms";
            shadowOf(getPackageManager()).installPackage(playServices);
            super.onCreate();
        }
    }

    @Test
    public void startInitialisesTheAdsAndLetsTheFeedAskForThem() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.admob_app_id), MobileAds.getApplicationId());
        // what the feed's ad cache reads before it asks for an ad
        assertTrue((Boolean) MomentPrefs.getInstance(app).get("is_gms", false));
    }
}
