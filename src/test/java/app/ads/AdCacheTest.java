package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.List;

import app.locale.MomentPrefs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Native ads for the feed, over the ads stand-in, which has no ad to fill. */
@RunWith(RobolectricTestRunner.class)
public class AdCacheTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void unfilledRequestReportsItsCodeAndNoAdIsCached() {
        List<Integer> failures = new ArrayList<>();
        List<Object> ads = new ArrayList<>();
        AdLoader.INSTANCE.loadListAd("unit-1", context, ad -> {
            ads.add(ad);
            return null;
        }, code -> {
            failures.add(code);
            return null;
        });
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(AdRequest.ERROR_CODE_NO_FILL), failures);
        assertTrue(ads.isEmpty());

        // without Google services nothing is asked for; with them the first calls find no ad
        AdCache cache = new AdCache();
        assertNull(cache.load(context));
        MomentPrefs.getInstance(context).put("is_gms", true);
        assertNull(cache.load(context));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(cache.load(context));
    }
}
