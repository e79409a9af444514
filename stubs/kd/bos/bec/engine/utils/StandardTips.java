// Stand-in for the host platform: standard tips and messages shown on a form view.
package kd.bos.bec.engine.utils;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;

public class StandardTips {

    private final IFormView view;

    private StandardTips(IFormView view) {
        this.view = view;
    }

    public static StandardTips view(IFormView view) {
        return new StandardTips(view);
    }

    /** A tip that no row is selected. */
    public void notSelectRow() {
        view.showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "StandardTips_0", "bos-wf-engine"), 3000);
    }

    /**
     * The result of a batch operation as a message: its name, how many rows succeeded and failed,
     * then each failure's tip, e.g. "激活任务。成功1条，失败1条：12:timeout".
     */
    public void batchOptionMsg(String operationName, List<Long> successIds, List<String> failTips) {
        view.showMessage(String.format(ResManager.loadKDString("%1$s成功%2$s条，失败%3$s条：%4$s", "StandardTips_1",
                "bos-wf-engine"), operationName, successIds.size(), failTips.size(), String.join("；", failTips)));
    }
}
