package kd.bos.workflow.task.mobile.api.model;

/**
 * Parameter of IWFService.getCount: the source (virtual enterprise) asked.
 */
public class GetCountParam {

    /**
     * No user is passed; the counts are for the current user of this source.
     */
    private String veid;

    public String getVeid() {
        return veid;
    }

    public void setVeid(String veid) {
        this.veid = veid;
    }
}
