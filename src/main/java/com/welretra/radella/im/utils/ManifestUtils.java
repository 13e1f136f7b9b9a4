package com.welretra.radella.im.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads settings from an XML resource of meta-data entries, as in the manifest:
 * {@code <meta-data android:name="key" android:value="value"/>}.
 */
public final class ManifestUtils {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private ManifestUtils() {
    }

    /** The value of the entry named key, or null when there is none or the file can't be read. */
    public static String getConfigString(Context context, int xmlResId, String key) {
        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(xmlResId);
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "meta-data".equals(parser.getName())
                        && key.equals(parser.getAttributeValue(ANDROID_NS, "name"))) {
                    return parser.getAttributeValue(ANDROID_NS, "value");
                }
                event = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
        return null;
    }

    public static String getConfigValue(Context context, int xmlResId, String key) {
        return getConfigString(context, xmlResId, key);
    }

    public static String getMetaData(Context context, int xmlResId, String key) {
        return getConfigString(context, xmlResId, key);
    }
}
