// Stand-in for the host platform: the light-app ticket service; it knows only the tickets the
// host's part registered.
package kd.bos.login.yunzhijia.lightapp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.login.yunzhijia.YunzhijiaAppContext;

public class YunzhijiaTicketService {

    // app id -> ticket -> eid of the user the ticket stands for
    private static final Map<String, Map<String, String>> TICKETS = new ConcurrentHashMap<>();

    /** Registers a ticket issued to an app for a user (its eid). */
    public static void register(String ticket, String appId, String eid) {
        TICKETS.computeIfAbsent(appId, k -> new ConcurrentHashMap<>()).put(ticket, eid);
    }

    /**
     * The context of a ticket registered for the app, or null for any other ticket. A malformed
     * call (null or blank ticket or app id) is refused with IllegalArgumentException.
     */
    public static YunzhijiaAppContext getContextByTicket(String ticket, String appId) {
        if (ticket == null || ticket.trim().isEmpty() || appId == null || appId.trim().isEmpty()) {
            throw new IllegalArgumentException("ticket and appId are required");
        }
        Map<String, String> tickets = TICKETS.get(appId);
        String eid = tickets == null ? null : tickets.get(ticket);
        return eid == null ? null : new YunzhijiaAppContext(eid);
    }
}
