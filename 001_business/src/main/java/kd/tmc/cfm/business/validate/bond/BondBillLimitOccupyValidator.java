/*
 * Checks each bond bill that refers to a registration limit against that limit before the bill may
 * occupy it. For every entity with an occupybondlimit reference, the limit is reloaded from
 * "bdim_bond_limit" with its status, enable flag, validity dates, available amount and occupancy
 * entries. Status, enable flag, issue date range and amount are then tested in turn. Each failed
 * test adds its own message instead of throwing, so one bill can collect several errors. Bills
 * without a limit reference are not checked.
 */
package kd.tmc.cfm.business.validate.bond;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

public class BondBillLimitOccupyValidator extends AbstractTmcBizOppValidator {


    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        // Each entity is checked on its own; no totals are carried between bills in the same
        // batch.
        for(ExtendedDataEntity extendedDataEntity : dataEntity ){
            DynamicObject entity = extendedDataEntity.getDataEntity();
            DynamicObject occupybondlimit =entity.getDynamicObject("occupybondlimit");
            Date  bizdate = entity.getDate("bizdate");
            BigDecimal drawAmount = entity.getBigDecimal("drawamount");
            if(occupybondlimit!=null){
                // The limit is read again by primary key rather than taken from the bill, so the
                // checks use the stored availamt and occupancy entries.
                DynamicObject limit = TmcDataServiceHelper.loadSingle(occupybondlimit.getPkValue(),"bdim_bond_limit",
                        "status,enable,effectdate,expirydate,availamt,entry.limitbillid,entry.limitadvanceamt");
                String billstatus=limit.getString("status");
                Date effectdate= limit.getDate("effectdate");
                Date expirydate= limit.getDate("expirydate");
                String enable= limit.getString("enable");
                BigDecimal availamt= limit.getBigDecimal("availamt");
                DynamicObjectCollection entry = limit.getDynamicObjectCollection("entry");

                if (!"C".equals(billstatus)) {
                    addErrorMessage(extendedDataEntity, ResManager.loadKDString("注册额度的单据状态不是已审核，请修改占用注册额度。", "BondLimitOccupyOpValidator_0", "tmc-cfm-business"));
                }
                if ("0".equals(enable)) {
                    addErrorMessage(extendedDataEntity, ResManager.loadKDString("注册额度的使用状态不可用，请修改占用注册额度。", "BondLimitOccupyOpValidator_1", "tmc-cfm-business"));
                }
                // Both bounds are inclusive: a bizdate equal to effectdate or expirydate passes,
                // because after and before are strict comparisons.
                if (bizdate.after(expirydate) || bizdate.before(effectdate)) {
                    addErrorMessage(extendedDataEntity, ResManager.loadKDString("发行日期不在发行额度有效期内，请修改占用注册额度。", "BondLimitOccupyOpValidator_2", "tmc-cfm-business"));
                }

                // 已占用本单的额度需加回可用额度
                Optional<DynamicObject> firstEntryOptional = entry.stream().filter(e -> e.getLong("limitbillid") == (long)entity.getPkValue()).findFirst();
                // Only the first entry whose limitbillid equals this bill's key is added back, so
                // a bill saved again is not charged twice for what it already holds. For example,
                // availamt 100, this bill's entry 30 and drawamount 120 give an effective 130,
                // which passes.
                if (firstEntryOptional.isPresent()) {
                    DynamicObject dynamicObject = firstEntryOptional.get();
                    BigDecimal limitadvanceamt = dynamicObject.getBigDecimal("limitadvanceamt");
                    availamt= availamt.add(limitadvanceamt);
                }
                // A drawamount equal to the adjusted available amount passes; only a strictly
                // larger one is reported.
                if(drawAmount.compareTo(availamt) > 0) {
                    addErrorMessage(extendedDataEntity, ResManager.loadKDString("注册额度可用额度不足，请修改占用注册额度。", "BondLimitOccupyOpValidator_3", "tmc-cfm-business"));
                }
            }
        }
    }

}
