/*
 * Hides the given tasks from the message center by clearing the display flag on each of them that
 * is still displayed. Each change is saved through the task entity manager of the running command.
 */
package kd.bos.workflow.task.cmd.task;

import java.io.Serializable;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntityManager;

/**
 * 指令-隐藏消息中心任务
 *
 */
public class HideTaskCmd implements Command<Void>, Serializable {

	private static final long serialVersionUID = 1434494969634826201L;
	protected Log logger=LogFactory.getLog(this.getClass());
	private List<Long> taskIds;
	
	public HideTaskCmd(List<Long> taskIds){
		this.taskIds = taskIds;
	}
	
	@Override
	public Void execute(CommandContext commandContext) {
		TaskEntityManager taskEntityManager  = commandContext.getTaskEntityManager();
		QFilter idFilter = new QFilter("id", "in", taskIds);
		// Limiting the query to displayed tasks skips ones already hidden; ids that match nothing
		// simply yield a shorter or empty list.
		QFilter displayFilter = new QFilter("display", "=", true);
		List<TaskEntity> taskEntityList = taskEntityManager.findByQueryFilters(new QFilter[]{idFilter,displayFilter});
		for(TaskEntity taskEntity : taskEntityList){
			taskEntity.setDisplay(false);
			// Each entity is saved separately right after its flag is cleared.
			taskEntityManager.update(taskEntity);
		}
		
		logger.info("hide task finish.");
		return null;
	}

}
