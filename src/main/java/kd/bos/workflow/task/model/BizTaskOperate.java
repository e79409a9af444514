/*
 * Describes one operation offered on a business task: its number, localized name and button
 * caption, the task state after it runs, an enabled flag, listeners, and the operation form,
 * plugin and consistency settings. It can be filled through setters or from a JSON configuration.
 * The JSON constructor walks this class's declared fields by reflection. For each field whose
 * exact name appears as a key, it converts the value according to the field's declared type and
 * writes it, and fields without a matching key keep their defaults. Conversion errors are logged
 * and rethrown as a task-model parse error.
 */
package kd.bos.workflow.task.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.ReflectionUtils;
import kd.bos.workflow.bpmn.model.ActivitiListener;
import kd.bos.workflow.bpmn.model.BaseElement;
import kd.bos.workflow.bpmn.model.basedata.IBaseData;
import kd.bos.workflow.bpmn.model.dynamicpartial.IDynamicPartial;
import kd.bos.workflow.task.exception.TaskErrorCode;

public class BizTaskOperate extends BaseElement implements IDynamicPartial, IBaseData {

    private static final long serialVersionUID = -3136641070719210520L;

    private static Log logger = LogFactory.getLog(BizTaskOperate.class);

    // 是否扩展的
    private boolean isExtend;

    // 操作number
    private String opNumber;

    // 名称
    private ILocaleString Opname;
    // 任务按钮名称
    private ILocaleString btnName;
    // 处理完后 任务状态
    private String taskState;
    // 是否可用
    private boolean enable;
    // 监听配置
    private List<ActivitiListener> listeners;

    // 操作页面id
    private String operateFormId;
    // 操作主逻辑插件
    private String operateMainLogicPlugin;
    // 监听点配置
    private String operateFormListeners;
    // 操作页面自定义参数
    private String operateFormParater;
    // 异构任务一致性配置
    private String heteroSysTaskConsistence;

    public String getOpNumber() {
        return opNumber;
    }

    public void setOpNumber(String opNumber) {
        this.opNumber = opNumber;
    }

    public String getOperateMainLogicPlugin() {
        return operateMainLogicPlugin;
    }

    public void setOperateMainLogicPlugin(String operateMainLogicPlugin) {
        this.operateMainLogicPlugin = operateMainLogicPlugin;
    }

    public void setExtend(boolean extend) {
        isExtend = extend;
    }

    /**
     * The JSON constructor matches keys to field names, so this value is read from the key
     * "Opname" with a capital O, and the extend flag from the key "isExtend".
     */
    public void setOpname(ILocaleString opname) {
        Opname = opname;
    }

    public void setBtnName(ILocaleString btnName) {
        this.btnName = btnName;
    }

