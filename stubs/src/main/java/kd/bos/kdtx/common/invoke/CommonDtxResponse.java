/* Stand-in for the host platform's distributed transactions: a branch response made of named values. */
package kd.bos.kdtx.common.invoke;

import java.util.HashMap;

public class CommonDtxResponse extends HashMap<String, Object> implements DtxResponse {

    private static final long serialVersionUID = 1L;

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }
}
