/* Stand-in for the host platform's distributed transactions: what a branch service returns. */
package kd.bos.kdtx.common.invoke;

import java.io.Serializable;

public interface DtxResponse extends Serializable {
}