    public void setTaskState(String taskState) {
        this.taskState = taskState;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setListeners(List<ActivitiListener> listeners) {
        this.listeners = listeners;
    }

    public void setOperateFormId(String operateFormId) {
        this.operateFormId = operateFormId;
    }

    public void setOperateFormListeners(String operateFormListeners) {
        this.operateFormListeners = operateFormListeners;
    }

    public void setOperateFormParater(String operateFormParater) {
        this.operateFormParater = operateFormParater;
    }

    public void setHeteroSysTaskConsistence(String heteroSysTaskConsistence) {
        this.heteroSysTaskConsistence = heteroSysTaskConsistence;
    }

    @Override
    public BaseElement clone() {
        BizTaskOperate clone = new BizTaskOperate();
        clone.setValues(this);
        return clone;
    }

    public boolean isExtend() {
        return isExtend;
    }

    public ILocaleString getOpname() {
        return Opname;
    }

    public ILocaleString getBtnName() {
        return btnName;
    }

    public String getTaskState() {
        return taskState;
    }

    public boolean isEnable() {
        return enable;
    }

    public List<ActivitiListener> getListeners() {
        return listeners;
    }

    public String getOperateFormId() {
        return operateFormId;
    }

    public String getOperateFormListeners() {
        return operateFormListeners;
    }

    public String getOperateFormParater() {
        return operateFormParater;
    }

    public String getHeteroSysTaskConsistence() {
        return heteroSysTaskConsistence;
    }

    /**
     * Returns null; this class names no base-data type.
     */
    @Override
    public String getBaseDataType() {
        return null;
    }

    /**
     * Returns null; this class names no partial type.
     */
    @Override
    public String getPartialType() {
        return null;
    }

    /**
     * Leaves every field at its Java default, null or false; values then come from the setters.
     */
    public BizTaskOperate() {
    }

    /**
     * If conversion fails, the exception is logged and a parse error is thrown with it as cause.
     */
    public BizTaskOperate(JSONObject operateConfig) {
        try {
            convertJsonToBizTaskOperate(operateConfig, this);
        } catch (Exception e) {
            logger.error("convert operate config failed", e);
            throw new KDException(e, TaskErrorCode.parseTaskModelError());
        }
    }

    private void convertJsonToBizTaskOperate(JSONObject operateConfig, BizTaskOperate bizTaskOperate) throws IllegalAccessException {
        // Only fields declared on this class are visited; fields inherited from BaseElement are
        // never filled from the JSON.
        Field[] fields = BizTaskOperate.class.getDeclaredFields();
        for (Field field : fields) {
            // 静态常量
            if (Modifier.isFinal(field.getModifiers())) {
                continue;
            }
            String fieldName = field.getName();
            // containsKey is true even for a key mapped to JSON null, so such a key still goes on
            // to conversion and null reaches the String and boxed branches.
            if (!operateConfig.containsKey(fieldName)) {
                // 如果不存在对应参数则放弃赋值
                continue;
            }
            // The generic type name reads, for example, "kd.bos.dataentity.entity.ILocaleString",
            // "java.lang.String", "boolean" or
            // "java.util.List<kd.bos.workflow.bpmn.model.ActivitiListener>", and the branches
            // below match on its ending.
            String type = field.getGenericType().getTypeName();
            ReflectionUtils.makeAccessible(field);
            Object fieldValue = null;
            // This test must come before the String one, because "…ILocaleString" also ends with
            // "String" and would otherwise receive a plain String. For example, {"btnName":
            // {"zh_CN": "Submit"}} yields a LocaleString with one item keyed zh_CN. Each value is
            // cast to String, so a non-string entry or a null object fails the conversion.
            if (type.endsWith("ILocaleString")) {
                JSONObject jsonObject = operateConfig.getJSONObject(fieldName);
                Set<Map.Entry<String, Object>> entries = jsonObject.entrySet();
                ILocaleString localeString = new LocaleString();
                for (Map.Entry<String, Object> entry : entries) {
                    // 多语言设置
                    localeString.setItem(entry.getKey(), (String) entry.getValue());
                }
                fieldValue = localeString;
            }else if(field.getType().getName().endsWith("List")){
                JSONArray jsonArray = operateConfig.getJSONArray(fieldName);
                fieldValue = convertJSONArrayToOperateProperty(operateConfig, jsonArray, field);
            }else if (type.endsWith("String")) {
                fieldValue = operateConfig.getString(fieldName);
            } else if (type.endsWith("int") || type.endsWith("Integer")) {
                fieldValue = operateConfig.getIntValue(fieldName);
            } else if (type.endsWith("boolean") || type.endsWith("Boolean")) {
                // A primitive field takes false for a null value, as int fields take 0.
                fieldValue = field.getType().isPrimitive() ? operateConfig.getBooleanValue(fieldName) : operateConfig.getBoolean(fieldName);
            } else if (type.endsWith("long") || type.endsWith("Long")) {
                fieldValue = operateConfig.getLong(fieldName);
            }

            // When no branch recognises the type, fieldValue stays null and null is written to the
            // field.
            field.set(bizTaskOperate, fieldValue);
        }
    }

    /**
     * Builds the value for list fields whose element type is exactly ActivitiListener. Any other
     * element type, a missing array or an empty array gives null rather than an empty list, so the
     * field ends up null.
     */
    private Object convertJSONArrayToOperateProperty(JSONObject operateConfig, JSONArray jsonArray, Field field) {
        ParameterizedType parameterizedType = (ParameterizedType) field.getGenericType();
        Type[] actualTypeArguments = parameterizedType.getActualTypeArguments();
        // The cast assumes the list is declared with a concrete class argument, as in
        // List<ActivitiListener>.
        Class<?> elementType = (Class<?>) actualTypeArguments[0];
        if(!elementType.getName().equals("kd.bos.workflow.bpmn.model.ActivitiListener")){
            return null;
        }

        if(jsonArray == null ||jsonArray.isEmpty()){
            return null;
        }
        List<ActivitiListener> activitiListeners = new ArrayList<>(jsonArray.size());
        // Each element supplies the keys event, operation, implementationtype (all lower case),
        // implementation, type (stored as the invocation type) and id, and a missing key becomes
        // null. For example, {"event":"after","type":"class","id":"L1"} gives a listener with
        // those three values and null for the rest.
        for(int i = 0 ;i<jsonArray.size(); i++){
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            ActivitiListener listener = new ActivitiListener();
            listener.setEvent(jsonObject.getString("event"));
            // Whatever the JSON holds, every listener built here gets an empty number and is
            // marked user-defined.
            listener.setNumber("");
            listener.setOperation(jsonObject.getString("operation"));
            listener.setImplementationType(jsonObject.getString("implementationtype"));
            listener.setImplementation(jsonObject.getString("implementation"));
            listener.setUserDefinied(true);
            listener.setInvocationType(jsonObject.getString("type"));
            listener.setId(jsonObject.getString("id"));
            activitiListeners.add(listener);
        }
        return activitiListeners;
    }
}
