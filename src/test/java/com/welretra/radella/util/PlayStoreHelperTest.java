/*
 * Checks how PlayStoreHelper remembers an applied upgrade in the application context: saving an
 * offered upgrade's version code makes isUpgradeApplied true for that code alone.
 */
package com.welretra.radella.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sytavik.welretra.protocol.model.UpgradeResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayStoreHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a result with only the two fields the test varies: upgradeflag 1 offers an upgrade
     * and 0 offers none.
     */
    private UpgradeResult upgrade(int flag, long code) {
        UpgradeResult result = new UpgradeResult();
        result.upgradeflag = flag;
        result.upgradeversioncode = code;
        return result;
    }

    @Test
    public void anOfferedUpgradeCountsAsAppliedOnlyOnceItsVersionIsSaved() {
        assertFalse(PlayStoreHelper.isUpgradeApplied(context, upgrade(1, 42)));
        PlayStoreHelper.saveUpgradeVersion(context, upgrade(1, 42));
        assertTrue(PlayStoreHelper.isUpgradeApplied(context, upgrade(1, 42)));
        assertFalse(PlayStoreHelper.isUpgradeApplied(context, upgrade(1, 43)));

        // A result that offers no upgrade is neither saved nor applied.
        PlayStoreHelper.saveUpgradeVersion(context, upgrade(0, 50));
        // A flag of 0 is never applied, even though its code 42 matches the saved one. The next
        // line shows that the save with flag 0 left 42 in place and did not replace it with 50.
        assertFalse(PlayStoreHelper.isUpgradeApplied(context, upgrade(0, 42)));
        assertTrue(PlayStoreHelper.isUpgradeApplied(context, upgrade(1, 42)));
    }
}
