package kd.tmc.cfm.mservice.api;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.tmc.fbp.common.model.interest.IntBillInfo;

/**
 * <p>
 *     计算放款单正常利息/逾期利息服务
 * </p>
 */
public interface CalcLoanBillIntService {
    /**
     * <p>
     *     计算某合同放款单的正常利息
     * </p>
     * @param loanBillId 待计算利息的放款单ID
     * @param beginDate 计息起始日
     * @param endDate 计息结束日
     * @return 计算结果
     */
    IntBillInfo callLoanInt(Long loanBillId, Date beginDate, Date endDate);

    /**
     * <p>
     *     计算某合同放款单的正常利息，
     *     计算规则基本与callLoanInt一致，但按预估利息方式计算
     * </p>
     * @param loanBillId 待计算利息的放款单ID
     * @param beginDate 计息起始日
     * @param endDate 计息结束日
     * @return 计算结果
     */
    IntBillInfo callLoanPreInt(Long loanBillId, Date beginDate, Date endDate);

    /**
     * 还款时计算放款单的正常利息
     * @param loanBillId 待计算利息的放款单ID
     * @param beginDate 计息起始日
     * @param amount 金额
     * @return 计算结果
     */
    IntBillInfo calRepayInt(Long loanBillId, Date beginDate, BigDecimal amount);

    /**
     * <p>
     *     批量计算贷款放款单的利息
     *     与callLoanInt相同，只不过这里支持一次计算出多个放款单的利息
     * </p>
     * @param loanBillIds 待计算利息的放款单ID集合
     * @param beginDate 计息起始日
     * @param endDate 计息结束日
     * @return 放款单ID和对应返回的计算结果的键值对(k/v:放款单ID-放款单利息计算结果)
     */
    Map<Long, IntBillInfo> batchCallLoanInt(List<Long> loanBillIds, Date beginDate, Date endDate);

    /**
     * 批量计算贷款放款单的利息
     * @param loanBillIds 待计算利息的放款单ID集合
     * @param beginDate 计息起始日
     * @param endDate 计息结束日
     * @param isPreInt 是否需要预估计息
     * @return 放款单ID和对应返回的计算结果的键值对(k/v:放款单ID-放款单利息计算结果)
     */
    Map<Long, IntBillInfo> batchCallLoanInt(List<Long> loanBillIds, Date beginDate, Date endDate, boolean isPreInt);

    /**
     * <p>
     *     批量计算放款单的利息
     *     例如该接口的请求体示例如下(String类型的json字符串)：
     *     {
     *          "requests": [
     *                  {
     *                          "loanBillId": xxxxx,
     *                          "beginDate": yyyy-MM-dd,
     *                          "endDate": yyyy-MM-dd,
     *                          "isPreInt": true/false,
     *                          "isCalcOverInt": true/false
     *                  },  // 计算一笔
     *              {},  // 计算二笔
     *              {}   // 计算三笔
     *           ]
     *     }
     *     注：requests中可以包括多个放款单的计算参数，可以控制每个放款单的所有计算参数，可以在同一次请求中计算不同计息区间的利息
     * </p>
     * @param batchCalcParam 批量计算请求参数
     * @return 放款单ID和对应返回的计算结果的键值对(k/v:放款单ID-放款单利息计算结果)
     */
    Map<Long, IntBillInfo> batchCalcLoanBillInt(BatchCalcLoanBillIntReq batchCalcParam);

}
