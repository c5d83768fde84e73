/*
 * Re-derives credit-limit and bond-limit usage for bond financing bills when they are submitted.
 * Each bill follows the same sequence as on save: stored credit limits are cancelled, credit usage
 * is cleared against the current investor entries, and credit is confirmed again if the helper
 * returns any limits. The occupied bond limit is then updated, or old occupation records are
 * removed when the bill has none. Unlike save, the confirm call always passes false as its third
 * argument and the limit update uses the submit variant.
 */
package kd.tmc.cfm.business.opservice.bond;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.business.helper.BondInvestorHelper;
import kd.tmc.cfm.common.helper.BondLimitHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.CreditLimitServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class BondBillSubmitService extends AbstractTmcBizOppService {

    /**
     * Loads the investor entries with their credit limits, plus drawamount and occupybondlimit,
     * which process reads.
     */
    @Override
    public List<String> getSelector() {
        List<String> fields = new ArrayList<>(20);
        fields.add("billno");
        fields.add("investor_entry");
        fields.add("e_creditlimit");
        fields.add("drawamount");
        fields.add("occupybondlimit");
        fields.add("org");
        fields.add("bizdate");
        fields.add("expiredate");
        fields.add("billno");
        return fields;
    }

    public void process(DynamicObject[] dataEntities) throws KDException {
        for(DynamicObject dataEntity : dataEntities){
            BigDecimal drawAmount = dataEntity.getBigDecimal("drawamount");
            DynamicObject occupyBondLimit = dataEntity.getDynamicObject("occupybondlimit");

            //处理投资人信息的授信使用和真实法人和授信单
            DynamicObjectCollection oldBill = QueryServiceHelper.query("cfm_loanbill_bond", "id,investor_entry.e_creditlimit",
                    new QFilter[]{new QFilter("id", "=", dataEntity.getPkValue()), new QFilter("investor_entry.e_creditlimit", "!=", 0)});
            // The filter is applied to the stored bill with a non-zero e_creditlimit, so only
            // credit limits that are already persisted get cancelled.
            if(EmptyUtil.isNoEmpty(oldBill)){
                //删除真实法人、授信单。
                CreditLimitServiceHelper.cancelCreditLimit(dataEntity, null, true);
            }

            //清理授信使用信息
            DynamicObjectCollection investEntrys = dataEntity.getDynamicObjectCollection("investor_entry");
            // The returned set of limits decides whether confirmCreditLimit runs; an empty set
            // means credit is not confirmed again.
            Set<Long> investLimits = BondInvestorHelper.deleteCreditLimitUse(dataEntity.getLong("id"), investEntrys, "e_creditlimit");
            //生成授信与授信使用、授信单
            if(EmptyUtil.isNoEmpty(investLimits)) {
                // The third argument is fixed to false on submit, whereas an ordinary save passes
                // true; bizdate supplies the date.
                CreditLimitServiceHelper.confirmCreditLimit(dataEntity, null, false, dataEntity.getDate("bizdate"));
            }

            //处理占用授信
            if(occupyBondLimit!=null){
                Object pkValue = occupyBondLimit.getPkValue();
                // Submit uses the submit-specific helper with drawamount only; a bill without an
                // occupied limit drops its old occupation records instead.
                BondLimitHelper.changeLimitOnSubmit(dataEntity, pkValue, drawAmount);
            } else {
                //删除占用授信额度信息
                BondLimitHelper.deleteOldOccupyLimit(dataEntity, null);
            }
        }
    }
}
