/* Stand-in for the host platform's logging: lines to standard error when -Dkd.log=true, else dropped
   (info) / to standard error (error). */
package kd.bos.logging;

public class LogFactory {

    private static final boolean INFO = Boolean.getBoolean("kd.log");

    public static Log getLog(Class<?> type) {
        return getLog(type.getSimpleName());
    }

    public static Log getLog(String name) {
        return new Log() {
            @Override
            public void info(String message) {
                if (INFO) {
                    System.err.println("INFO " + name + ": " + message);
                }
            }

            @Override
            public void info(String format, Object... args) {
                if (INFO) {
                    StringBuilder sb = new StringBuilder(format);
                    for (Object arg : args) {
                        int at = sb.indexOf("{}");
                        if (at >= 0) {
                            sb.replace(at, at + 2, String.valueOf(arg));
                        }
                    }
                    info(sb.toString());
                }
            }

            @Override
            public void error(String message) {
                System.err.println("ERROR " + name + ": " + message);
            }

            @Override
            public void error(String message, Throwable t) {
                error(message + ": " + t);
            }

            @Override
            public void error(Throwable t) {
                error(String.valueOf(t));
            }
        };
    }
}
