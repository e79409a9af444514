// Stand-in for the workflow engine: service node helpers. This process is the only live node.
package kd.bos.workflow.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.instance.Instance;
import kd.bos.mservice.monitor.ServiceInfo;
import kd.bos.workflow.engine.WfUtils;

public class WfCommonUtil {

    public static List<ServiceInfo> getServiceNodes() {
        List<ServiceInfo> nodes = new ArrayList<>(1);
        nodes.add(new ServiceInfo(WfUtils.getServerHost(), Instance.getInstanceId()));
        return nodes;
    }

    /** Whether the executor (ip and instance id, as getServiceNodeIpInstanceId builds it) is one of the nodes. */
    public static boolean isServiceNodeAlive(List<ServiceInfo> nodes, String executor) {
        if (nodes != null && executor != null) {
            for (ServiceInfo node : nodes) {
                if (executor.equals(getServiceNodeIpInstanceId(node.getIp(), node.getInstanceId()))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getServiceNodeIpInstanceId(String ip, String instanceId) {
        return ip + "|" + instanceId;
    }
}
