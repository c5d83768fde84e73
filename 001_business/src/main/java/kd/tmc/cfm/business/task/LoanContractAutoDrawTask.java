/*
 * Scheduled job that triggers the autodraw operation on loan contracts with a due, undrawn draw
 * plan entry. It first collects blocked contract ids: those referenced by any loan bill that is
 * not both audited and confirmed, and by any draw application in apply, handling or not-handled
 * status. It then loads audited, confirmed contracts in registered or executing status. Each
 * unblocked contract with an entry in state "0" and a planned date on or before today has autodraw
 * run by primary key, and the result is logged.
 */
package kd.tmc.cfm.business.task;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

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
import kd.tmc.cfm.common.enums.ApplyBusinessStatusEnum;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.LoanContractStatusEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 提款计划自动提款的调度任务
 */
public class LoanContractAutoDrawTask extends AbstractTask {
    // 日志
    private static final Log logger = LogFactory.getLog(LoanContractAutoDrawTask.class);

    /**
     * The blocked-id list is built from both queries before the contract loop, so any contract
     * with a pending loan bill or draw application is skipped entirely; duplicates in the list do
     * not change the contains check.
     */
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        logger.info("开始自动提款调度任务, param={}。", SerializationUtils.toJsonString(map));
        // 未审核或未确认的提款单所关联的合同Id 存放这里不需要处理
        List<Long> contractIds = getContractIdsByLoan();
        // 处于申请、经办中、未经办的提款申请单所关联的合同Id也需要过滤掉
        contractIds.addAll(getContractIdsByApply());
        // 获取已审核且已确认 合同状态为已登记和执行中的合同
        DynamicObject[] contractBills = getContractBills();
        // 遍历合同单据
        for (DynamicObject contractBill: contractBills) {
            // 没有未完成的提款申请单和提款单跟合同相关 才执行自动提款
            if (!contractIds.contains(contractBill.getLong("id"))) {
                // 获取提款计划
                DynamicObjectCollection drawPlans = contractBill.getDynamicObjectCollection("drawdownplan_entry");
                // A contract with no draw plan entries is skipped.
                if (!EmptyUtil.isEmpty(drawPlans)) {
                    // 未提款且计划提款日<=系统日期的提款计划
                    Optional<DynamicObject> firstPlan = drawPlans.stream().filter(dp -> "0".equals(dp.getString(
                            "e_drawstate"))).filter(dp -> dp.getDate("e_plandrawdate")
                            .compareTo(DateUtils.getCurrentDate()) <= 0).findFirst();
                    // One due entry is enough to trigger autodraw, which receives the contract
                    // primary key rather than the loaded object. For example, entries (state 0,
                    // plan date yesterday) and (state 1, last month) give a match through the
                    // first. A state-"0" entry with a null plan date throws NullPointerException
                    // in the filter above.
                    if (firstPlan.isPresent()) {
                        // 执行自动提款
                        OperationResult autoDraw = TmcOperateServiceHelper.execOperateWithoutThrow("autodraw",
                                contractBill.getDataEntityType().getName(), new Object[]{contractBill.getPkValue()},
                                OperateOption.create());
                        // Each contract gets its own operation call and log entry.
                        buildLog(autoDraw);
                    }
                }
            }
        }
        logger.info("结束自动提款调度任务。");
    }

    /**
     * Contracts outside audited, confirmed and registered-or-executing status are never
     * considered, even when their plans are due.
     */
    private DynamicObject[] getContractBills() {
        QFilter filter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue())
                .and("confirmstatus", "=", ConfirmStatusEnum.YETCONFIRM.getValue())
                .and(new QFilter("contractstatus", "in", Arrays.asList(LoanContractStatusEnum.REGISTERED.getValue(), LoanContractStatusEnum.EXECUTING.getValue())));
        // The entry rows and their two fields are selected because the due check in execute reads
        // only e_drawstate and e_plandrawdate.
        String selects = "id, billno, drawdownplan_entry, drawdownplan_entry.e_drawstate, drawdownplan_entry.e_plandrawdate";
        DynamicObject[] contractBills = TmcDataServiceHelper.load("cfm_loancontractbill", selects, filter.toArray());
        return contractBills;
    }

    /**
     * 查询合同相关提款单
     */
    private List<Long> getContractIdsByLoan() {
        // 1)	单据状态不等于已审核状态
        // 2)	业务操作状态不等于已确认
        QFilter filter = new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue())
                .or("confirmstatus", "!=", ConfirmStatusEnum.YETCONFIRM.getValue());
        // Because of the OR, a loan bill that is unaudited or unconfirmed blocks its contract; for
        // example, an audited bill still awaiting confirmation blocks it.
        DynamicObjectCollection loanBills = QueryServiceHelper.query("cfm_loanbill", "loancontractbill", filter.toArray());
        // Each matching loan bill contributes its contract id, so a contract with several pending
        // bills appears several times.
        List<Long> contractIds = loanBills.stream().map(o -> o.getLong("loancontractbill")).collect(Collectors.toList());
        return contractIds;
    }

    /**
     * 查询合同相关申请单
     */
    private List<Long> getContractIdsByApply() {
        // 1)	业务操作状态：申请
        // 2)	业务操作状态：经办中
        // 3)	业务操作状态：未经办
        QFilter filter = new QFilter("businessstatus", "in", Arrays.asList(ApplyBusinessStatusEnum.APPLY.getValue(), ApplyBusinessStatusEnum.HANDING.getValue(), ApplyBusinessStatusEnum.NOTHAND.getValue()));
        // A draw application in any of these three in-progress states blocks its contract;
        // applications in other states do not.
        DynamicObjectCollection drawApplyBills = QueryServiceHelper.query("cfm_draw_apply", "loancontractbill", filter.toArray());
        List<Long> contractIds = drawApplyBills.stream().map(o -> o.getLong("loancontractbill")).collect(Collectors.toList());
        return contractIds;
    }

    /**
     * 构建日志
     *
     */
    private void buildLog(OperationResult result) {
        logger.info("合同自动结清调度");
        // The success count is the number of primary keys the autodraw operation reports as
        // successful.
        logger.info("成功条数" + result.getSuccessPkIds().size());
        logger.info("校验信息" + result.getValidateResult().getMessage());
        logger.info("总信息" + result.getMessage());
        // This second 总信息 line logs the operation's sponsor, not its message.
        logger.info("总信息" + result.getSponsor());
        logger.info("执行完成时间" + DateUtils.getCurrentTime());
    }
}
