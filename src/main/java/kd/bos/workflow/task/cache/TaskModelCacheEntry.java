/*
 * Serializable value stored in the local task model cache, bundling a BizTask, its BizTaskOperate
 * list and an update time. The helper turns updateTime into the string timestamp that the cache
 * compares across nodes, so a null updateTime becomes the string "null".
 */
package kd.bos.workflow.task.cache;

import java.io.Serializable;
import java.util.List;

import kd.bos.workflow.task.model.BizTask;
import kd.bos.workflow.task.model.BizTaskOperate;

public class TaskModelCacheEntry implements Serializable {
    private static final long serialVersionUID = 6833801933620231212L;

    private BizTask bizTask;

    private List<BizTaskOperate> bizTaskOperates;

    private Long updateTime;

    public BizTask getBizTask() {
        return bizTask;
    }

    public void setBizTask(BizTask bizTask) {
        this.bizTask = bizTask;
    }

    public List<BizTaskOperate> getBizTaskOperates() {
        return bizTaskOperates;
    }

    public void setBizTaskOperates(List<BizTaskOperate> bizTaskOperates) {
        this.bizTaskOperates = bizTaskOperates;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }
}
