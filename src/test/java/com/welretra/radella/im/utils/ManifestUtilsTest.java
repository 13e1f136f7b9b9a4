/*
 * Reads named entries from the im_config XML resource through ManifestUtils.getConfigString, with
 * the Robolectric application as context. One test checks the values of two known entries. The
 * other shows that a name absent from the resource yields null rather than an exception.
 */
package com.welretra.radella.im.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.welretra.radella.im.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** IMManager reads the IM SDK's app key and project number from the im_config resource. */
@RunWith(RobolectricTestRunner.class)
public class ManifestUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void readsTheNamedEntryOfTheConfig() {
        assertEquals("local#welretra", ManifestUtils.getConfigString(context, R.xml.im_config, "im_app_key"));
        // Values come back as strings, even a numeric one such as this "0".
        assertEquals("0", ManifestUtils.getConfigString(context, R.xml.im_config, "im_project_number"));
    }

    @Test
    public void anUnknownEntryIsNull() {
        assertNull(ManifestUtils.getConfigString(context, R.xml.im_config, "no_such_key"));
    }
}
