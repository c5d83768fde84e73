/* Stand-in for the host platform's database transactions on the embedded database (see DB); a nested requiresNew joins the open one. */
package kd.bos.db.tx;

import kd.bos.db.DB;

public class TX {

    public static TXHandle requiresNew() {
        return new TXHandle(DB.beginTransaction());
    }
}
