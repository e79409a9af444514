// Stand-in for the host platform: a transaction handle. Nothing is rolled back in this stand-in
// (there are no transactions); a rollback mark is only logged.
package kd.bos.db.tx;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class TXHandle {

    private static final Log log = LogFactory.getLog(TXHandle.class);

    public void markRollback() {
        log.warn("rollback marked; this stand-in has no transactions, saved rows stay saved");
    }

    public void close() {
        // nothing to commit
    }

    public void end() {
        // nothing to commit
    }
}
