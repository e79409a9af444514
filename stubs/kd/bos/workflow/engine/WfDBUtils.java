// Stand-in for the workflow engine: its SQL helpers. SQL text is not interpreted by this stand-in:
// a batch is logged and nothing is changed.
package kd.bos.workflow.engine;

import java.util.List;

import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class WfDBUtils {

    private static final Log log = LogFactory.getLog(WfDBUtils.class);

    public static void executeBatch(DBRoute route, String sql, List<Object[]> params, int batchSize) {
        log.info(String.format("SQL not interpreted by the stand-in [%s] %s (%s rows, batch %s)", route.getRouteKey(), sql,
            params == null ? 0 : params.size(), batchSize));
    }
}
