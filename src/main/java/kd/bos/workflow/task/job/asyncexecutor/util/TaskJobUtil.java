/*
 * Publishes workflow jobs as business messages of the task-model-job type, one message per job.
 * The single-job overload wraps its job in a one-element list. Nothing is sent for a null or empty
 * list, or when WfUtils reports synchronous running. Exceptions thrown while publishing are logged
 * and swallowed.
 */
package kd.bos.workflow.task.job.asyncexecutor.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.utils.personalSetting.MessageBussinessInfo;
import kd.bos.message.utils.personalSetting.MessageBussinessPublishUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntity;

public class TaskJobUtil {

    private static Log log = LogFactory.getLog(TaskJobUtil.class);

    public static void sendJobToMQ(List<JobEntity> jobs) {
        if (jobs != null && !jobs.isEmpty() && !WfUtils.isSyncRun()) {
            sendMq(jobs);
        }
    }

    public static void sendJobToMQ(JobEntity job) {
        // A null job is still added, so the list is non-empty and reaches sendMq.
        List<JobEntity> jobs = new ArrayList<>(1);
        jobs.add(job);
        sendJobToMQ(jobs);
    }

    private static void sendMq(List<JobEntity> jobs) {
        try {
            log.info("sendFailMessage-- batch send fail message & message publisher");
            // The try wraps the whole loop, so an exception on one job leaves the later jobs in
            // the list unsent.
            for (JobEntity taskJob : jobs) {
                MessageBussinessInfo messageBussinessInfo = new MessageBussinessInfo();
                messageBussinessInfo.setType(MessageBussinessInfo.Type.TASKMODELJOB.getNumber());
                messageBussinessInfo.setData(taskJob);
                MessageBussinessPublishUtil.publishBizMessage(messageBussinessInfo);
            }
        } catch (Exception e) {
            log.info("sendFailMessage-- message save or publish failed, description：" + e.getMessage());
            // 不丢异常
        }
    }

}
