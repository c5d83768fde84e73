/* Stand-in for the host platform's ids of the bills a list is opened to show (linked query). */
package kd.bos.list;

import java.util.ArrayList;

public class LinkQueryPkIdCollection extends ArrayList<LinkQueryPkId> {

    private static final long serialVersionUID = 1L;
}
