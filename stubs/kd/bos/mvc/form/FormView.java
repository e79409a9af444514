// Stand-in for the host platform: a form page. It keeps what its plugins do to it (notifications,
// forms shown, urls opened, control states and metadata, client commands), so the host can see it.
// Views opened from one another share one register of page ids.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;

public class FormView implements IFormView {

    private final FormShowParameter formShowParameter;
    private final IDataModel model;
    private final FormView parentView;
    private final Map<String, IFormView> openViews;

    private final Map<String, String> pageCacheValues = new HashMap<>();
    private final IPageCache pageCache = new IPageCache() {
        @Override
        public void put(String key, String value) {
            pageCacheValues.put(key, value);
        }

        @Override
        public String get(String key) {
            return pageCacheValues.get(key);
        }

        @Override
        public void remove(String key) {
            pageCacheValues.remove(key);
        }
    };
    private final IClientViewProxy clientViewProxy = (key, methodName, args) -> this.clientCommands
            .add(concat(new Object[] { key, methodName }, args));

    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, List<String>> notifications = new HashMap<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<String> openedUrls = new ArrayList<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enable = new HashMap<>();
    private final Map<String, Map<String, Object>> controlMetadata = new HashMap<>();
    private final List<Object[]> clientCommands = new ArrayList<>();
    private final List<IFormView> sentFormActions = new ArrayList<>();
    private boolean activated;

    /**
     * A page for the parameter's form, opened from parentView (null for a main page). A missing
     * page id is generated; the root page id is the parent's, or this page's own for a main page.
     */
    public FormView(FormShowParameter formShowParameter, IDataModel model, FormView parentView) {
        this.formShowParameter = formShowParameter;
        this.model = model;
        this.parentView = parentView;
        if (formShowParameter.getPageId() == null || formShowParameter.getPageId().isEmpty()) {
            formShowParameter.setPageId(UUID.randomUUID().toString());
        }
        if (formShowParameter.getRootPageId() == null) {
            formShowParameter.setRootPageId(parentView == null ? formShowParameter.getPageId()
                    : parentView.getFormShowParameter().getRootPageId());
        }
        openViews = parentView == null ? new HashMap<>() : parentView.openViews;
        openViews.put(formShowParameter.getPageId(), this);
    }

    /** Places a control on the page, as the form's layout would. */
    public void addControl(Control control) {
        control.setView(this);
        controls.put(control.getKey(), control);
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public <T> T getService(Class<T> serviceClass) {
        if (serviceClass == IPageCache.class) {
            return serviceClass.cast(pageCache);
        }
        return serviceClass == IClientViewProxy.class ? serviceClass.cast(clientViewProxy) : null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return openViews.get(pageId);
    }

    @Override
    public void activate() {
        activated = true;
    }

    public boolean isActivated() {
        return activated;
    }

    @Override
    public void sendFormAction(IFormView view) {
        sentFormActions.add(view);
    }

    public List<IFormView> getSentFormActions() {
        return sentFormActions;
    }

    /** Opens the form as a page of its own, opened from this one, with an empty data entity. */
    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
        new FormView(parameter, new DataModel(new DynamicObject(parameter.getFormId())), this);
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    @Override
    public void openUrl(String url) {
        openedUrls.add(url);
    }

    public List<String> getOpenedUrls() {
        return openedUrls;
    }

    @Override
    public void showTipNotification(String message, int duration) {
        notify("tip", message);
    }

    @Override
    public void showSuccessNotification(String message) {
        notify("success", message);
    }

    @Override
    public void showSuccessNotification(String message, int duration) {
        notify("success", message);
    }

    @Override
    public void showErrorNotification(String message) {
        notify("error", message);
    }

    @Override
    public void showMessage(String message) {
        notify("message", message);
    }

    /** Kept as "message" followed by a new line and the detail. */
    @Override
    public void showErrMessage(String errorDetail, String message) {
        notify("errmessage", message + "\n" + errorDetail);
    }

    private void notify(String kind, String message) {
        notifications.computeIfAbsent(kind, k -> new ArrayList<>()).add(message);
    }

    /** The texts shown, in order, of one kind: tip, success, error, message or errmessage. */
    public List<String> getNotifications(String kind) {
        return notifications.getOrDefault(kind, new ArrayList<>());
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    /** The visibility last set for a control, or null if never set. */
    public Boolean getVisible(String key) {
        return visible.get(key);
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            this.enable.put(key, enable);
        }
    }

    /** The enabled state last set for a control, or null if never set. */
    public Boolean getEnable(String key) {
        return enable.get(key);
    }

    /** Later updates of a control add to and overwrite its earlier metadata. */
    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        controlMetadata.computeIfAbsent(key, k -> new HashMap<>()).putAll(metadata);
    }

    public Map<String, Object> getControlMetadata(String key) {
        return controlMetadata.get(key);
    }

    @Override
    public void executeClientCommand(String command, Object... args) {
        clientCommands.add(concat(new Object[] { command }, args));
    }

    /**
     * Each command sent to the client: its name followed by its arguments, or, for a control
     * method, the control key, the method name and its arguments.
     */
    public List<Object[]> getClientCommands() {
        return clientCommands;
    }

    private static Object[] concat(Object[] head, Object[] args) {
        Object[] entry = Arrays.copyOf(head, head.length + args.length);
        System.arraycopy(args, 0, entry, head.length, args.length);
        return entry;
    }
}
