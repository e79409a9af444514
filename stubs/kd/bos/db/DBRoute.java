// Stand-in for the host platform: a database route, named by its key.
package kd.bos.db;

public class DBRoute {

    public static final DBRoute workflow = new DBRoute("workflow");

    private final String routeKey;

    private DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    public static DBRoute of(String routeKey) {
        return new DBRoute(routeKey);
    }

    public String getRouteKey() {
        return routeKey;
    }
}
