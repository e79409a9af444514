/*
 * Holds the design-time settings of a business-task node in a workflow model: its bound entity,
 * the desktop and mobile processing pages, bill and subject settings, participants, expiry and
 * time-limit rules, listeners, incoming and outgoing message lists, and flags for what handlers
 * may do with the task. It works as a plain property bag: every setter stores its argument as
 * given, with no validation or copying, and every getter returns the stored reference. On top of
 * the inherited Task state, its only behaviour is cloning through setValues and a skip condition
 * that is always absent.
 */
package kd.bos.workflow.task.model;

import java.util.ArrayList;
import java.util.List;

import kd.bos.workflow.bpmn.model.ActivitiListener;
import kd.bos.workflow.bpmn.model.BillSetting;
import kd.bos.workflow.bpmn.model.BillSubjectModel;
import kd.bos.workflow.bpmn.model.DecisionOption;
import kd.bos.workflow.bpmn.model.ExpireModel;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.IEntitySupport;
import kd.bos.workflow.bpmn.model.IMessageSupport;
import kd.bos.workflow.bpmn.model.ISupportSkipCondition;
import kd.bos.workflow.bpmn.model.MessageSendModel;
import kd.bos.workflow.bpmn.model.ParticipatantModel;
import kd.bos.workflow.bpmn.model.Task;
import kd.bos.workflow.bpmn.model.TimeLimitControl;
import kd.bos.workflow.engine.impl.bpmn.helper.nodetemplate.ISupportExtension;
import kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalRuleEntity;

public class BizTask extends Task implements IMessageSupport, IEntitySupport, ISupportSkipCondition,ISupportExtension{
    protected String description;
    /**
     * 模板类型
     */
    protected String stencilType;
    /**
     * 异构系统
     */
    protected String heterosystem;
    /**
     * 业务类型
     */
    protected String bizType;

    /**
     * 绑定实体编号
     */
    protected String entityNumber;
    /**
     * 绑定实体名称
     */
    protected String entityName;

    /**
     * 绑定实体id
     */
    protected String entityId;

    /**
     * 任务处理页面
     */
    protected String processingPage;

    /**
     * 任务处理页面(移动端)
     */
    protected String processingMobilePage;

    /**
     * 单据设置
     */
    protected BillSetting billSetting;
    
    /**
     * 表单标题配置
     */
    protected List<BillSubjectModel> subject;

    /**
     * 处理意见
     */
    protected List<DecisionOption> decisionOptions = new ArrayList<>();

    /**
     * Transfer, delegation, circulation and sending to-do items all start as true, so a newly
     * built task allows each of them until the matching setter is called with false;
     * hideTaskInCenter is the one flag that starts as false.
     */
    protected boolean allowTransfer = true;
    //允许委托
    protected boolean allowDelegate = true;


    protected boolean allowCirculation = true;

    /**
     * 不能在待办中心进行处理,值为true时无法在待办中打开
     */
    protected boolean hideTaskInCenter = false;

    protected boolean allowSendTodo = true;

    protected String endType;

    /**
     * Starts as an empty list so a new task can be read without a null check, but setTaskListeners
     * stores whatever it is given, null included.
     */
    protected List<ActivitiListener> taskListeners = new ArrayList<>();

    protected String bizIdentifyKey;

    protected ParticipatantModel participant;

    protected ExpireModel expireModel;

    // 审批时限控制
    protected TimeLimitControl timeLimitControl;

    /**
     * The incoming and outgoing message lists have no initial value and stay null until setInMsg
     * or setOutMsg is called; the getters return the stored list itself, so changes a caller makes
     * to it are seen by this task.
     */
    protected List<MessageSendModel> inMsg;

    protected List<MessageSendModel> outMsg;
    
    /**
     * Always returns null because this class keeps no skip-condition field, so callers going
     * through the skip-condition interface get no rule from a plain BizTask.
     */
    @Override
    public ConditionalRuleEntity getSkipCondition() {
        return null;
    }

