/*
 * Conversion plugin that turns audited loan bills into interest accrual bills.
 * afterBuildDrawFilter limits which source bills are drawn, optionally narrowed by a serialized
 * filter passed in the conversion variables. For each generated bill, afterConvert then reloads
 * its source loan bill, sets status and auto flag from the variables, clears amounts and detail
 * rows, works out the accrual period and, when that period is not empty, fills amounts and details
 * from the interest calculator.
 */
package kd.tmc.cfm.formplugin.preinterestbill;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterBuildDrawFilterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.bean.InterestCalcRequest;
import kd.tmc.cfm.common.enums.PrePeriodParamEnum;
import kd.tmc.cfm.common.helper.InterestCalcHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.model.interest.IntBillExtInfo;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description： 利息预提单转换插件.
 */
public class PreInstBillConvertPlugin extends AbstractConvertPlugIn {

    private static final Log logger = LogFactory.getLog(PreInstBillConvertPlugin.class);

    @Override
    public void afterBuildDrawFilter(AfterBuildDrawFilterEventArgs e) {
        Map<String, String> variables = this.getOption().getVariables();
        String instfilterStr = variables.get("instBillfilter");
        // 只取已审核的借款单进行利息预提
        QFilter loanFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()).and(new QFilter("productfactory", "=", Integer.valueOf(0))
                .or(new QFilter("productfactory.iscallint", "=", "1")));
        // The filter keeps audited bills whose productfactory is 0 or whose product has iscallint
        // set to 1; an empty instBillfilter adds nothing more.
        if (EmptyUtil.isNoEmpty(instfilterStr)) {
            loanFilter.and(QFilter.fromSerializedString(instfilterStr));
        }
        e.setPlugFilter(loanFilter);
    }

    @Override
    public void afterConvert(AfterConvertEventArgs e) {
        super.afterConvert(e);
        ExtendedDataEntitySet entitySet = e.getTargetExtDataEntitySet();
        // Only data entities of the target main entity are processed; the three variables below
        // come from the conversion option and may be null, which leaves the matching settings
        // untouched.
        ExtendedDataEntity[] entitys = entitySet.FindByEntityKey(getTgtMainType().getName());
        Map<String, String> variables = this.getOption().getVariables();
        String preperiod = variables.get("preperiod");
        logger.info("期间:preperiod=" + preperiod);
        String preinstbillstatus = variables.get("preinstbillstatus");
        logger.info("状态:preinstbillstatus=" + preinstbillstatus);
        String autoPre = variables.get("auto");
        logger.info("自动预提:autoPre=" + autoPre);
        // 预提开始日期
        Date preBeginDate;
        // 预提结束日期
        Date prestenddate;
        for (ExtendedDataEntity entity : entitys) {
            DynamicObject preInterestBill = entity.getDataEntity();
            // The source bill id is used as the cfm_loanbill id, and the loan bill is reloaded in
            // full before the dates and interest are worked out.
            Long loanbillid = preInterestBill.getLong("sourcebillid");
            DynamicObject loanbillDO = TmcDataServiceHelper.loadSingle(loanbillid, "cfm_loanbill");
            // Status values other than submit or audit, null included, keep the status produced by
            // conversion.
            if ("submit".equals(preinstbillstatus)) {
                preInterestBill.set("billstatus", BillStatusEnum.SUBMIT.getValue());
            } else if ("audit".equals(preinstbillstatus)) {
                preInterestBill.set("billstatus", BillStatusEnum.AUDIT.getValue());
            }

            if ("true".equals(autoPre)) {
                preInterestBill.set("auto", "1");
            }
            // 清空预计和实际预提金额及明细
            preInterestBill.set("predictpreinstamt", null);
            preInterestBill.set("actpreinstamt", null);
            preInterestBill.set("entrys", null);

            // 默认结束日期为当前日期
            prestenddate = DateUtils.getCurrentDate();
            // A null or unknown preperiod keeps today as the end; for THISMONTH run mid-month the
            // end becomes that month's last day, and for LASTMONTH the last day of the month
            // before.
            if (PrePeriodParamEnum.THISMONTH.getValue().equals(preperiod)) {
                // 本月份 结束日期为当前时间的月末日
                prestenddate = DateUtils.getLastDayOfMonth(DateUtils.getCurrentDate());
            } else if (PrePeriodParamEnum.LASTMONTH.getValue().equals(preperiod)) {
                // 上月份 结束日期为当前时间的上个月的 月末日
                prestenddate = DateUtils.getLastDayOfMonth(DateUtils.getLastMonth(DateUtils.getCurrentDate(), 1));
            } else if (PrePeriodParamEnum.THISSEASON.getValue().equals(preperiod)) {
                // 季度 结束日期为当前时间的所在的 季度末日
                prestenddate = DateUtils.getQuarterEnd(DateUtils.getCurrentDate());
            }
            // The bill stores this period end, while the calculation below uses the end as
            // adjusted by getEndIntDate, so the two can differ.
            preInterestBill.set("prestenddate", prestenddate);
            // 预提开始日期，取上次预提结束日期的下一天，没有上次预提结束日期，则取借款单的起息日.
            preBeginDate = loanbillDO.getDate("endpreinstdate");
            // Continuing right after the last accrual keeps periods from overlapping: an
            // endpreinstdate on day N gives a start on day N+1.
            if (EmptyUtil.isNoEmpty(preBeginDate)) {
                preBeginDate = DateUtils.getNextDay(preBeginDate, 1);
                preInterestBill.set("prestartdate", preBeginDate);
            } else {
                preBeginDate = loanbillDO.getDate("startintdate");
                preInterestBill.set("prestartdate", preBeginDate);
            }
            // 计息结束日期
            prestenddate = InterestCalcHelper.getEndIntDate(loanbillDO, prestenddate);
            // Interest is calculated only when both dates exist and the end is not before the
            // start; a start one day past the end, as after a previous accrual up to the same end,
            // leaves the bill empty.
            if (EmptyUtil.isNoEmpty(prestenddate) && EmptyUtil.isNoEmpty(preBeginDate) && prestenddate.compareTo(preBeginDate) >= 0) {
                IntBillExtInfo intBill = InterestCalcHelper.callInt(InterestCalcRequest.build(loanbillDO, preBeginDate, prestenddate, true));
                if (EmptyUtil.isNoEmpty(intBill)) {
                    // The calculated amount fills both the predicted and the actual accrual, and
                    // the calculator's details become the entry rows.
                    preInterestBill.set("predictpreinstamt", intBill.getAmount());
                    preInterestBill.set("actpreinstamt", intBill.getAmount());
                    DynamicObjectCollection entrys = preInterestBill.getDynamicObjectCollection("entrys");
                    InterestCalcHelper.addDetail(entrys, intBill.getExtDetails());
                }
            }
        }
    }
}
