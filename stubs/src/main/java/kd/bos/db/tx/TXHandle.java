/*
 * Stand-in for the host platform's database transaction handle. Closing commits; after markRollback
 * it rolls back both the embedded database's work (see DB) and the in-memory store to where the
 * handle was opened.
 */
package kd.bos.db.tx;

import kd.bos.db.DB;
import kd.bos.host.Store;

public class TXHandle implements AutoCloseable {

    private final Object token = DB.beginTransaction();
    private final Object storeSnapshot = Store.snapshot();
    private boolean rollback;
    private boolean closed;

    TXHandle() {
    }

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        DB.endTransaction(token, !rollback);
        if (rollback) {
            Store.restore(storeSnapshot);
        }
    }
}
