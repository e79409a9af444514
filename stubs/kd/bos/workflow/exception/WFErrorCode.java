// Stand-in for the workflow engine: error texts.
package kd.bos.workflow.exception;

import kd.bos.dataentity.entity.ILocaleString;

public class WFErrorCode {

    /**
     * The text an administrator reads: the message's current-language value.
     */
    public static String getAdminLangError(ILocaleString message) {
        return message.getLocaleValue();
    }
}
