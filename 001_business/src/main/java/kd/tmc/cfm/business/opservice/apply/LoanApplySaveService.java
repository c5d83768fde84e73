/*
 * Before loan applications are saved, normalizes their fields and keeps credit-limit usage in step
 * with the chosen credit limit. process loads the stored copy of each bill by id so it can compare
 * the new creditlimit with the stored one. It then clears fields that don't apply, recomputes term
 * from the dates and resolves the creditor id. It removes usage when the limit was cleared, and
 * for bills in submit status it cancels and/or confirms credit-limit occupation depending on which
 * side holds a limit.
 */
package kd.tmc.cfm.business.opservice.apply;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDException;
import kd.tmc.cfm.common.helper.CreditLimitHelper;
import kd.tmc.cfm.common.helper.LoanApplyHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.helper.CreditLimitServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**********
 * @Description 融资申请保存事务切面类
 */
public class LoanApplySaveService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        List<String> lst = super.getSelector();
        lst.add("creditor");
        lst.add("creditortype");
        lst.add("startdate");
        lst.add("ratesign");
        lst.add("ratefloatpoint");
        lst.add("interestrate");
        lst.add("floatingratio");
        lst.add("repaymentway");
        lst.add("creditlimit");
        lst.add("interestsettledplan");
        lst.add("interesttype");
        lst.add("enddate");
        lst.add("textcreditor");
        return lst;
    }

    public void process(DynamicObject[] dataEntity) throws KDException {

        List<Object> loanApplysIds = Arrays.stream(dataEntity).map(DataEntityBase::getPkValue).collect(Collectors.toList());
        DynamicObject[] loanApplysFromDB = TmcDataServiceHelper.load(loanApplysIds.toArray(), EntityMetadataCache.getDataEntityType("cfm_loan_apply"));
        // A bill with no stored copy has no entry here, so its lookup yields null and it is
        // treated as having no stored limit.
        Map<Object, DynamicObject> loanApplysFromDBIndex = Arrays.stream(loanApplysFromDB).collect(Collectors.toMap(DataEntityBase::getPkValue, v -> v));

        for (DynamicObject data:dataEntity) {
            // Status is read from the incoming bill before clearing; only the submit status
            // triggers occupation changes below.
            String status = data.getString("billstatus");
            clearVal(data);
            Date startDate = data.getDate("startdate");
            Date endDate = data.getDate("enddate");
            // term is recomputed only when both dates are set; otherwise the existing term is
            // kept.
            if (EmptyUtil.isNoEmpty(startDate) && EmptyUtil.isNoEmpty(endDate)) {
                String term = DateUtils.getDiff_ymd(startDate, endDate);
                data.set("term", term);
            }

            DynamicObject creditlimit = data.getDynamicObject("creditlimit");
            DynamicObject loanApplyFromDB =  loanApplysFromDBIndex.get(data.getPkValue());
            DynamicObject usedcreditlimit = (loanApplyFromDB != null)?loanApplyFromDB.getDynamicObject("creditlimit"):null;

            // The limit was removed since the stored copy, so the bill's recorded usage is deleted
            // whatever its status.
            if (usedcreditlimit != null && creditlimit == null){
                CreditLimitHelper.deleteCreditUse(data.getLong("id"),data.getDataEntityType().getName());
            }

            data.set("creditor", LoanApplyHelper.getCreditorId(data));

            // Cases by new and stored limit: if only the new bill has a limit, it is confirmed. If
            // both have one, the stored occupation is cancelled and then the new one confirmed, so
            // a changed or re-saved limit replaces the old occupation instead of adding to it. If
            // only the stored copy has one, it is cancelled. If neither has one, nothing happens.
            if(BillStatusEnum.SUBMIT.getValue().equals(status)){
                if (EmptyUtil.isNoEmpty(creditlimit) && EmptyUtil.isEmpty(usedcreditlimit)){
                    // Occupation is confirmed as of the bill's start date.
                    CreditLimitServiceHelper.confirmCreditLimit(data,null,true,data.getDate("startdate"));
                }

                if (EmptyUtil.isNoEmpty(creditlimit) && EmptyUtil.isNoEmpty(usedcreditlimit)){
                    CreditLimitServiceHelper.cancelCreditLimit(loanApplyFromDB,null,true);
                    CreditLimitServiceHelper.confirmCreditLimit(data,null,true,data.getDate("startdate"));
                }

                if (EmptyUtil.isEmpty(creditlimit) && EmptyUtil.isNoEmpty(usedcreditlimit)){
                    CreditLimitServiceHelper.cancelCreditLimit(loanApplyFromDB,null,true);
                }
            }
        }
    }

    /**
     * 清理数据，避免非法赋值
     * @param data
     */
    private void clearVal(DynamicObject data) {
        String interestType = data.getString("interesttype");
        // For any interest type other than float, the floating-rate fields are reset to empty,
        // zero or null.
        if (!InterestTypeEnum.FLOAT.getValue().equals(interestType)){  //非浮动利率时清空浮动相关字段
            data.set("ratecyclesign", "");
            data.set("ratecycle",0);
            data.set("ratetype",null);
            data.set("ratesign","");
            data.set("ratefloatpoint",0);
        }
        // A zero interest rate forces floatingratio to 0.
        if(data.getBigDecimal("interestrate").compareTo(BigDecimal.ZERO) == 0){
            data.set("floatingratio", 0);
        }
        String repayWay = data.getString("repaymentway");
        // The settlement plan is kept only for the repayment ways bqhbdqhx, dqhbdqhx and zdyhk;
        // every other value, including an empty one, clears it.
        if(!RepaymentWayEnum.bqhbdqhx.getValue().equals(repayWay) && !RepaymentWayEnum.dqhbdqhx.getValue().equals(repayWay)
                && !RepaymentWayEnum.zdyhk.getValue().equals(repayWay)){  //其他还款方式清空结息方案
            data.set("interestsettledplan", null);

        }
    }

}
