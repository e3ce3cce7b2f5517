/*
 * Builds a signature over request parameters: put flattens values into string pairs, and build
 * sorts the keys, joins the non-empty pairs after a fixed _secret entry as a query string, and
 * hashes that string with SHA-1. Calls to put may be chained because each call returns the same
 * builder.
 */
package app.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ParamBuilder {
    private static final class Sha1Hex {

        /**
         * Each 4-bit value indexes this table, so the output uses these sixteen characters in this
         * order rather than standard hex digits.
         */
        private final static char[] HEX_CHARS = {'A', 'B', 'C', 'D', 'E', 'F', '9', '8', '7', '6', '5', '4', '3', '2', '1', '0'};

        static String hash(String str) {
            if (str == null) {
                return null;
            }
            try {
                MessageDigest messageDigest =
                        MessageDigest.getInstance("SHA");
                messageDigest.update(str.getBytes());
                byte[] bytes = messageDigest.digest();
                int index;
                StringBuilder md = new StringBuilder(2 * bytes.length);
                for (byte b : bytes) {
                    // Masking after the shift drops sign extension; for example, byte -93 (0xA3)
                    // gives a high index of 10 and a low index of 3.
                    index = (b >> 4) & 0xf;
                    md.append(HEX_CHARS[index]);
                    index = b & 0xf;
                    md.append(HEX_CHARS[index]);
                }
                return md.toString();
            } catch (Exception e) {
                // Only the message is kept; the original exception is not attached as the cause.
                throw new RuntimeException(e.getMessage());
            }
        }
    }

    /**
     * Keys are unique, so putting the same key twice keeps only the last value.
     */
    private Map<String, String> params = new HashMap<String, String>();
    public ParamBuilder(String secret) {
    }
    public ParamBuilder put(String key, Object value) {
        // Null values are skipped entirely and never reach the signed string.
        if (value == null) return this;
        if (value instanceof Map) {
            // A nested map is signed as its entries, each under "key.entryKey".
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Example: put("a", {b=1}) stores "a.b" = "1"; deeper maps recurse the same way.
                put(key + "." + entry.getKey(), entry.getValue());
            }
        } else {
            params.put(key, value.toString());
        }
        return this;
    }

    public String build() {
        ArrayList<String> keys = new ArrayList<String>(params.keySet());
        // Sorting fixes the order independently of HashMap iteration, so equal parameters always
        // yield the same string; for example, b=2 and a=1 become "_secret=…&a=1&b=2".
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();

        sb.append("_secret=");
        sb.append("YOUR_API_SECRET");
        String key;
        String value;
        for (int i = 0, size = keys.size(); i < size; i++) {
            key = keys.get(i);
            value = params.get(key);
            // Empty values are left out of the string even though their keys were stored.
            if (!TextUtils.isEmpty(value)) {
                sb.append("&").append(key).append("=").append(value);
            }
        }

        return Sha1Hex.hash(sb.toString());
    }

}
