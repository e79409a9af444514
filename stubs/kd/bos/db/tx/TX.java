// Stand-in for the host platform: transactions. There are none in this stand-in: rows reach the
// in-memory store when saved, so a handle only marks where a transaction would be.
package kd.bos.db.tx;

public class TX {

    public static TXHandle requiresNew() {
        return new TXHandle();
    }

    public static TXHandle beginNew() {
        return new TXHandle();
    }
}
