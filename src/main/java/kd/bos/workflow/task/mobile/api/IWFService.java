package kd.bos.workflow.task.mobile.api;

import java.util.List;
import java.util.Map;

import kd.bos.workflow.task.mobile.api.model.ApproveResult;
import kd.bos.workflow.task.mobile.api.model.FilterObject;
import kd.bos.workflow.task.mobile.api.model.GetCountParam;
import kd.bos.workflow.task.mobile.api.model.GetListParam;
import kd.bos.workflow.task.mobile.api.model.WfCountObject;
import kd.bos.workflow.task.mobile.api.model.WfListObject;
import kd.bos.workflow.task.mobile.api.model.WfMyListObject;

/**
 * A source of the mobile process assistant: the tasks and applications one system (virtual
 * enterprise) holds for the current user. WFServiceFactory gives the one for a source id.
 */
public interface IWFService {

    /** 待办、已办、我的在办、我的已办数量 */
    WfCountObject getCount(GetCountParam getCountParam);

    /**
     * 一键同意
     * @param map "assignIds" (task ids, comma separated), "immapping" (task id to its cached row),
     *            "assigntype", "veid", "flag", "opinion", "ifpass"
     */
    ApproveResult quickApprove(Map map);

    /**
     * 筛选条件
     * @param map "pageKey": todo, done, mydoing or mydone
     */
    List<FilterObject> getFilter(Map map);

    /** 待办 */
    WfListObject getList(GetListParam getListParam);

    /** 已办 */
    WfListObject getOverList(GetListParam getListParam);

    /** 我的在办申请 */
    WfMyListObject getMyList(GetListParam getListParam);

    /** 我的已办申请 */
    WfMyListObject getMyOverList(GetListParam getListParam);

    /** 审批页面地址，无则为空 */
    String getApproveUrl();

    /** 审批页面表单 */
    String getApproveFormId();
}
