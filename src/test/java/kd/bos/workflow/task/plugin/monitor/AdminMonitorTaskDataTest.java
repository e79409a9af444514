/*
 * Drives the admin monitor form plugin through button clicks against a form model built in memory,
 * and checks both the stored task rows and the notifications the view collects. setUp builds a
 * fresh wf_adminmonitortask model and FormView for each test and binds the plugin to it.
 * selectTasks fills the tasks field with wf_task references. Each test sets the user and decision
 * fields, clicks btn_complete or btn_delete, and then reads the results through
 * TaskTestSupport.row and the view's notification lists, keyed by type.
 */
package kd.bos.workflow.task.plugin.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.EventObject;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Button;
import kd.bos.mvc.form.FormView;
import kd.bos.workflow.task.TaskTestSupport;

public class AdminMonitorTaskDataTest {

    private DataModel model;
    private FormView view;
    private AdminMonitorTaskData plugin;

    @Before
    public void setUp() {
        TaskTestSupport.start();
        model = new DataModel(new DynamicObject("wf_adminmonitortask"));
        view = new FormView(new FormShowParameter(), model, null);
        plugin = new AdminMonitorTaskData();
        plugin.setView(view);
    }

    /**
     * Builds a reference that carries only its id, which is all that fields expecting a base-data
     * object are given here.
     */
    private static DynamicObject ref(String entityName, Long id) {
        DynamicObject ref = new DynamicObject(entityName);
        ref.set("id", id);
        return ref;
    }

    /**
     * Each id becomes a row whose fbasedataid holds the task reference. The whole collection
     * replaces the tasks value, so each call sets the full selection.
     */
    private void selectTasks(Long... taskIds) {
        DynamicObjectCollection tasks = new DynamicObjectCollection();
        for (Long taskId : taskIds) {
            DynamicObject row = new DynamicObject("tasks");
            row.set("fbasedataid", ref("wf_task", taskId));
            tasks.add(row);
        }
        model.setValue("tasks", tasks);
    }

    @Test
    public void completeButtonCompletesTheSelectedTasks() {
        String taskModel = TaskTestSupport.saveModel("commontask", null);
        Long first = TaskTestSupport.createTask(taskModel);
        Long second = TaskTestSupport.createTask(taskModel);
        selectTasks(first, second);
        // Completion is given a completing user, a decision number and an audit message before the
        // click.
        model.setValue("completeuser", ref("bos_user", 1001L));
        model.setValue("decoptionnumber", "Agree");
        model.setValue("auditmessage", "done");

        plugin.click(new EventObject(new Button("btn_complete")));

        // The success text lists the ids in selection order, joined by commas; for ids 5 and 6 it
        // would be "处理任务[5,6]成功。".
        assertEquals("处理任务[" + first + "," + second + "]成功。", view.getNotifications("success").get(0));
        // The assignee is compared as text, so the check holds whether the column stores a number
        // or a string.
        assertEquals("1001", String.valueOf(TaskTestSupport.row("wf_task", first).get("assigneeid")));
    }

    @Test
    public void deleteButtonDeletesTheSelectedTasks() {
        Long taskId = TaskTestSupport.createTask(TaskTestSupport.saveModel("commontask", null));
        selectTasks(taskId);
        model.setValue("deleteuser", ref("bos_user", 1001L));

        plugin.click(new EventObject(new Button("btn_delete")));

        // A deleted task leaves no wf_task row behind.
        assertNull(TaskTestSupport.row("wf_task", taskId));
    }

    @Test
    public void missingSelectionOrInputOnlyShowsATip() {
        // With nothing selected, the complete click only gives the select-task tip.
        plugin.click(new EventObject(new Button("btn_complete")));
        Long taskId = TaskTestSupport.createTask(TaskTestSupport.saveModel("commontask", null));
        selectTasks(taskId);
        // A task is selected but no delete user is set, so this click gives the second tip instead
        // of deleting.
        plugin.click(new EventObject(new Button("btn_delete")));

        // Tips pile up in click order: index 0 comes from the complete click and index 1 from the
        // delete click.
        assertEquals("请选择任务数据。", view.getNotifications("tip").get(0));
        assertEquals("删除任务前，请检查：处理人是否录入。", view.getNotifications("tip").get(1));
        // The task row survives the refused delete.
        assertNotNull(TaskTestSupport.row("wf_task", taskId));
    }
}
