/* Stand-in for the treasury base library's error codes of report analysis data. */
package kd.tmc.fbp.common.errorcode;

import kd.bos.exception.ErrorCode;

public class RptQingErrorCode {
    public ErrorCode DEFINEDATE_NULL() {
        return new ErrorCode("tmc.rpt.definedate_null", "A custom date range needs both its start and end date.");
    }
}
