/* Stand-in for the treasury base library's error codes of report analysis data. */
package kd.tmc.fbp.common.errorcode;

import kd.bos.exception.ErrorCode;

public class RptQingErrorCode {
    public ErrorCode DEFINEDATE_NULL() {
        return new ErrorCode("tmc.rpt.definedate_null", "自定义日期范围的开始日期和结束日期不能为空。");
    }
}
