/*
 * Checks the workflow app-login handler: which requests it claims, and how it turns a ticket into
 * a signed-in user. Requests are dynamic proxies that answer only getParameter and getServletPath,
 * so any other request call made by the handler fails the test. Tickets are registered with the
 * ticket service for an app id and a user flag before appAuthtication reads the ticket and appid
 * parameters.
 */
package kd.bos.workflow.task.yzj.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

import kd.bos.dc.api.model.Account;
import kd.bos.exception.KDException;
import kd.bos.login.thirdauth.app.AppAuthResult;
import kd.bos.login.thirdauth.app.UserType;
import kd.bos.login.yunzhijia.lightapp.YunzhijiaTicketService;

public class WFAuthticationTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own handler and empty
     * Account.
     */
    private final WFAuthtication auth = new WFAuthtication();
    private final Account account = new Account();

    /** A request with the servlet path and the parameters given as name, value pairs. */
    private static HttpServletRequest request(String path, String... params) {
        // Parameters come in name, value pairs: ("ticket", "t", "wfRent", "true") gives {ticket=t,
        // wfRent=true}. An odd count throws ArrayIndexOutOfBoundsException, and a name not given
        // reads as null.
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        return (HttpServletRequest) Proxy.newProxyInstance(WFAuthticationTest.class.getClassLoader(),
                new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> {
                    switch (m.getName()) {
                    // a[0] is the requested parameter name.
                    case "getParameter": return map.get(a[0]);
                    case "getServletPath": return path;
                    // Any other request method throws, so the tests also prove that the handler
                    // reads nothing else from the request.
                    default: throw new UnsupportedOperationException(m.getName());
                    }
                });
    }

    @Test
    public void isNeedHandleRules() {
        // With a non-empty ticket and wfRent equal to "true", a mobile.html path is claimed even
        // in upper case, the lower-case /qing/lappEntrance.do path is claimed, and any other path
        // is claimed only when client_id is present.
        assertTrue(auth.isNeedHandle(request("/ierp/MOBILE.html", "ticket", "t", "wfRent", "true"), account));
        assertTrue(auth.isNeedHandle(request("/qing/lappEntrance.do", "ticket", "t", "wfRent", "true"), account));
        assertTrue(auth.isNeedHandle(request("/other", "ticket", "t", "wfRent", "true", "client_id", "a"), account));
        assertFalse(auth.isNeedHandle(request("/other", "ticket", "t", "wfRent", "true"), account));
        // wfRent is matched exactly, so "TRUE" is refused.
        assertFalse(auth.isNeedHandle(request("/mobile.html", "ticket", "t", "wfRent", "TRUE"), account));
        // An empty ticket is refused even on a claimed path.
        assertFalse(auth.isNeedHandle(request("/mobile.html", "ticket", "", "wfRent", "true"), account));
        // Unlike mobile.html, the lappEntrance path is matched with its case, so "/QING" is
        // refused.
        assertFalse(auth.isNeedHandle(request("/QING/lappEntrance.do", "ticket", "t", "wfRent", "true"), account));
    }

    @Test
    public void registeredTicketSignsInAsItsEid() {
        YunzhijiaTicketService.register("t-ok", "app-ok", "eid-42");
        // No wfRent is given, so appAuthtication does not require the parameters that isNeedHandle
        // checks.
        AppAuthResult r = auth.appAuthtication(request("/mobile.html", "ticket", "t-ok", "appid", "app-ok"), account);
        assertTrue(r.isSucceed());
        // The user flag is the eid registered with the ticket, sent as a user name.
        assertEquals("eid-42", r.getUserFlag());
        assertEquals(UserType.USER_NAME, r.getUserType());
    }

    @Test
    public void unknownTicketIsNotSignedIn() {
        YunzhijiaTicketService.register("t-other", "app-other", "eid-7");
        // An unknown ticket gives a failed result rather than an exception.
        assertFalse(auth.appAuthtication(request("/mobile.html", "ticket", "t-none", "appid", "app-other"), account)
                .isSucceed());
        // a ticket registered for another app is unknown to this one
        assertFalse(auth.appAuthtication(request("/mobile.html", "ticket", "t-other", "appid", "app-x"), account)
                .isSucceed());
    }

    @Test
    public void ticketServiceFailureRaisesLoginError() {
        // client_id passes isNeedHandle, but appAuthtication reads "appid": the service refuses the call
        HttpServletRequest req = request("/other", "ticket", "t-fail", "wfRent", "true", "client_id", "app-f");
        // The request passes isNeedHandle through client_id alone, yet appAuthtication then finds
        // no appid.
        assertTrue(auth.isNeedHandle(req, account));
        try {
            auth.appAuthtication(req, account);
            // Reaching this line means no exception was thrown, which fails the test.
            fail("expected KDException");
        } catch (KDException e) {
            // The exception message must contain the login-failure text.
            assertTrue(e.getMessage().contains("登录失败"));
        }
    }
}
