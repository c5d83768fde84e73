/*
 * Scheduled job that selects audited floating-rate loan bills. The bills must be drawn or partly
 * repaid and have a rate adjustment style of cycle, deadline or after-interest. Comma-separated
 * loan types, bill numbers and org ids from the task parameters can narrow the selection. Matching
 * bills are loaded and passed in one batch to the rateadjust_task operation on cfm_loanbill, and
 * buildLog writes that operation's outcome to the log.
 */
package kd.tmc.cfm.business.task;

import java.util.Arrays;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.cfm.common.enums.RateAdjustStyleEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 利率重置调度任务
 */
public class LoanBillRateResetUpdateTask extends AbstractTask {
    // 日志
    private static final Log logger = LogFactory.getLog(LoanBillRateResetUpdateTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        logger.info("开始进行利率重置调度, param={}", SerializationUtils.toJsonString(map));
        // 1 查询条件 1)	已审核状态 2)	已提款或部分还款 3)	利率类型为浮动 4)	调整方式为周期/到期日/结息日后
        QFilter filter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue())
                .and("drawtype", "in", Arrays.asList(DrawTypeEnum.DRAWED.getValue(), DrawTypeEnum.PARTPAYMENT.getValue()))
                .and("interesttype", "=", InterestTypeEnum.FLOAT.getValue())
                .and("rateadjuststyle", "in", Arrays.asList(RateAdjustStyleEnum.CYCLE.getValue(), RateAdjustStyleEnum.DEADLINE.getValue(), RateAdjustStyleEnum.AFTERINT.getValue()));
        // The map can be null or empty when the scheduler passes no parameters; then only the
        // fixed status, draw type, interest type and adjustment conditions apply.
        if (map != null && !map.isEmpty()) {
            String loanTypes = (String) map.get("loantype");
            if (EmptyUtil.isNoEmpty(loanTypes)) {
                // A value such as "A,B" becomes the in-list ["A", "B"]; split keeps spaces, so
                // entries only match when given without them.
                filter.and(new QFilter("loantype", "in", Arrays.asList(loanTypes.split(","))));
            }
            String billnos = (String) map.get("billno");
            if (EmptyUtil.isNoEmpty(billnos)) {
                filter.and(new QFilter("billno", "in", Arrays.asList(billnos.split(","))));
            }
            String orgs = (String) map.get("org");
            if (EmptyUtil.isNoEmpty(orgs)) {
                // Org ids go through Long::valueOf, so "100,200" becomes [100L, 200L]; a
                // non-numeric entry throws NumberFormatException before any bill is loaded.
                Object[] orgIds = Arrays.stream(orgs.split(",")).map(Long::valueOf).toArray();
                filter.and(new QFilter("org", "in", orgIds));
            }
        }
        logger.info("利率重置调度filter={}", filter.toString());
        // 查询
        DynamicObject[] loanbills = TmcDataServiceHelper.load("cfm_loanbill", "id,billno,billstatus,loantype,datasource,sourcebillid,drawtype," +
                "interesttype", filter.toArray());
        logger.info("利率重置调度, loanbills={}", loanbills.length);
        // When no bill matches, no operation runs and only a notice is logged.
        if (EmptyUtil.isNoEmpty(loanbills)) {
            // The operation runs once over the whole batch, and its result goes to buildLog rather
            // than being checked here.
            OperationResult rateadjustTask = TmcOperateServiceHelper.execOperateWithoutThrow("rateadjust_task",
                    "cfm_loanbill", loanbills, OperateOption.create());
            buildLog(rateadjustTask);
            // This logs the number of bills submitted, not how many succeeded; buildLog logs the
            // success count.
            logger.info("结束利率重置调度, result={}", loanbills.length);
        } else {
            logger.info("没有符合条件的利率重置调度数据");
        }
    }

    /**
     * 构建日志
     *
     */
    private void buildLog(OperationResult result) {
        logger.info("操作名称:利率重置调度");
        // The success count is the number of primary keys the operation reports as successful.
        logger.info("成功条数:" + result.getSuccessPkIds().size());
        logger.info("校验信息:" + result.getValidateResult().getMessage());
        logger.info("总信息:" + result.getMessage());
        // This second 总信息 line logs the operation's sponsor, not its message.
        logger.info("总信息:" + result.getSponsor());
        logger.info("执行完成时间" + DateUtils.getCurrentTime());
        // The full result text is logged only when the operation is not reported as successful.
        if (!result.isSuccess()) {
            logger.info(result.toString());
        }
    }
}
