// Stand-in for the host platform: the base of a third-party app sign-in; the host asks
// isNeedHandle and, when true, appAuthtication.
package kd.bos.login.thirdauth.app;

import javax.servlet.http.HttpServletRequest;

import kd.bos.dc.api.model.Account;

public abstract class ThirdAppAuthtication {

    public abstract boolean isNeedHandle(HttpServletRequest request, Account currentCenter);

    public abstract AppAuthResult appAuthtication(HttpServletRequest request, Account currentCenter);
}
