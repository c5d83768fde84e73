/* Stand-in for the host platform's upgrade result: success, error level, error text and the log lines written. */
package kd.bos.service.upgrade;

public class UpgradeResult {

    private boolean success = true;
    private String el;
    private String errorInfo;
    private final StringBuilder log = new StringBuilder();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getEl() {
        return el;
    }

    public void setEl(String el) {
        this.el = el;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    /** Each call adds a line to the log. */
    public void setLog(String line) {
        log.append(log.length() == 0 ? "" : "\n").append(line);
    }

    public String getLog() {
        return log.toString();
    }
}
