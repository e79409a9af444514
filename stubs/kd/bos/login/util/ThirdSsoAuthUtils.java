// Stand-in for the host platform: third-party SSO redirects; it knows only the apps the host's
// part registered.
package kd.bos.login.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ThirdSsoAuthUtils {

    // app id -> the app's sign-in entry address
    private static final Map<String, String> ENTRIES = new ConcurrentHashMap<>();

    /** Registers the sign-in entry address of a third-party app. */
    public static void registerApp(String appId, String entryUrl) {
        ENTRIES.put(appId, entryUrl);
    }

    /**
     * "redirectUri": the app's entry address carrying the app id, the session and the wrapped
     * url; an unregistered app gives a map without it.
     */
    public Map<String, Object> generateRedirectURL(String appId, String url, String sessionId) {
        Map<String, Object> map = new HashMap<>();
        String entry = appId == null ? null : ENTRIES.get(appId);
        if (entry != null) {
            map.put("redirectUri", entry + (entry.contains("?") ? "&" : "?") + "appId=" + encode(appId)
                    + "&sessionId=" + encode(sessionId) + "&redirect=" + encode(url));
        }
        return map;
    }

    private static String encode(String s) {
        try {
            return s == null ? "" : URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
