package com.welretra.radella.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Small helpers of the app's screens. Sizes with a context at hand go through
 * com.welretra.radella.util.DensityUtils; dates through util.DateUtils.
 */
public class AppUtils {
    private static long lastClickTime;

    /** dp to pixels on the device's display, for code that has no context. */
    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** dp to pixels on the context's display. */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void showSnackbar(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    /** True when the last click is less than intervalMs ago; each call counts as a click. */
    public static synchronized boolean isFastClick(long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastClickTime != 0 && now - lastClickTime < intervalMs;
        lastClickTime = now;
        return fast;
    }

    /** The image file at path as the "file" part of a multipart upload. */
    public static MultipartBody.Part toImagePart(String path) {
        File file = new File(path);
        RequestBody body = RequestBody.create(MediaType.parse("image/*"), file);
        return MultipartBody.Part.createFormData("file", file.getName(), body);
    }

    public static boolean isBlank(CharSequence text) {
        return text == null || text.toString().trim().length() == 0;
    }

    /** The trimmed text of a view, "" for none. */
    public static String getText(TextView view) {
        CharSequence text = view.getText();
        return text == null ? "" : text.toString().trim();
    }

    public static void showSoftInput(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** The url without its query. */
    public static String stripUrlParams(String url) {
        if (url == null) {
            return null;
        }
        int query = url.indexOf('?');
        return query >= 0 ? url.substring(0, query) : url;
    }

    /** The last path segment of an image url, its id on the image host. */
    public static String getImageId(String url) {
        String path = stripUrlParams(url);
        return path == null ? null : Uri.parse(path).getLastPathSegment();
    }

    /** The image url asking the host for the given width and height. */
    public static String resizeImageUrl(String url, int width, int height) {
        if (TextUtils.isEmpty(url) || width <= 0 || height <= 0) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "w=" + width + "&h=" + height;
    }

    /** The rotation in degrees that the image's EXIF orientation asks for. */
    public static int readPictureDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** The image's size, read without decoding its pixels. */
    public static BitmapFactory.Options getBitmapOptions(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    /** A pinyin sort key starts with a latin letter. */
    public static boolean isValidPinyin(String pinyin) {
        if (TextUtils.isEmpty(pinyin)) {
            return false;
        }
        char c = Character.toUpperCase(pinyin.charAt(0));
        return c >= 'A' && c <= 'Z';
    }

    public static boolean isArabic(char c) {
        return Character.UnicodeBlock.of(c) == Character.UnicodeBlock.ARABIC;
    }

    /** Starts the text with a right-to-left mark, so its latin words keep the Arabic reading order. */
    public static String formatArabic(String text) {
        return "\u200F" + text;
    }

    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale == null ? null : locale.getLanguage();
    }

    /** The identity's address on the backend, as association bodies (text/uri-list) name it. */
    public static String formatIdentity(String identityId) {
        return app.network.ApiConfig.MOMENT_BASE_URL + "identities/" + identityId;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The asset file of the countries (rows: ISO code, phone code, name). */
    public static String getCountryFileName(Context context) {
        return "countries.csv";
    }

    /** The app's alert dialogs close on back and on a touch outside. */
    public static void applyDialogStyle(androidx.appcompat.app.AlertDialog.Builder builder) {
        builder.setCancelable(true);
    }

    /** A password as the backend keeps it: its MD5 digest in hex. */
    public static String encodePassword(String password) {
        byte[] digest = com.sytavik.accountkit.crypto.DigestUtils.md5(password.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return hex.toString();
    }

    /**
     * Appends the posts to a feed list as its rows (as a page of Feeds does); true when there were
     * posts to append.
     */
    public static boolean mergeItems(java.util.List<com.welretra.radella.model.bean.Feeds.FeedsItem> posts,
                                     java.util.ArrayList<com.waynell.videolist.a.b.a_2> list) {
        com.welretra.radella.model.bean.Feeds._embedded page = new com.welretra.radella.model.bean.Feeds().get_embedded();
        page.setFeeds(posts);
        return page.transferDate(list);
    }
}
