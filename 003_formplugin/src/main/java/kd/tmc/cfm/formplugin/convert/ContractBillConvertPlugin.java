/*
 * Fills defaults and trade-finance details on each contract bill produced by a conversion.
 * afterConvert finds the target main-entity rows and passes each one to setTradeFinInfo. That
 * method first gives a blank repayment way a default. Then, when the linked loan apply points to a
 * letter-of-credit source bill (lc_arrival or lc_present) with a positive id, it loads that bill
 * and rebuilds tradefin_entry as a single row.
 */
package kd.tmc.cfm.formplugin.convert;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.tmc.cfm.common.enums.RelationTypeEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class ContractBillConvertPlugin extends AbstractConvertPlugIn {

    @Override
    public void afterConvert(AfterConvertEventArgs e) {
        super.afterConvert(e);
        ExtendedDataEntitySet targetExtDataEntitySet = e.getTargetExtDataEntitySet();
        // Only rows of the target main entity are picked up, so the loop touches contract bills
        // and no other entities in the set.
        ExtendedDataEntity[] extendedDataEntities = targetExtDataEntitySet.FindByEntityKey(getTgtMainType().getName());
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject contractBillDO = extendedDataEntity.getDataEntity();
            setTradeFinInfo(contractBillDO);
        }
    }
    
    private void setTradeFinInfo(DynamicObject contractBillDO){
    	
    	DynamicObject loanApplyF7 = contractBillDO.getDynamicObject("loanapply");
    	String repaymentWay = contractBillDO.getString("repaymentway");
    	
    	// The default is applied before the loan-apply check, so contracts with no loan apply
    	// still get a repayment way.
    	if (EmptyUtil.isEmpty(repaymentWay)){
    		contractBillDO.set("repaymentway", RepaymentWayEnum.bqhbdqhx);
    	}
    	
		if (EmptyUtil.isEmpty(loanApplyF7)){
			return;
		}
		
		String sourceBillType = loanApplyF7.getString("sourcebilltype");
		long sourceBillId = loanApplyF7.getLong("sourcebillid");
		
		List<String> lcSourceTypes = Arrays.asList("lc_arrival","lc_present");
		//从信用证来源带出融资信息至合同
		if (lcSourceTypes.contains(sourceBillType) && sourceBillId > 0){
			// The source bill type string doubles as the entity key to load, which is why it must
			// be one of the two listed keys.
			DynamicObject lcBill = TmcDataServiceHelper.loadSingle(sourceBillId, sourceBillType);
			// The organisation and the counterparty swap roles by type: for lc_arrival the org
			// name is the letter side and benefiterother is the beneficiary; for lc_present it is
			// the reverse.
			String letter = "lc_arrival".equals(sourceBillType) ? lcBill.getDynamicObject("org").getString("name") : lcBill.getString("benefiterother");
			String beneficiaryer = "lc_present".equals(sourceBillType) ? lcBill.getDynamicObject("org").getString("name") : lcBill.getString("benefiterother");
			
			DynamicObjectCollection tradeEntry = contractBillDO.getDynamicObjectCollection("tradefin_entry");
			// Clearing first leaves exactly one trade-finance row, so a repeated conversion does
			// not pile up copies.
			tradeEntry.clear();
			DynamicObject newEntry = tradeEntry.addNew();
			// lc_arrival maps to relation type IL; the only other accepted type, lc_present, maps
			// to EL.
			newEntry.set("e_tf_relationtype", "lc_arrival".equals(sourceBillType) ? RelationTypeEnum.IL.getValue() : RelationTypeEnum.EL.getValue());
			newEntry.set("e_tf_relatebillno", lcBill.getString("billno"));
			newEntry.set("e_tf_letter", letter);
			newEntry.set("e_tf_beneficiary", beneficiaryer);
			newEntry.set("e_tf_expiredate", lcBill.getDate("endpaydate"));
			newEntry.set("e_tf_unpaidamount", lcBill.getBigDecimal("todoamount"));
			newEntry.set("e_tf_currency", lcBill.getDynamicObject("arrivalcurrency"));
			newEntry.set("e_tf_relatebillid", lcBill.getPkValue());// 关联单据ID
		}
    }
    
}
