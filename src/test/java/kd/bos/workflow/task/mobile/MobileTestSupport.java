package kd.bos.workflow.task.mobile;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Button;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.MobileSearch;
import kd.bos.login.util.ThirdSsoAuthUtils;
import kd.bos.mvc.form.FormView;
import kd.bos.workflow.engine.msg.info.TaskParams;
import kd.bos.workflow.task.TaskTestSupport;
import kd.bos.workflow.task.api.BizTaskController;

/**
 * The host's part for the mobile process assistant: tasks of user 1001 made through the open API,
 * and the list forms opened as the host opens them.
 */
public final class MobileTestSupport {

    /**
     * Sign-in entry registered for the outer model; the list tests check that opened URLs start
     * with it.
     */
    public static final String SSO_ENTRY = "https://sso.test/entry";

    private MobileTestSupport() {
    }

    /**
     * Creates the given number of common tasks (bill "mob_bill", subjects "word c0", "word c1"...)
     * and then one outer-system task ("word outer", its model registered for sign-in); answers
     * their ids in that order, the outer one last (the newest).
     */
    public static List<Long> createTasks(String word, int commons) {
        TaskTestSupport.start();
        String common = TaskTestSupport.saveModel("commontask", null);
        String outer = TaskTestSupport.saveModel("outerentitytask", "{\"entityNumber\":\"outer_bill\"}");
        ThirdSsoAuthUtils.registerApp(outer, SSO_ENTRY);
        List<Long> ids = new ArrayList<>();
        // Runs commons + 1 times and the last pass makes the outer task, so with commons 2 the ids
        // are c0, c1, outer.
        for (int i = 0; i <= commons; i++) {
            TaskParams params = TaskTestSupport.params(i < commons ? common : outer);
            params.setSubject(word + (i < commons ? " c" + i : " outer"));
            // Only common tasks get a bill number here; the outer task gets none from this method.
            if (i < commons) {
                params.setEntityNumber("mob_bill");
            }
            ids.add((Long) new BizTaskController().createBizTask(params).getData().get("taskId"));
        }
        return ids;
    }

    /** Opens a list form: the page with its controls, the plugin bound, initialized, data created. */
    public static FormView open(AbstractFormPlugin plugin, String formId, Map<String, Object> params) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getCustomParams().putAll(params);
        // The model's data entity is named after the form id.
        FormView view = new FormView(parameter, new DataModel(new DynamicObject(formId)), null);
        // These are the control keys the list plugins use in the tests: the entry, search,
        // progress bar, error label and four buttons.
        view.addControl(new CardEntry("entryentity"));
        view.addControl(new MobileSearch("mobilesearchap1"));
        view.addControl(new ProgressBar("progressbarap"));
        view.addControl(new Label("errmsgbar"));
        for (String key : new String[] { "batchapprove", "chooseapprove", "showfilter", "donetask" }) {
            view.addControl(new Button(key));
        }
        // The view is bound first, so initialize and afterCreateNewData both run against it, in
        // the order the host uses.
        plugin.setView(view);
        plugin.initialize();
        plugin.afterCreateNewData(new EventObject(view));
        return view;
    }

    /** The rows the list shows. */
    public static List<DynamicObject> rows(FormView view) {
        return ((DataModel) view.getModel()).getDataEntity().getDynamicObjectCollection("entryentity");
    }

    /** The client asks for page 2 of the entry; answers the rows given to it. */
    @SuppressWarnings("unchecked")
    public static List<List<Object>> page2(FormView view) {
        Map<String, Object> data = new HashMap<>();
        data.put("pageindex", 2);
        // The row count is the number of rows already shown, so page 2 starts right after them.
        data.put("rowcount", rows(view).size());
        // Starts empty; bindData fills this same list, and the method returns it.
        data.put("rows", new ArrayList<>());
        data.put("pagecount", 0);
        data.put("datacount", 0);
        view.<CardEntry>getControl("entryentity").bindData(data);
        return (List<List<Object>>) data.get("rows");
    }

    public static void click(FormView view, String key) {
        view.getControl(key).click();
    }

    public static String lastUrl(FormView view) {
        // The newest URL is the last one. On an empty list, get(-1) throws.
        return view.getOpenedUrls().get(view.getOpenedUrls().size() - 1);
    }
}
