/*
 * Works out two device facts for the account kit: an uppercase ISO country code and a device id
 * that persists across sessions. getCountryCode tries the SIM country, then the network country,
 * then the default locale. getDeviceId keeps one id across SharedPreferences under
 * PrefsKeys.MID_KEY and an AES-encrypted, Base64 file at mena/.mid on external storage. It reads
 * them in that order, generates a new hashed id only when both are empty, and writes the result
 * back to whichever store lacks it. resolveDeviceId follows a similar chain through SettingStore,
 * keyed by a hash of the IMEI and Android id, before falling back to the same file.
 */
package com.sytavik.accountkit.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import com.sytavik.accountkit.crypto.AesCipher;
import com.sytavik.accountkit.crypto.DigestUtils;
import com.sytavik.accountkit.crypto.Hex;
import com.sytavik.accountkit.util.PrefsUtils.PrefsKeys;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Locale;
import java.util.UUID;

/**
 * Utility for retrieving device information like country code and device ID.
 */
public class DeviceInfo {

    /**
     * SettingStore key under which resolveDeviceId caches its final id, checked before any other
     * source.
     */
    private static final String DEVICE_ID_KEY = "com.sytavik.deviceid";

    /**
     * SettingStore key where resolveDeviceId caches the IMEI so later calls skip TelephonyManager.
     */
    private static final String SETTING_KEY = "mena_setting_i";

    private DeviceInfo() {
        // private constructor
    }

    /**
     * Runtime permission check through ContextCompat, shared by the phone and storage helpers
     * below.
     */
    private static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean hasPhoneStatePermission(Context context) {
        return hasPermission(context, Manifest.permission.READ_PHONE_STATE);
    }

