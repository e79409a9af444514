package kd.bos.workflow.task.mobile.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.workflow.exception.WFException;
import kd.bos.workflow.task.mobile.enterprise.EntInfoLoader;
import kd.bos.workflow.task.mobile.enterprise.VirtualEntInfo;
import kd.bos.workflow.task.mobile.session.ContextSession;

/**
 * Gives the IWFService of a source: the class EntInfoLoader names for it, created once.
 */
public class WFServiceFactory {

    private static final Map<String, IWFService> SERVICES = new ConcurrentHashMap<>();

    /** The service of the source, or null for an unknown source. */
    public static IWFService getService(String veid) {
        // An unknown source returns null before anything is cached, so a source that EntInfoLoader
        // learns of later is still found.
        VirtualEntInfo info = EntInfoLoader.getInstance().getVirtualEnt(veid);
        if (info == null) {
            return null;
        }
        // There is one instance per veid, shared by every request. If creation fails, a
        // WFException is thrown and nothing is cached, so the next call tries again.
        return SERVICES.computeIfAbsent(veid, id -> {
            try {
                return (IWFService) Class.forName(info.getServiceImplClass()).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new WFException(e.getMessage(), e);
            }
        });
    }

    /** The service of the source the current request works against (ContextSession). */
    public static IWFService getService() {
        return getService(ContextSession.getCurrentVid());
    }
}
