/*
 * Checks that the task model list plugin, wrapped around a list delete, makes the task model
 * service stop returning the deleted model and its outer-task sign, while other models stay
 * readable. The test saves one common and one outer-entity model, reads both answers first, then
 * calls beforeDoOperation, the deletes and afterDoOperation in the order a list delete runs them.
 * The assertions after the delete show that only the deleted model's entry and the outer sign
 * change.
 */
package kd.bos.workflow.task.plugin.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.Delete;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.workflow.task.TaskTestSupport;
import kd.bos.workflow.task.service.TaskModelService;

public class TaskModelConfigListPluginTest {

    @Before
    public void setUp() {
        TaskTestSupport.start();
    }

    @Test
    public void deletingModelsDropsTheirCachedDefinitionsAndTheOuterSign() {
        // saveModel returns the new model's number, which the test uses as its key for lookups and
        // for the later assertions.
        String kept = TaskTestSupport.saveModel("commontask", null);
        String deleted = TaskTestSupport.saveModel("outerentitytask", null);
        TaskModelService service = TaskModelService.create();
        // Both answers are read before the delete, so the null and false after the delete show a
        // change from a known non-empty state.
        assertNotNull(service.getTaskModelDefinition(deleted));
        assertTrue(service.isExistOuterTaskModelDefinition());
        // Looks up the primary key by number; the [0] relies on the just-saved number matching
        // exactly one row.
        Object pk = BusinessDataServiceHelper.load("wf_task_modeldef", "number", new QFilter[] { new QFilter("number", "=", deleted) })[0].getPkValue();
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        rows.add(new ListSelectedRow(pk));
        TaskModelConfigListPlugin plugin = new TaskModelConfigListPlugin();
        // The plugin needs a view to run its hooks, so it gets a list view over an empty
        // wf_task_modeldef model.
        plugin.setView(new ListView(new FormShowParameter(), new DataModel(new DynamicObject("wf_task_modeldef")), null));
        Delete delete = new Delete();

        // The before hook runs while the model row still exists and receives the selected rows
        // holding its primary key.
        plugin.beforeDoOperation(new BeforeDoOperationEventArgs(delete, rows));
        DeleteServiceHelper.delete("wf_task_modeldef", new QFilter[] { new QFilter("id", "=", pk) });
        // Removes every outer-entity model, so after the hooks no outer model remains and the
        // outer sign must read false.
        DeleteServiceHelper.delete("wf_task_modeldef", new QFilter[] { new QFilter("stenciltype", "=", "outerentitytask") });
        // The after hook runs only once both deletes are done, with "delete" as the operation key.
        plugin.afterDoOperation(new AfterDoOperationEventArgs(delete, "delete"));

        assertNull(service.getTaskModelDefinition(deleted));
        // The model that was not selected must still resolve to its own number.
        assertEquals(kept, service.getTaskModelDefinition(kept).getNumber());
        assertFalse(service.isExistOuterTaskModelDefinition());
    }
}
