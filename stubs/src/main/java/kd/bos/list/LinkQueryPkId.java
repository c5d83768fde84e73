/* Stand-in for the host platform's id of a bill a list is opened to show (linked query). */
package kd.bos.list;

import java.io.Serializable;

public class LinkQueryPkId implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Object pkId;

    public LinkQueryPkId(Object pkId) {
        this.pkId = pkId;
    }

    public Object getPkId() {
        return pkId;
    }
}
