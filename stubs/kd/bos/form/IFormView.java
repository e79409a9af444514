// Stand-in for the host platform: a form page as its plugins see it. A view keeps what is done to
// it (see the concrete kd.bos.mvc.form.FormView).
package kd.bos.form;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {

    IDataModel getModel();

    IPageCache getPageCache();

    /** The view's services: its IPageCache and its IClientViewProxy; null for anything else. */
    <T> T getService(Class<T> serviceClass);

    <T extends Control> T getControl(String key);

    FormShowParameter getFormShowParameter();

    IFormView getParentView();

    /** An open view of the same session by its page id, or null. */
    IFormView getViewNoPlugin(String pageId);

    void activate();

    void sendFormAction(IFormView view);

    void showForm(FormShowParameter parameter);

    void openUrl(String url);

    void showTipNotification(String message, int duration);

    void showSuccessNotification(String message);

    void showSuccessNotification(String message, int duration);

    void showErrorNotification(String message);

    void showMessage(String message);

    void showErrMessage(String errorDetail, String message);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    void executeClientCommand(String command, Object... args);
}
