/* Stand-in for the host platform's data-set input source. */
package kd.bos.algo;

import java.util.List;

public interface Input {
    RowMeta getRowMeta();

    List<Object[]> rows();
}
