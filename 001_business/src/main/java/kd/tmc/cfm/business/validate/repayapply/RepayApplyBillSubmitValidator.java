/*
 * Validates a repayment application on submit. The bill-level repay date is first checked against
 * interest-settlement plans. Only if that passes is each loan entry checked against its loan
 * bill's dates and amounts. One query then looks for another application on the same loans that is
 * not yet handled. Each entry stops at its first failed check, so it reports at most one
 * entry-level error.
 */
package kd.tmc.cfm.business.validate.repayapply;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.ApplyBusinessStatusEnum;
import kd.tmc.cfm.common.helper.LoanBillHelper;
import kd.tmc.cfm.common.helper.RepaymentbillHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @类名: RepayApplyBillSubmitValidator
 * @描述: 还款申请单提交校验类
 */
public class RepayApplyBillSubmitValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        // The entry field e_preintamt, read during validation, is in this list.
        List<String> sic = super.getSelector();
        sic.add("loans");
        sic.add("loans.e_loanbill");
        sic.add("loans.e_ispayinst");
        sic.add("loans.e_notrepayamount");			//未还本金
        sic.add("loans.e_repayamount");				//还款本金
        sic.add("loans.e_preintamt");
        sic.add("amount");													//申请金额
        sic.add("prerepaydate");
        sic.add("datasource");
        sic.add("productfactory");
        return sic;
    }

    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        BizResourceFactory bizResourceFactory = new BizResourceFactory();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject repayApplyBill = dataEntity.getDataEntity();
            AbstractBizResource bizResource = bizResourceFactory.getBizResource(repayApplyBill.getString("datasource"));
            Date repayDate = repayApplyBill.getDate("prerepaydate");
            //如果明细存在利息结息日结息计划，则做校验（还款日期等于结息日校验）
            String checkLastRepayDate = RepaymentbillHelper.checkRepayDate(repayApplyBill,repayDate,"lastrepaydate");
            // A non-empty result is a date string that goes into the message. In that case the
            // loan checks and the in-transit query are skipped for this bill.
            if(EmptyUtil.isNoEmpty(checkLastRepayDate)){
                addErrorMessage(dataEntity, String.format(bizResource.getRepaydateCompare(), checkLastRepayDate));
            }else {
                List<Long> loanIds = new ArrayList<>(10);
                // 校验还款日期须晚于借据放款日期且不早于最后付息日期
                for (DynamicObject entry : repayApplyBill.getDynamicObjectCollection("loans")) {
                    DynamicObject loanBillF7 = entry.getDynamicObject("e_loanbill");
                    //借据不能为空
                    if(EmptyUtil.isEmpty(loanBillF7)){
                        addErrorMessage(dataEntity, bizResource.checkEntryNoData());
                        continue;
                    }
                    // The id is collected before the date and amount checks, so loans on entries
                    // that fail them still take part in the in-transit query.
                    loanIds.add(loanBillF7.getLong("id"));
                    Date loanDate = loanBillF7.getDate("bizdate");
                    // 申请日期 > 放款日期
                    if (repayDate.compareTo(loanDate) <= 0) {
                        addErrorMessage(dataEntity, bizResource.getRbRepaydateMin());
                        continue;
                    }
                    // The helper returns an error text, which is empty when the date passes; any
                    // text is added as it is.
                    String error = LoanBillHelper.verifyLastEntIntDate(loanBillF7 ,repayDate);
                    if(EmptyUtil.isNoEmpty(error)){
                        addErrorMessage(dataEntity, error);
                        continue;
                    }
                    //校验申请日期是否>=最后付息日期
                    Date lastPayInstDate = loanBillF7.getDate("lastpayinstdate");
                    // A loan bill without a last interest-payment date skips this check. Otherwise
                    // repaying on that same day is allowed, but an earlier day is not.
                    if(lastPayInstDate!=null && (repayDate.compareTo(lastPayInstDate)<0)){
                        addErrorMessage(dataEntity, String.format(
                                bizResource.getRbPayinterestDateMin(),
                                DateUtils.formatString(lastPayInstDate, "yyyy-MM-dd"))
                        );
                        continue;
                    }
                    // 校验还款金额大于未还本金
                    if (entry.getBigDecimal("e_repayamount").compareTo(loanBillF7.getBigDecimal("notrepayamount")) > 0) {
                        addErrorMessage(dataEntity, bizResource.getRbAmountMore());
                        continue;
                    }
                    //勾选付息时，预计利息必须大于0
                    BigDecimal actinterest = entry.getBigDecimal("e_preintamt");
                    // Estimated interest is only checked when interest payment is ticked, and a
                    // value of zero counts as an error.
                    if(entry.getBoolean("e_ispayinst") && actinterest.compareTo(BigDecimal.ZERO) <= 0){
                        addErrorMessage(dataEntity, bizResource.getRbPreinterestError());
                    }
                }

                // 校验在途还款申请单
                QFilter qFilter = new QFilter("businessstatus", "!=", ApplyBusinessStatusEnum.HANDED.getValue())
                        .and("loans.e_loanbill", "in", loanIds)
                        .and("id", "!=", repayApplyBill.getLong("id"));	//排除自身的单据
                DynamicObject onWayApply = QueryServiceHelper.queryOne("cfm_repayapplybill",
                        "id, billno, loans.e_loanbill", qFilter.toArray());

                if (EmptyUtil.isNoEmpty(onWayApply)) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("存在非已办理状态的还款申请单%1$s，请先处理。", "RepayApplyBillSubmitValidator_1", "tmc-cfm-business"
                            ,onWayApply.getString("billno")));
                }
            }
        }
    }
}
