/*
 * ClientCommandUtils.initClientListener adds the callAPPApi command with the
 * cosmicSystemPostMessage method only when an outer task model exists. The test shows that a
 * cached "false" sign stops the command only until an outer model is saved.
 */
package kd.bos.workflow.task.plugin.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.message.channel.cache.MsgServiceCacheHelper;
import kd.bos.mvc.form.FormView;
import kd.bos.workflow.task.TaskTestSupport;

public class ClientCommandUtilsTest {

    @Test
    public void listenerIsInitializedOnlyOnceAnOuterTaskModelExists() {
        TaskTestSupport.start();
        FormView view = new FormView(new FormShowParameter(), new DataModel(new DynamicObject("wf_mobilelist_mob")), null);
        // The sign cached while no outer model was saved.
        MsgServiceCacheHelper.putOuterTaskModelDefintionSign("false");
        // With the "false" sign cached, no client command is added.
        ClientCommandUtils.initClientListener(view);
        assertTrue(view.getClientCommands().isEmpty());

        TaskTestSupport.saveModel("outernoentitytask", null);
        // After saving an outer model, the same call adds the command even though the "false" sign
        // was cached earlier.
        ClientCommandUtils.initClientListener(view);
        assertEquals("callAPPApi", view.getClientCommands().get(0)[0]);
        assertEquals("cosmicSystemPostMessage", ((Map<?, ?>) view.getClientCommands().get(0)[1]).get("method"));
    }
}