    /**
     * name and number are not declared in this class; these accessors read and write the fields
     * inherited from the Task hierarchy.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStencilType() {
        return stencilType;
    }

    public void setStencilType(String stencilType) {
        this.stencilType = stencilType;
    }

    public String getHeterosystem() {
        return heterosystem;
    }

    public void setHeterosystem(String heterosystem) {
        this.heterosystem = heterosystem;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    /**
     * The entity number, name and id are three independent strings; setting one does not look up
     * or change the others.
     */
    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getProcessingPage() {
        return processingPage;
    }

    public void setProcessingPage(String processingPage) {
        this.processingPage = processingPage;
    }

    public String getProcessingMobilePage() {
        return processingMobilePage;
    }

    public void setProcessingMobilePage(String processingMobilePage) {
        this.processingMobilePage = processingMobilePage;
    }

    public BillSetting getBillSetting() {
        return billSetting;
    }

    public void setBillSetting(BillSetting billSetting) {
        this.billSetting = billSetting;
    }

	public List<BillSubjectModel> getSubject() {
		return subject;
	}

	public void setSubject(List<BillSubjectModel> subject) {
		this.subject = subject;
	}

	public boolean isAllowTransfer() {
        return allowTransfer;
    }

    public void setAllowTransfer(boolean allowTransfer) {
        this.allowTransfer = allowTransfer;
    }

    public boolean isAllowCirculation() {
        return allowCirculation;
    }

    public void setAllowCirculation(boolean allowCirculation) {
        this.allowCirculation = allowCirculation;
    }

    public boolean isHideTaskInCenter() {
        return hideTaskInCenter;
    }

    public void setHideTaskInCenter(boolean hideTaskInCenter) {
        this.hideTaskInCenter = hideTaskInCenter;
    }

    public boolean isAllowSendTodo() {
        return allowSendTodo;
    }

    public void setAllowSendTodo(boolean allowSendTodo) {
        this.allowSendTodo = allowSendTodo;
    }

    public String getEndType() {
        return endType;
    }

    public void setEndType(String endType) {
        this.endType = endType;
    }

    public List<ActivitiListener> getTaskListeners() {
        return taskListeners;
    }

    public void setTaskListeners(List<ActivitiListener> taskListeners) {
        this.taskListeners = taskListeners;
    }

    public String getBizIdentifyKey() {
        return bizIdentifyKey;
    }

    public void setBizIdentifyKey(String bizIdentifyKey) {
        this.bizIdentifyKey = bizIdentifyKey;
    }

    public ParticipatantModel getParticipant() {
        return participant;
    }

    public void setParticipant(ParticipatantModel participant) {
        this.participant = participant;
    }

    public ExpireModel getExpireModel() {
        return expireModel;
    }

    public void setExpireModel(ExpireModel expireModel) {
        this.expireModel = expireModel;
    }

    public TimeLimitControl getTimeLimitControl() {
        return timeLimitControl;
    }

    public void setTimeLimitControl(TimeLimitControl timeLimitControl) {
        this.timeLimitControl = timeLimitControl;
    }

    /**
     * Creates a fresh BizTask and has setValues fill it from this one; setValues decides which
     * fields reach the copy and whether lists are shared or copied.
     */
    @Override
    public FlowElement clone() {
        BizTask clone = new BizTask();
        clone.setValues(this);
        return clone;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    @Override
    public List<MessageSendModel> getOutMsg() {
        return outMsg;
    }

    @Override
    public List<MessageSendModel> getInMsg() {
        return inMsg;
    }

    @Override
    public void setOutMsg(List<MessageSendModel> messageSendModels) {
        this.outMsg = messageSendModels;
    }

    @Override
    public void setInMsg(List<MessageSendModel> messageSendModels) {
        this.inMsg = messageSendModels;
    }

    public boolean isAllowDelegate() {
        return allowDelegate;
    }

    public void setAllowDelegate(boolean allowDelegate) {
        this.allowDelegate = allowDelegate;
    }
}
