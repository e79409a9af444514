/*
 * Builds a third-party single sign-on redirect link for an app and target URL, tied to the current
 * request's global session.
 */
package kd.bos.workflow.task.sso;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.login.util.ThirdSsoAuthUtils;

public class TrdSSOUtils {	
	private static final String REDIRECTURI = "redirectUri";
	
	public static String getTrdUrl(String thirdAppId, String originalUrl){
		ThirdSsoAuthUtils thirdSsoAuthUtils=new ThirdSsoAuthUtils();
		Map<String,Object> map=thirdSsoAuthUtils.generateRedirectURL(thirdAppId,originalUrl,RequestContext.get().getGlobalSessionId());
		
		// Returns null when the generated map has no redirectUri entry; otherwise returns that
		// value's string form.
		return map.get(REDIRECTURI)==null?null:String.valueOf(map.get(REDIRECTURI));
	}
}
