/*
 * Returns an ID for this installation that is created once, stored in the private "fcm"
 * preferences, and then cached in a static field so later calls skip the preferences read.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Random;
import java.util.UUID;

public class DeviceUid {

    private static String uid;

    public static String getUid(Context context) {
        if (TextUtils.isEmpty(uid)) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("fcm", Context.MODE_PRIVATE);
            String deviceUid = sharedPreferences.getString("uid", null);
            // A stored ID is reused as is; a new one is made only when none is stored or the
            // stored one is empty.
            if (TextUtils.isEmpty(deviceUid)) {
                deviceUid = UUID.randomUUID().toString();
                // The ID is the 32 hex characters of a random UUID without dashes, then the
                // current time in milliseconds, then five random letters or digits.
                deviceUid = deviceUid.replace("-", "") + System.currentTimeMillis();
                char[] symbols = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray();
                Random random = new Random();
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < 5; i++) {
                    sb.append(symbols[random.nextInt(symbols.length)]);
                }
                deviceUid += sb.toString();
                // commit writes synchronously, so the ID is saved before it is returned.
                sharedPreferences.edit().putString("uid", deviceUid).commit();
            }
            uid = deviceUid;
        }
        AppLog.debug("goto", "UID: " + uid);
        return uid;
    }
}
