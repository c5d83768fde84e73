/*
 * Stand-in for the host platform's distributed transactions, in-process: a transaction collects
 * branch registrations and callbacks; when its handle closes (not marked for rollback) each branch
 * service runs (the class registered "dtx SERVICENAME CLASS" in kd-plugins.txt, a
 * kd.bos.host.DtxBranchService), then every callback gets the result. While the branches run, and
 * after one has failed, the transaction's business ids count as locked (TxCheckUtil).
 */
package kd.bos.kdtx.sdk.session;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.db.DBRoute;

public class DTX {

    /** Business ids held by a running or failed transaction. */
    public static final Set<String> LOCKED = new HashSet<>();
    /** One line per finished transaction and branch; read and cleared by the launcher. */
    public static final List<String> LOG = new ArrayList<>();

    public static DTXHandle requiresNew(String businessType, DBRoute route, boolean async) {
        return new DTXHandle(businessType);
    }
}
