/* Stand-in for the host platform's distributed transactions: which business ids are held by a transaction that failed or is running. */
package kd.bos.kdtx.sdk.check;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.kdtx.sdk.session.DTX;

public class TxCheckUtil {

    public static List<String> getLocked(List<String> businessIds) {
        return businessIds.stream().filter(DTX.LOCKED::contains).collect(Collectors.toList());
    }
}
