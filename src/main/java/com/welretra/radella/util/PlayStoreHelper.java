/*
 * Runs a once-per-day check of the Play Store listing for a version that differs from APP_VERSION,
 * and opens that listing. checkStoreVersion first consults a stored per-version flag and a stored
 * last-check day. Only when both miss does it fetch the page on the io scheduler, then writes the
 * outcome and the check day back through PreferenceStore under the google_play group.
 * openStoreListing tries the market scheme in the Play Store app and falls back to the web page.
 * Separately, isUpgradeApplied and saveUpgradeVersion keep one stored upgrade version code.
 */
package com.welretra.radella.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import app.net.converter.HttpClients;

import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.model.Status;
import com.sytavik.welretra.protocol.model.UpgradeResult;
import com.sytavik.welretra.repository.PreferenceStore;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Util;

/**
 * Compares the version shown on the store listing with APP_VERSION, keeps the outcome in
 * PreferenceStore, and opens the listing.
 */
public class PlayStoreHelper {
    private static final String PLAY_STORE_PACKAGE = "com.android.vending";
    private static final String MARKET_URL = "market://details?id=";
    private static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=";
    private static final String CHECK_TAG = "check";
    private static final String GOOGLE_PLAY_TAG = "google_play";
    private static final String APP_VERSION = "6.9.0.2";
    // Matches the version number shown on the store listing page
    private static final String VERSION_PATTERN = "<span class=\"htlgb\">\\W*(\\d+(?:\\.\\d+)+)\\W*</span>";

    /**
     * Subscribers receive Resource.loading(false) first, then exactly one result from the
     * callable.
     */
    public static Observable<Resource<Boolean>> checkStoreVersion(Context context) {
        return Observable.fromCallable((Callable<Resource<Boolean>>) () -> {
            if (isPlayFlagSet(context)) {
                return Resource.success(true);
            }

            // A day already checked answers false without any network request.
            if (isCheckedToday(context)) {
                return Resource.success(false);
            }

            Resource<Boolean> resource = fetchStoreVersionNewer();
            // The day is recorded whatever the result, so an error or a false result still blocks
            // another fetch until todayMillis changes.
            markCheckedToday(context);
            if (resource.status == Status.SUCCESS && Boolean.TRUE.equals(resource.data)) {
                // Only a true result is stored. It is read back under the same APP_VERSION key,
                // so changing that constant starts again from an unset flag.
                PreferenceStore.putBoolean(context, Long.MAX_VALUE, GOOGLE_PLAY_TAG, APP_VERSION, resource.data);
            }
            return resource;
        }).subscribeOn(Schedulers.io()).startWith(Resource.loading(false));
    }

    /**
     * Truncates the current epoch time to the start of its UTC day. For example, 90,000,000 ms
     * minus 90,000,000 % 86,400,000 (which is 3,600,000) gives 86,400,000.
     */
    private static long todayMillis() {
        long time = System.currentTimeMillis();
        long unit =  TimeUnit.DAYS.toMillis(1);
        return time - time%unit;
    }

    private static void markCheckedToday(Context context) {
        PreferenceStore.putLong(context, Long.MAX_VALUE, GOOGLE_PLAY_TAG, CHECK_TAG, todayMillis());
    }

