// Stand-in for the workflow engine: shared captions.
package kd.bos.workflow.engine;

import kd.bos.dataentity.resource.ResManager;

public class WFMultiLangConstants {

    public static String getBillFilterNname() {
        return ResManager.loadKDString("单据", "WFMultiLangConstants_0", "bos-wf-engine");
    }
}
