/*
 * Releases the credit and bond-limit links of bond financing bills as they are deleted. For each
 * bill, process reads the saved copy of cfm_loanbill_bond and cancels its credit limit if any
 * stored investor entry carries one. It then clears credit-limit usage keyed on the bill id.
 * Finally it either returns the occupied bond limit or removes leftover occupation records.
 */
package kd.tmc.cfm.business.opservice.bond;

import java.util.ArrayList;
import java.util.List;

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

public class BondBillDeleteService extends AbstractTmcBizOppService {

    /**
     * investor_entry and e_creditlimit feed the credit cleanup, and occupybondlimit feeds the
     * limit rollback in process.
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
            //已保存的投资人分录存在授信时，手动处理授信与绑定关系
            DynamicObjectCollection oldBill = QueryServiceHelper.query("cfm_loanbill_bond", "id,investor_entry.e_creditlimit",
                    new QFilter[]{new QFilter("id", "=", dataEntity.getPkValue()), new QFilter("investor_entry.e_creditlimit", "!=", 0)});
            // The query keeps only stored investor entries whose e_creditlimit is non-zero, so a
            // bill whose entries all lack a credit limit returns empty and skips
            // cancelCreditLimit.
            if(EmptyUtil.isNoEmpty(oldBill)){
                //删除真实法人、授信单。
                CreditLimitServiceHelper.cancelCreditLimit(dataEntity, null, true);
            }

            //取消授信设置与投资人绑定的授信使用信息
            BondInvestorHelper.deleteCreditLimitUse(dataEntity.getLong("id"), null, "e_creditlimit");

            //回退占用额度信息
            DynamicObject occupyBondLimit = dataEntity.getDynamicObject("occupybondlimit");
            // With an occupied bond limit, its primary key is passed so the helper can return the
            // occupation; without one, any old occupation record tied to the bill is deleted
            // instead.
            if(occupyBondLimit!=null){
                Object pkValue = occupyBondLimit.getPkValue();
                BondLimitHelper.changeLimitOnDelete(dataEntity, pkValue);
            } else {
                //删除占用授信额度信息
                BondLimitHelper.deleteOldOccupyLimit(dataEntity, null);
            }

        }
    }

}
