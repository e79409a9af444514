// Stand-in for the host platform: a business message for the MQ, its type and its data.
package kd.bos.message.utils.personalSetting;

public class MessageBussinessInfo {

    /** Message types; the number is the queue's name. */
    public enum Type {
        TASKMODELJOB("taskModelJob"),
        WFJOB("wfJob");

        private final String number;

        Type(String number) {
            this.number = number;
        }

        public String getNumber() {
            return number;
        }
    }

    private String type;
    private Object data;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
