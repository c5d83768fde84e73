/* Stand-in for the host platform's error code: its message pattern. */
package kd.bos.exception;

import java.io.Serializable;

public class ErrorCode implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String message;

    /**
     * The code argument is dropped in this stub, whereas the platform's ErrorCode keeps it and
     * returns it from getCode().
     */
    public ErrorCode(String code, String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
