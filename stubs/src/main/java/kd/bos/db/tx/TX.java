/* Stand-in for the host platform's database transactions (see TXHandle); one opened inside another rolls back on its own. */
package kd.bos.db.tx;

public class TX {

    /**
     * Inside an open handle this is only a savepoint of the same transaction, so an outer rollback
     * undoes its commit too. A requires-new transaction of the platform commits on its own.
     */
    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
