/*
 * Authenticates mobile or light-app requests by ticket when they carry wfRent=true, as part of the
 * third-party app authentication flow. isNeedHandle decides from request parameters and the
 * servlet path whether this handler applies. appAuthtication then resolves the ticket to an app
 * context and marks the result succeeded, using the context's eid as a user name.
 */
package kd.bos.workflow.task.yzj.login;

import javax.servlet.http.HttpServletRequest;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dc.api.model.Account;
import kd.bos.exception.KDException;
import kd.bos.exception.LoginErrorCode;
import kd.bos.login.lang.LoginLangUtils;
import kd.bos.login.thirdauth.app.AppAuthResult;
import kd.bos.login.thirdauth.app.ThirdAppAuthtication;
import kd.bos.login.thirdauth.app.UserType;
import kd.bos.login.utils.StringUtils;
import kd.bos.login.yunzhijia.YunzhijiaAppContext;
import kd.bos.login.yunzhijia.lightapp.YunzhijiaTicketService;

public class WFAuthtication extends ThirdAppAuthtication {
	@Override
	public boolean isNeedHandle(HttpServletRequest request, Account currentCenter) {

		boolean isNeed = false;
		String ticket = request.getParameter("ticket");
		String appId = request.getParameter("client_id");
		String path = request.getServletPath();

		String wfRent = request.getParameter("wfRent");

		if (isNeeded(ticket, appId, path, wfRent)) {
			isNeed = true;
		}
		return isNeed;

	}

	private boolean isNeeded(String ticket, String appId, String path, String wfRent) {
		// Needs a mobile.html path (case-insensitive), the exact lappEntrance.do path, or a
		// non-empty client_id, plus a non-empty ticket and wfRent equal to exactly "true".
		return ((path.toLowerCase().contains("/mobile.html") || path.contains("/qing/lappEntrance.do") || !StringUtils
				.isEmpty(appId))
				&& (!StringUtils.isEmpty(ticket)) && "true".equals(wfRent));
	}

	@Override
	public AppAuthResult appAuthtication(HttpServletRequest request, Account currentCenter) {

		AppAuthResult result = new AppAuthResult();
		result.setSucceed(false);
		try {
			String ticket = request.getParameter("ticket");
			String appId = request.getParameter("appid");
			YunzhijiaAppContext appCtx = YunzhijiaTicketService.getContextByTicket(ticket, appId);
			// A null context leaves the result failed without throwing.
			if (appCtx != null) {
				LoginLangUtils.getLoginLanguage(request);
				result.setSucceed(true);
				result.setUserFlag(appCtx.getEid());
				result.setUserType(UserType.USER_NAME);
			}
		} catch (Exception ex) {
			// Any failure during the ticket lookup is replaced by a generic login business
			// exception, and the original cause is not passed on.
			throw new KDException(LoginErrorCode.loginBizException,
					new Object[] { ResManager.loadKDString("登录失败", "WFAuthtication_0",
							"bos-wf-task", new Object[0]) });
		}
		return result;
	}
	
}