    private static boolean hasStoragePermission(Context context) {
        return hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Returns uppercase ISO-3166 country code.
     * Tries SIM country, network country, then locale.
     */
    public static String getCountryCode(Context context) {

        // 1️⃣ SIM country
        String countryCode = getSimCountry(context);
        // getSimCountry can return null as well as "", and isEmpty treats both as a miss, so the
        // network lookup still runs.
        if (!TextUtils.isEmpty(countryCode)) {
            return countryCode;
        }

        // 2️⃣ Network country
        countryCode = getNetworkCountry(context);
        if (!TextUtils.isEmpty(countryCode)) {
            return countryCode;
        }

        // 3️⃣ Locale fallback
        return getLocaleCountry();
    }

    /**
     * Returns null without READ_EXTERNAL_STORAGE, while readMidFile returns "" for a missing or
     * unreadable file; TextUtils.isEmpty treats both as no stored id.
     */
    private static String readStoredMid(Context context) {
        if (!hasReadStoragePermission(context)) {
            return null;
        }
        return readMidFile(PrefsKeys.MID_KEY);
    }

    /**
     * Builds a hex-encoded digest of the IMEI (or "" when unavailable) followed by a random UUID,
     * so no two calls return the same value. getDeviceId therefore calls this only when no stored
     * id exists, and saves the result at once.
     */
    private static String generateDeviceId(Context context) {

        String imei = "";

        if (hasPhoneStatePermission(context)) {
            // Failures from TelephonyManager are swallowed so that generation still succeeds; the
            // id then rests on the UUID alone.
            try {
                String value = getImei(context);
                if (value != null) {
                    imei = value;
                }
            } catch (Exception ignored) {
            }
        }

        String uniq = imei + UUID.randomUUID().toString();

        String mid = Hex.toHex(DigestUtils.digest(uniq.getBytes()));

        LogUtils.logString("deviceid", " generate=" + mid);

        return mid;
    }

    /**
     * Android id read through SettingStore, with null normalized to "" so it can be concatenated
     * safely.
     */
    private static String getAndroidId(Context context) {
        String value = SettingStore.getSetting(context, Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        return "";
    }


    /**
     * Lookup order is prefs, then the external file, then a new id, and each hit is copied to the
     * stores that lack it. For example, an id found only in the file after app data was cleared is
     * written back to prefs. An id found only in prefs goes to the file if the file yields no id
     * and storage is writable.
     */
    public static String getDeviceId(Context context) {

        String mid = getMidFromPrefs(context);

        if (TextUtils.isEmpty(mid)) {

            // Try external storage first
            mid = readStoredMid(context);
            if (TextUtils.isEmpty(mid)) {
                // Generate new mid
                mid = generateDeviceId(context);

                // Store in both locations
                saveMid(context, mid, true);
                // replace=true overwrites the file with the new id, provided write permission is
                // granted.
                persistMid(context, mid, true);
            } else {
                // External storage had mid, save to prefs
                saveMid(context, mid, true);
            }
        } else {
            // replace=false fills the file only when it yields no id, so an id already on storage
            // is left untouched.
            persistMid(context, mid, false);
        }

        return mid;
    }

    /**
     * Lookup order is the cached DEVICE_ID_KEY setting, then the setting keyed by nid, then the
     * external file, then a new random id. Each hit is copied into the places that missed.
     */
    public static String resolveDeviceId(Context context) {
        String imei = "";
        try {
            // The IMEI comes from the setting cache first; a fresh TelephonyManager read is
            // cached. Any exception is printed and leaves imei as far as it got.
            imei = SettingStore.getSetting(context, SETTING_KEY);
            if (TextUtils.isEmpty(imei)) {
                imei = getImei(context);
                if (!TextUtils.isEmpty(imei)) {
                    SettingStore.putSetting(context, SETTING_KEY, imei);
                }
             }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String deviceId = SettingStore.getSetting(context, DEVICE_ID_KEY);
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        String android_id = getAndroidId(context);
        // nid ties the stored id to this IMEI and Android id pair: a different IMEI or Android id
        // produces a different key, so this lookup misses.
        String nid = Hex.toHex(DigestUtils.digest(("com.sytavik" + imei + android_id).getBytes()));
        deviceId = SettingStore.getSetting(context, nid);
        if (!TextUtils.isEmpty(deviceId)) {
            SettingStore.putSetting(context, DEVICE_ID_KEY, deviceId);
            // The IMEI is passed as the key part written into the file; writeMidFile turns an
            // empty key into "MID".
            writeMidFile(imei, deviceId);
        }
        if (TextUtils.isEmpty(deviceId)) {
            // readMidFile returns whatever value follows "=" in the file, whatever key part was
            // written.
            deviceId = readMidFile(imei);
            if (!TextUtils.isEmpty(deviceId)) {
                SettingStore.putSetting(context, nid, deviceId);
                SettingStore.putSetting(context, DEVICE_ID_KEY, deviceId);
            }
        }
        if (TextUtils.isEmpty(deviceId)) {
            // A new id mixes the IMEI, the Android id and a random UUID, and is then saved under
            // both setting keys and to the file.
            String uniq = imei + android_id + UUID.randomUUID().toString();
            deviceId = Hex.toHex(DigestUtils.digest(uniq.getBytes()));
            SettingStore.putSetting(context, nid, deviceId);
            SettingStore.putSetting(context, DEVICE_ID_KEY, deviceId);
            writeMidFile(imei, deviceId);
        }
        return deviceId;
    }

    /**
     * Returns "" without READ_PHONE_STATE or when the platform yields null; API 26 and later use
     * getImei, older versions use getDeviceId.
     */
    private static String getImei(Context context) {
        String imei;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            imei = telephonyManager.getImei();
        } else {
            imei = telephonyManager.getDeviceId();
        }

        return imei == null ? "" : imei;
    }

    private static String getMidFromPrefs(Context context) {
        return PrefsUtils.getString(context, PrefsKeys.MID_KEY);
    }

    // ---------------- NETWORK COUNTRY ----------------

    private static String getNetworkCountry(Context context) {

        TelephonyManager telephonyManager =
                (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager == null) {
            return "";
        }

        // Trimmed and uppercased below, e.g. " sa " becomes "SA".
        String code = telephonyManager.getNetworkCountryIso();

        if (code == null) {
            return "";
        }

        code = code.trim().toUpperCase(Locale.US);

        // Normalize legacy values
        if ("SAU".equals(code)) {
            code = "SA";
        }

        if ("PAK".equals(code)) {
            code = "PK";
        }

        return code;
    }

    // ---------------- SIM COUNTRY ----------------

    private static String getSimCountry(Context context) {
        // Uses PermissionUtils, which checks the caller-or-self permission, rather than the
        // ContextCompat check used elsewhere in this class.
        if (!PermissionUtils.checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }

        try {

            TelephonyManager tm =
                    (TelephonyManager) context.getSystemService(
                            Context.TELEPHONY_SERVICE
                    );

            String cc = tm.getSimCountryIso();

            // Null is passed back as null; getCountryCode treats it like "".
            return (cc != null) ? cc.toUpperCase(Locale.US) : cc;

        } catch (Exception e) {
            return "";
        }
    }

    private static boolean hasReadStoragePermission(Context context) {
        return hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * replace=false writes only when prefs hold no id, so an existing one is kept.
     */
    private static void saveMid(Context context, String mid, boolean replace) {
        if (replace) {
            PrefsUtils.putString(context, PrefsKeys.MID_KEY, mid);
        } else if (TextUtils.isEmpty(PrefsUtils.getString(context, PrefsKeys.MID_KEY))) {
            PrefsUtils.putString(context, PrefsKeys.MID_KEY, mid);
        }
    }

    /**
     * replace=true needs write permission and always overwrites the file. replace=false needs read
     * permission and writes only when the file yields no id and write permission is also granted.
     */
    private static void persistMid(Context context, String mid, boolean replace) {
        if (replace) {
            if (!hasStoragePermission(context)) {
                return;
            }
            writeMidFile(PrefsKeys.MID_KEY, mid);
        } else {
            if (!hasReadStoragePermission(context)) {
                return;
            }

            String storedMid = readStoredMid(context);
            if (TextUtils.isEmpty(storedMid) && hasStoragePermission(context)) {
                writeMidFile(PrefsKeys.MID_KEY, mid);
            }
        }

    }

    /**
     * The file holds Base64 text of AES ciphertext of "key=mid", and lines are joined with CRLF
     * before decoding. The plaintext must split into exactly two parts on "=", e.g. "mid=ab12"
     * gives "ab12". Any failure prints the stack trace and returns "".
     */
    private static String readMidFile(String key) {
        String content = "";
        File file = new File(Environment.getExternalStorageDirectory(), "mena/.mid");
        try {
            FileReader fr = new FileReader(file);
            BufferedReader br = new BufferedReader(fr);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append("\r\n");
            }
            br.close();
            // Must use the same key bytes as writeMidFile, or decryption fails and "" is returned.
            AesCipher cipher = new AesCipher("YOUR_16_BYTE_KEY".getBytes());
            byte[] plain = cipher.decrypt(Base64.decode(sb.toString().getBytes(), Base64.DEFAULT));
            String[] contents = new String(plain).split("=");
            if (contents != null && contents.length == 2) {
                content = contents[1];
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.logString("deviceid", " read=" + content);
        return content;
    }

    /**
     * An empty key becomes "MID". The method creates the mena directory if needed and overwrites
     * the file (append=false). Errors are printed and otherwise ignored, so callers cannot tell
     * whether the write succeeded.
     */
    private static void writeMidFile(String key, String mid) {
        LogUtils.logString("deviceid", " write=" + mid);
        if (TextUtils.isEmpty(key)) {
            key = "MID";
        }
        String content = key + "=" + mid;

        File file = new File(Environment.getExternalStorageDirectory(), "mena/.mid");
        try {
            new File(file.getParent()).mkdirs();
            FileWriter fw = new FileWriter(file, false);
            AesCipher cipher = new AesCipher("YOUR_16_BYTE_KEY".getBytes());
            byte[] cipherText = cipher.encrypt(content.getBytes());
            fw.write(new String(android.util.Base64.encode(cipherText, android.util.Base64.DEFAULT)));
            fw.flush();
            fw.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /** Fallback to device locale */
    private static String getLocaleCountry() {

        Locale locale = Locale.getDefault();

        if (locale == null) {
            return "";
        }

        String cc = locale.getCountry();

        // A locale with no country part, such as a bare language, falls back to "SA".
        if (TextUtils.isEmpty(cc)) {
            return "SA";
        }

        return cc.toUpperCase(Locale.US);
    }

}