    public static void openStoreListing(Context context) {
        String appId = "com.welretra.radella";

        // The market-scheme intent is launched only when exactly one Play Store activity resolves
        // it, and any exception on launch falls through to the web intent.
        Intent intent = buildViewIntent(MARKET_URL, appId);

        if (hasActivityForPackage(context, intent, PLAY_STORE_PACKAGE)) {
            try {
                context.startActivity(intent);
                return;
            } catch (Exception e) {
                // Fall back to the web listing
            }
        }

        Intent webIntent = buildViewIntent(PLAY_STORE_URL, appId);
        try {
            // If nothing can open the web listing either, the exception is printed and nothing
            // else happens.
            context.startActivity(webIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isCheckedToday(Context context) {
        // The default 0 never equals today's value, so with nothing stored the day counts as
        // unchecked.
        long check = PreferenceStore.getLong(context, Long.MAX_VALUE, GOOGLE_PLAY_TAG, CHECK_TAG, 0L);
        return todayMillis() == check;
    }

    /**
     * Returns true as soon as the first line matching VERSION_PATTERN differs from APP_VERSION.
     * Versions are compared as strings, not ordered. If no line matches, the result is
     * success(false). A non-successful HTTP response or any exception becomes an error.
     */
    private static Resource<Boolean> fetchStoreVersionNewer() {
        String appId = "com.welretra.radella";
        String url = PLAY_STORE_URL + appId;

        // Any default User-Agent is removed before the fixed mobile browser string is added, so
        // the request carries only that one.
        Request request = new Request.Builder().url(url).removeHeader("User-Agent")
                .addHeader("User-Agent", "Mozilla/5.0 (Linux; Android 4.4.4; HTC D820u Build/KTU84P) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/40.0.2214.89 Mobile Safari/537.36")

                .addHeader("Referer", "https://www.google.com").build();
        Response response = null;
        try {
            response = HttpClients.getStandardClient().newCall(request).execute();
            if (!response.isSuccessful()) {
                return Resource.error(response.message(),false);
            }

            Pattern versionPattern = Pattern.compile(VERSION_PATTERN);
            // The body is read line by line and the first matching line decides the result; the
            // remaining lines are not read.
            BufferedReader br = new BufferedReader(response.body().charStream());
            String line;
            while ((line = br.readLine()) != null) {
                if (TextUtils.isEmpty(line)) {
                    continue;
                }
                Matcher m = versionPattern.matcher(line);
                if (!m.find()) {
                    continue;
                }

                return Resource.success(!APP_VERSION.equals(m.group(1)));
            }

            return Resource.success(false);
        } catch (Exception e) {
            return Resource.error(e.getLocalizedMessage(),false);
        } finally {
            // The response is closed here on every path, including the early returns inside the
            // try.
            if (response != null) {
                Util.closeQuietly(response);
            }
        }
    }

    public static boolean isPlayFlagSet(Context context) {
        // The flag's key is APP_VERSION itself, so it reads false for any version that has not yet
        // stored a true result.
        return PreferenceStore.getBoolean(context, Long.MAX_VALUE, GOOGLE_PLAY_TAG, APP_VERSION, false);
    }

    public static boolean isUpgradeApplied(Context context, UpgradeResult upgradeResult) {
        // True only when the result has upgradeflag 1 and its version code equals the one
        // saveUpgradeVersion stored. The -1 default stands for nothing stored yet.
        return upgradeResult.upgradeflag == 1
                && PreferenceStore.getLong(context, Long.MAX_VALUE, "upgrade", "version", -1L) == upgradeResult.upgradeversioncode;
    }

    public static void saveUpgradeVersion(Context context, UpgradeResult upgradeResult) {
        // Results without upgradeflag 1 leave the stored code unchanged.
        if (upgradeResult.upgradeflag == 1) {
            PreferenceStore.putLong(context, Long.MAX_VALUE, "upgrade", "version", upgradeResult.upgradeversioncode);
        }
    }

    private static boolean hasActivityForPackage(Context context, Intent intent, String packageName) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> infoList = pm.queryIntentActivities(intent, 0);
        boolean isIntentSafe = infoList.size() > 0;
        if (!isIntentSafe) {
            return false;
        }
        // With a package given, exactly one of its activities must handle the intent.
        if (TextUtils.isEmpty(packageName)) {
            return true;
        }
        int goodMatchCount = 0;
        for (int i = 0; i < (infoList.size()); ++i) {
            ResolveInfo info = infoList.get(i);
            // Any exception while reading a match's package name makes the whole check false.
            try {
                if (!packageName.equals(info.activityInfo.applicationInfo.packageName)) {
                    continue;
                }
                goodMatchCount++;
            } catch (Exception e) {
                return false;
            }
        }
        // For example, two matching Play Store activities would count 2 and return false.
        return goodMatchCount == 1;
   }

    private static Intent buildViewIntent(String schema, String appId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(schema + appId));
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-activity Context such as the
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
