/* Stand-in for the host platform's exception: a message, or an error code's pattern with arguments. */
package kd.bos.exception;

public class KDException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public KDException(String message) {
        super(message);
    }

    public KDException(ErrorCode code, Object... args) {
        super(format(code, args));
    }

    static String format(ErrorCode code, Object... args) {
        String pattern = code == null ? null : code.getMessage();
        if (pattern == null || pattern.isEmpty() || pattern.equals("%s") && args != null && args.length == 1) {
            return args == null || args.length == 0 ? pattern : String.valueOf(args[0]);
        }
        return args == null || args.length == 0 ? pattern : String.format(pattern, args);
    }
}
