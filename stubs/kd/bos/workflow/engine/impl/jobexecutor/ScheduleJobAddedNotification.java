// Stand-in for the workflow engine: sends the engine's jobs to the MQ (type WFJOB) once the
// command context has closed.
package kd.bos.workflow.engine.impl.jobexecutor;

import java.util.ArrayList;
import java.util.List;

import kd.bos.message.utils.personalSetting.MessageBussinessInfo;
import kd.bos.message.utils.personalSetting.MessageBussinessPublishUtil;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.interceptor.DefaultCommandContextCloseListener;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntity;

public class ScheduleJobAddedNotification extends DefaultCommandContextCloseListener {

    private final List<JobEntity> jobs;

    public ScheduleJobAddedNotification(List<JobEntity> jobs) {
        super("send jobs to MQ");
        this.jobs = new ArrayList<>(jobs);
    }

    @Override
    public void closed(CommandContext commandContext) {
        for (JobEntity job : jobs) {
            MessageBussinessInfo info = new MessageBussinessInfo();
            info.setType(MessageBussinessInfo.Type.WFJOB.getNumber());
            info.setData(job);
            MessageBussinessPublishUtil.publishBizMessage(info);
        }
    }
}
