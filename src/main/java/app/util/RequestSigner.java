/*
 * Signs a parameter map by copying each entry into a fresh ParamBuilder and returning its build()
 * hash, so every sign call starts from empty state.
 */
package app.util;

import java.util.Iterator;
import java.util.Map;

public class RequestSigner {

    private final String SALT = "YOUR_API_SECRET";

    private String getSignature(Map parameters) {
        ParamBuilder pp = new ParamBuilder(SALT);
        Iterator iterator =
                parameters.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry item =
                    (Map.Entry) iterator.next();
            // Keys are cast to String, so a map with any other key type throws ClassCastException.
            pp.put((String) item.getKey(), item.getValue());
        }
        return pp.build();
    }

    public static String sign(Map parameters) {
        return new RequestSigner().getSignature(parameters);
    }
}
