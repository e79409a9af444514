// Stand-in for the host platform: sign-in language.
package kd.bos.login.lang;

import javax.servlet.http.HttpServletRequest;

public class LoginLangUtils {

    /** The language the request asks for in its "language" parameter, or null. */
    public static String getLoginLanguage(HttpServletRequest request) {
        return request.getParameter("language");
    }
}
