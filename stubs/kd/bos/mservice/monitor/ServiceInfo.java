// Stand-in for the host platform: a live service node (its ip and instance id).
package kd.bos.mservice.monitor;

public class ServiceInfo {

    private final String ip;
    private final String instanceId;

    public ServiceInfo(String ip, String instanceId) {
        this.ip = ip;
        this.instanceId = instanceId;
    }

    public String getIp() {
        return ip;
    }

    public String getInstanceId() {
        return instanceId;
    }
}
