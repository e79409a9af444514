// Stand-in for the workflow engine: a task, running or historic, as callers read it.
package kd.bos.workflow.engine.task;

import kd.bos.dataentity.entity.ILocaleString;

public interface TaskInfo extends TaskOperateResult {

    Long getId();

    String getTaskDefinitionKey();

    String getCategory();

    String getSource();

    ILocaleString getSubject();

    String getUrl();

    String getMobileUrl();

    String getResourceId();

    boolean isBizTask();
}
