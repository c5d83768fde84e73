/*
 * Calculates and saves the cost-share schedule of fee-share bills. For each bill it loads the
 * source loan bill and splits bizdate to expiredate by the share frequency. It fetches the fee
 * amount and share type, works out the loan rate, and gets per-period figures from
 * CostShareServiceHelper, with the tail difference adjusted against the fee. The periods replace
 * the bill's entries, and the last period's yield becomes its irr.
 */
package kd.tmc.cfm.business.opservice.feeshare;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.bean.CostShareInfo;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.enums.ShareTypeEnum;
import kd.tmc.fbp.common.helper.CostShareServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

public class FeeShareCalculateService extends AbstractTmcBizOppService {

    public void process(DynamicObject[] dataEntities) throws KDException {
        // Only the presence of the isedit key matters, not its value; when present, no bill is
        // recalculated.
        boolean isedit = this.operationVariable.containsKey("isedit");
        if (isedit) {
            return;
        }
        Set<Object> sbillID = Arrays.stream(dataEntities).map(o -> o.getLong("sourcebillid")).collect(Collectors.toSet());
        DynamicObject[] loands = TmcDataServiceHelper.load("cfm_loanbill", "id,productfactory,feedetail.feeamt,bizdate,irr,org,currency,rateadjust_entry.ra_yearrate",
                new QFilter[]{new QFilter("id", "in", sbillID)});
        Map<Object, DynamicObject> loandMap = Arrays.stream(loands).collect(Collectors.toMap(DataEntityBase::getPkValue, DynamicObject -> DynamicObject));
        for (DynamicObject bill : dataEntities) {
            Long bondId = bill.getLong("sourcebillid");
            DynamicObject loandBill = loandMap.get(bondId);
            DynamicObject factory = loandBill.getDynamicObject("productfactory");
            //按分摊频率分期
            Date startDate = bill.getDate("bizdate");
            Date endDate = bill.getDate("expiredate");
            List<Pair<Date, Date>> dateList = CostShareServiceHelper.getDateList(factory, startDate, endDate,bill.getString("sharefrequency"));

            //获取原始费用金额
            BigDecimal feeAmt = CostShareServiceHelper.getFeeAmount(loandBill.getLong("id"), loandBill.getDynamicObject("org").getLong("id"), loandBill.getDynamicObject("currency").getLong("id"), "cfm");

            //反写分摊方式
            DynamicObjectCollection feeBills = CostShareServiceHelper.getFeeBills(Collections.singleton(bondId));
            if (EmptyUtil.isNoEmpty(feeBills)) {
                bill.set("freesharetype", feeBills.get(0).getString("sharetype"));
            }
            BigDecimal amount = bill.getBigDecimal("amount");
            DynamicObject currency = bill.getDynamicObject("currency");
            bill.set("feeamount", feeAmt);
            // The initial carrying amount is the bill amount less the fee, e.g. 1,000,000 - 20,000
            // = 980,000.
            BigDecimal initCcbAmt = amount.subtract(feeAmt);
            String interestType = bill.getString("interesttype");
            BigDecimal loanRate = bill.getBigDecimal("loanrate");
            // Floating-rate bills take the year rate of the first rate-adjust entry on the loan
            // bill; if there is none, the bill's own loanrate is kept.
            if (InterestTypeEnum.FLOAT.getValue().equals(interestType)) {
                DynamicObjectCollection rateJustEntrys = loandBill.getDynamicObjectCollection("rateadjust_entry");
                if (EmptyUtil.isNoEmpty(rateJustEntrys)) {
                    loanRate = rateJustEntrys.get(0).getBigDecimal("ra_yearrate");
                }
            }
            // The rate is divided by Constants.ONE_HUNDRED before the calculation, mirroring the
            // multiplication applied to the yield before it is stored as irr.
            loanRate=loanRate.divide(Constants.ONE_HUNDRED);
            BasisEnum basisEnum = BasisEnum.getEnum(bill.getString("basis"));
            //直线分摊按费用金额
            if(ShareTypeEnum.isStraight(bill.getString("freesharetype"))){
                // For straight-line sharing, the base amount passed on is the fee itself rather
                // than the bill amount, while initCcbAmt keeps the value computed above.
                amount = feeAmt;
            }
            List<CostShareInfo> costShareInfoList = CostShareServiceHelper.getCostShareList(dateList, amount, initCcbAmt,
                    loanRate, basisEnum, currency.getInt("amtprecision"),bill.getString("freesharetype"));
            // The schedule's rounding tail is adjusted using the fee amount and the currency's
            // amount precision.
            CostShareServiceHelper.dealCurrencyTailDiff(costShareInfoList, feeAmt, currency.getInt("amtprecision"));
            DynamicObjectCollection entrys = bill.getDynamicObjectCollection("entryentity");
            // Old entries are discarded so the schedule is rebuilt from scratch on every
            // calculation.
            entrys.clear();
            BigDecimal ytm = BigDecimal.ZERO;
            // ytm is overwritten each period, so irr ends up as the last period's value, or zero
            // when the list is empty.
            for (CostShareInfo info : costShareInfoList) {
                //到期收益率
                ytm = info.getYtm();
                String startDateStr = DateUtils.formatString(info.getStartDate(), "yyyy-MM-dd");
                String endDateStr = DateUtils.formatString(info.getEndDate(), "yyyy-MM-dd");
                DynamicObject entry = entrys.addNew();
                // The period label joins both dates in the form yyyy-MM-dd-yyyy-MM-dd.
                entry.set("e_period", startDateStr + "-" + endDateStr);
                entry.set("e_startdate", info.getStartDate());
                entry.set("e_enddate", info.getEndDate());
                entry.set("e_day", info.getDays());
                entry.set("e_accrualinterest", info.getEiInterestAmt());
                entry.set("e_payinterest", info.getAiInterestAmt());
                //分摊金额
                entry.set("e_shareamount", info.getAmAmt());
                // The actual amount starts equal to the share amount; e_adjustmentamount is not
                // set here.
                entry.set("e_actualamount", info.getAmAmt());
            }
            ytm=ytm.multiply(Constants.ONE_HUNDRED);
            bill.set("irr", ytm);
        }
        SaveServiceHelper.save(dataEntities);
    }
}
