/* Stand-in for the host platform's logger. */
package kd.bos.logging;

public interface Log {

    void info(String message);

    void info(String format, Object... args);

    void error(String message);

    void error(String message, Throwable t);

    void error(Throwable t);

    /** Message with "{}" placeholders filled in order. */
    default void error(String format, Object... args) {
        StringBuilder sb = new StringBuilder(format);
        for (Object arg : args) {
            int at = sb.indexOf("{}");
            if (at >= 0) {
                sb.replace(at, at + 2, String.valueOf(arg));
            }
        }
        error(sb.toString());
    }
}
