package kd.bos.workflow.task.mobile.enterprise;

/**
 * A source of the mobile process assistant (virtual enterprise): its id, its version (which names
 * its rows and its page caches) and the IWFService class that serves it.
 */
public class VirtualEntInfo {

    private final String id;
    private final String version;
    private final String serviceImplClass;

    public VirtualEntInfo(String id, String version, String serviceImplClass) {
        // No checks; the loader passes trimmed, non-null parts.
        this.id = id;
        this.version = version;
        this.serviceImplClass = serviceImplClass;
    }

    public String getId() {
        return id;
    }

    public String getVersion() {
        return version;
    }

    public String getServiceImplClass() {
        return serviceImplClass;
    }

    @Override
    public String toString() {
        // Gives the same "id=version,class" shape as the settings line the loader reads.
        return id + "=" + version + "," + serviceImplClass;
    }
}
