/* Stand-in for the host platform's database transaction handle: closing commits the embedded database's work (see DB), or rolls it back after markRollback. */
package kd.bos.db.tx;

import kd.bos.db.DB;

public class TXHandle implements AutoCloseable {

    private final boolean owner;
    private boolean rollback;

    TXHandle(boolean owner) {
        this.owner = owner;
    }

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (owner) {
            DB.endTransaction(!rollback);
        }
    }
}
