/*
 * Reads device and locale attributes as strings from the Context, Build constants, system
 * properties and the telephony and Wi-Fi services. Most getters catch any exception and fall back
 * to an empty string, so callers get "" rather than an error when a service, permission or value
 * is missing. getCountry and getLanguage instead fall back to fixed English names.
 */
package com.sytavik.accountkit.task;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;

import com.sytavik.accountkit.util.ProxyUtils;

import java.util.Locale;

public class DeviceInfo {
    private Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    public String getUniqueId() {
        // Fully qualified because the util class has the same simple name as this one.
        return com.sytavik.accountkit.util.DeviceInfo.getDeviceId(this.context);
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getImei() {
        try {
            TelephonyManager tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without READ_PHONE_STATE the method returns "" before any identifier is read.
            int permission = ContextCompat.checkSelfPermission(this.context, "android.permission.READ_PHONE_STATE");
            if (permission != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            // From Android O (API 26) onward getImei is used, and before that getDeviceId; a null
            // from either becomes "".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String imei = tm.getImei();
                if (imei == null) {
                    imei = "";
                }
                return imei;
            } else {
                String imei = tm.getDeviceId();
                if (imei == null) {
                    imei = "";
                }
                return imei;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getImsi() {
        try {
            // Goes through the reflection helper, which returns the "" default when the property
            // is absent or the lookup fails.
            return SystemPropertyReader.get("gsm.sim.imsi", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getMacAddress2() {
        try {
            WifiManager wm = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
            // A missing service throws inside the try and yields "", but a null from getMacAddress
            // is passed through unchanged.
            WifiInfo wi = wm.getConnectionInfo();
            return wi.getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getMcc() {
        try {
            TelephonyManager tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
            // The operator string is the three-digit MCC followed by the MNC, e.g. "310260".
            String code = tm.getNetworkOperator();
            if (!TextUtils.isEmpty(code)) {
                // For "310260" this gives "310"; a string too short or not numeric throws and is
                // caught, giving "".
                int mcc = Integer.parseInt(code.substring(0, 3));
                return "" + mcc;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getMnc() {
        try {
            TelephonyManager tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
            String code = tm.getNetworkOperator();
            if (!TextUtils.isEmpty(code)) {
                // For "310260" this gives "260"; parsing to int drops leading zeros, so "310005"
                // gives "5".
                int mnc = Integer.parseInt(code.substring(3));
                return "" + mnc;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getCountry() {
        // English display name of the default locale's country, e.g. "United States"; it is empty
        // when the locale has no country.
        String country = Locale.getDefault().getDisplayCountry(Locale.US);
        if (TextUtils.isEmpty(country)) {
            country = "American";
        }
        return country;
    }

    public String getLanguage() {
        String language = Locale.getDefault().getDisplayLanguage(Locale.US);
        if (TextUtils.isEmpty(language)) {
            language = "English";
        }
        return language;
    }

    public String getNetworkFlag() {
        // "1" when ProxyUtils reports no mobile network, "0" when it reports one.
        int flag = !ProxyUtils.isMobileNetwork(this.context) ? 1 : 0;
        return flag + "";
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getScreenSize() {
        DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
        // Width by height in pixels, e.g. "1080x2340".
        return dm.widthPixels + "x" + dm.heightPixels;
    }
}
