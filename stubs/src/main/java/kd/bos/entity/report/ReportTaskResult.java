/* Stand-in for the host platform's finished report run: the id of its cached result. */
package kd.bos.entity.report;

public class ReportTaskResult {

    private final String resultId;

    public ReportTaskResult(String resultId) {
        this.resultId = resultId;
    }

    public String getResultId() {
        return resultId;
    }
}
