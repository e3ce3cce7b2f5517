/*
 * Classifies the active network as "wifi", "phone" or "NET_TYPE_NONE", looking up the
 * ConnectivityManager once and keeping it in a static field for later calls.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkType {

    private static ConnectivityManager cm;

    public static String getNetworkType(Context context) {
        if (cm == null) {
            cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        String netType = "NET_TYPE_NONE";
        // If the system service is unavailable, the result is no network.
        if (cm == null) {
            return netType;
        }
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // When there is no active network, the result falls through to "NET_TYPE_NONE".
        if (networkInfo != null) {

            // 判断wifi
            switch ( networkInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                // WiMAX and Ethernet are reported as "wifi" too.
                case ConnectivityManager.TYPE_WIMAX:
                case ConnectivityManager.TYPE_ETHERNET:
                    return "wifi";
                case ConnectivityManager.TYPE_MOBILE:
                    return "phone";
                // MMS and Bluetooth connections count as no network.
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_BLUETOOTH:
                    return netType;
                // Any other connection type is reported as "phone".
                default:
                    return "phone";
            }
        }
        return netType;
    }
}
