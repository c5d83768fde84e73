/*
 * Scheduled job that finds audited revolving loan contracts in executing status and runs the
 * endcontract operation on each qualifying one. A contract qualifies when its effective maturity
 * has passed, its repaid amount has reached the contract amount and every loan bill linked to it
 * is closed out. Contracts are loaded in one query, while the loan bill check is a separate query
 * for each matured contract. Every endcontract result is logged through buildLog.
 */
package kd.tmc.cfm.business.task;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.cfm.common.enums.LoanContractStatusEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 循环贷款合同自动结清后续处理
 *     1）审核状态：已审核；
 *     2）合同状态：执行中；
 *     3）开放周期（cfm_loancontractbill.iscycleloan）：是；
 *     4）展期最迟到期日（cfm_loancontractbill.renewalexpiredate），为空时取合同最迟到期日（cfm_loancontractbill.enddate），小于等于当前时间；
 *     5）合同已还款金额（cfm_loancontractbill.repayamount）大于等于合同金额（cfm_loancontractbill.amount）；
 *     6）合同下的提款单提款类型均为提清。
 */
public class LoanContractAutoCloseTask extends AbstractTask {

    // 日志
    private static final Log logger = LogFactory.getLog(LoanContractAutoCloseTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        logger.info("开始循环贷款的合同自动结清调度任务, param={}", SerializationUtils.toJsonString(map));
        // 1 查询条件
        QFilter filter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        // Only revolving contracts in executing status are loaded; maturity, amounts and loan bill
        // states are checked per contract in memory.
        filter.and(new QFilter("iscycleloan", "=", true));
        filter.and(new QFilter("contractstatus", "=", LoanContractStatusEnum.EXECUTING.getValue()));
        // 2 查询合同
        String selects = "id, billno, billstatus, contractstatus, iscycleloan, amount, repayamount, enddate, renewalexpiredate, datasource, ishandend, creditlimit," +
                " drawamount, lenderapplyno, loantype, banksyndicate_entry, banksyndicate_entry.e_creditlimit";
        // These loaded objects are passed directly to endcontract, so that operation works with
        // the fields selected here.
        DynamicObject[] contractBills = TmcDataServiceHelper.load("cfm_loancontractbill", selects, filter.toArray());
        for (DynamicObject contractBill: contractBills) {
            // 最迟到期日 展期最迟到期日
            Date endDate = contractBill.getDate("enddate");
            // A non-null renewal expiry date overrides enddate; if both are null, the compareTo
            // below throws NullPointerException.
            Date renewalexpireDate = contractBill.getDate("renewalexpiredate");
            // 展期最迟到期日优先级高
            endDate = renewalexpireDate == null ? endDate : renewalexpireDate;
            // 到期日
            if (endDate.compareTo(new Date()) <= 0) {
                // 合同金额
                BigDecimal contractLoanAmt = contractBill.getBigDecimal("amount");
                // 合同已还款金额
                BigDecimal contractRepayAmount = contractBill.getBigDecimal("repayamount");
                // 查询合同下面是否有未提清的提款单
                QFilter qFilter = new QFilter("sourcebillid", "=", contractBill.getPkValue());
                // Loan bills are linked to the contract through sourcebillid, and this query runs
                // once for each contract that has reached maturity.
                DynamicObjectCollection downLoanBills = QueryServiceHelper.query("cfm_loanbill",
                        "id,drawtype", qFilter.toArray());
                // Defaults to true, so a contract with no loan bills passes this check and is
                // judged on amounts alone.
                boolean isAllCloseLoanBill = true;
                if (EmptyUtil.isNoEmpty(downLoanBills)) {
                    // 是否全部提款单 提款类型均为提清
                    isAllCloseLoanBill = downLoanBills.stream().allMatch(o -> DrawTypeEnum.CLOSEOUT.getValue().equals(o.getString("drawtype")));
                }
                // With amount 1000, a repayamount of 1000 passes because compareTo returns 0,
                // while 999.99 does not; a null amount throws NullPointerException.
                if (isAllCloseLoanBill && contractRepayAmount.compareTo(contractLoanAmt) >= 0) {
                    // 满足条件 需要执行结清操作
                    OperationResult endcontract = TmcOperateServiceHelper.execOperateWithoutThrow("endcontract",
                            contractBill.getDataEntityType().getName(), new DynamicObject[]{contractBill}, OperateOption.create());
                    // Each contract is closed in its own operation call, and its result is logged
                    // right after.
                    buildLog(endcontract);
                }
            }
        }
        logger.info("结束循环贷款的合同自动结清调度任务");
    }

    /**
     * 构建日志
     *
     */
    private void buildLog(OperationResult result) {
        logger.info("合同自动结清调度");
        // The success count is the number of primary keys the operation reports as successful.
        logger.info("成功条数" + result.getSuccessPkIds().size());
        logger.info("校验信息" + result.getValidateResult().getMessage());
        logger.info("总信息" + result.getMessage());
        // This second 总信息 line logs the operation's sponsor, not its message.
        logger.info("总信息" + result.getSponsor());
        logger.info("执行完成时间" + DateUtils.getCurrentTime());
    }
}
