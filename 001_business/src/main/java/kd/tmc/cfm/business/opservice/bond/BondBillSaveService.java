/*
 * Rebuilds the credit-limit and bond-limit bookkeeping of bond financing bills on save, then
 * normalises their expiry fields. Each bill first has any stored credit limit cancelled and its
 * credit usage cleared against the current investor entries. Credit is confirmed again when the
 * helper returns any limits. The operation variable byInit switches both the confirm flag and the
 * bond-limit update between initialisation saves and ordinary saves. Last, the linked financing
 * product decides whether the bill gets a maximum expiry date or loses its first-redemption
 * fields.
 */
package kd.tmc.cfm.business.opservice.bond;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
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
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

public class BondBillSaveService extends AbstractTmcBizOppService {


    /**
     * repayamount feeds the initialisation branch of the bond-limit update, and finproduct feeds
     * the expiry handling at the end of process.
     */
    @Override
    public List<String> getSelector() {
        List<String> fields = new ArrayList<>(20);
        fields.add("investor_entry");
        fields.add("e_creditlimit");
        fields.add("drawamount");
        fields.add("occupybondlimit");
        fields.add("repayamount");
        fields.add("org");
        fields.add("bizdate");
        fields.add("expiredate");
        fields.add("billno");
        fields.add("finproduct");
        fields.add("condition_entry_er");
        return fields;
    }

    public void process(DynamicObject[] dataEntities) throws KDException {

        for(DynamicObject dataEntity : dataEntities){
            BigDecimal drawAmount = dataEntity.getBigDecimal("drawamount");
            BigDecimal repayAmount = dataEntity.getBigDecimal("repayamount");
            DynamicObject occupyBondLimit = dataEntity.getDynamicObject("occupybondlimit");

            //处理投资人信息的授信使用和真实法人和授信单
            DynamicObjectCollection oldBill = QueryServiceHelper.query("cfm_loanbill_bond", "id,investor_entry.e_creditlimit",
                    new QFilter[]{new QFilter("id", "=", dataEntity.getPkValue()), new QFilter("investor_entry.e_creditlimit", "!=", 0)});
            // Only stored investor entries with a non-zero e_creditlimit count here, so a bill
            // that is not yet stored has nothing to cancel and skips this step.
            if(EmptyUtil.isNoEmpty(oldBill)){
                //删除真实法人、授信单。
                CreditLimitServiceHelper.cancelCreditLimit(dataEntity, null, true);
            }

            //清理授信使用信息
            DynamicObjectCollection investEntrys = dataEntity.getDynamicObjectCollection("investor_entry");
            // The in-memory, possibly edited, investor entries are passed to the helper; the set
            // it returns decides whether credit is confirmed again below.
            Set<Long> investLimits = BondInvestorHelper.deleteCreditLimitUse(dataEntity.getLong("id"), investEntrys, "e_creditlimit");

            // byInit must equal the exact string "true"; a missing variable or any other value is
            // treated as an ordinary save.
            boolean isInit = "true".equals(this.operationVariable.get("byInit"));
            //生成授信与授信使用、授信单
            if(EmptyUtil.isNoEmpty(investLimits)) {
                // The third argument is the negation of isInit: an initialisation save passes
                // false and an ordinary save passes true, both dated by bizdate.
                CreditLimitServiceHelper.confirmCreditLimit(dataEntity, null, !isInit, dataEntity.getDate("bizdate"));
            }

            //处理占用额度：初始化与普通保存分别处理
            if(occupyBondLimit!=null){
                Object pkValue = occupyBondLimit.getPkValue();
                // An initialisation save passes both drawamount and repayamount to the helper,
                // while an ordinary save passes only drawamount.
                if(isInit){
                    BondLimitHelper.changeLimitOnInitSave(dataEntity, pkValue, drawAmount, repayAmount);
                }else{
                    BondLimitHelper.changeLimitOnSave(dataEntity, pkValue, drawAmount);
                }
            } else {
                //删除占用授信额度信息
                BondLimitHelper.deleteOldOccupyLimit(dataEntity, null);
            }

            //处理到期日。
            DynamicObject finProduct = dataEntity.getDynamicObject("finproduct");
            // Without a financing product, the expiry and redemption fields are left as entered.
            if(EmptyUtil.isNoEmpty(finProduct)){
                boolean isPerpetual = finProduct.getBoolean("perpetualbond");   //产品为永续债且到期日为空时，到期日设为最大日期
                Date expireDate = dataEntity.getDate("expiredate");
                // A perpetual product with a blank expiry date gets the common maximum date; an
                // expiry date the user entered is kept.
                if(isPerpetual && EmptyUtil.isEmpty(expireDate)) {
                    dataEntity.set("expiredate", DateUtils.getCommonMaxDate());
                }
                // For a non-perpetual product, the first redemption date and term are always
                // cleared.
                if(!isPerpetual){
                    dataEntity.set("firstredeemdate", null);
                    dataEntity.set("firstredeemterm", null);
                }
            }
        }


    }

}
