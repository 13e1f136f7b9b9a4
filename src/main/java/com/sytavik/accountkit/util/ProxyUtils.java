/*
 * Network helpers built on ConnectivityManager. getSystemProxy returns a proxy only while the
 * active network is mobile, reading the platform's default host and port into an HTTP
 * java.net.Proxy. Otherwise, or when no proxy is set, it returns null.
 */
package com.sytavik.accountkit.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.net.InetSocketAddress;
import java.net.Proxy;

public class ProxyUtils {

    private ProxyUtils() {
        // private constructor
    }

    public static Proxy getSystemProxy(Context context) {
        if (!isMobileNetwork(context)) {
            return null;
        }
        Proxy proxy = null;
        String proxyHost = android.net.Proxy.getDefaultHost();
        int proxyPort = android.net.Proxy.getDefaultPort();

        // A port of -1 means no proxy is set, so both a host and a real port are needed; a host
        // with port 8080 gives an HTTP proxy to that address.
        if (!TextUtils.isEmpty(proxyHost) && proxyPort != -1) {
            proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
        }

        return proxy;
    }

    public static boolean isMobileNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Only TYPE_MOBILE counts, and no active network gives false.
        return activeNetworkInfo != null
                && activeNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI
                && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected.
        return info != null && info.isConnected();
    }
}
