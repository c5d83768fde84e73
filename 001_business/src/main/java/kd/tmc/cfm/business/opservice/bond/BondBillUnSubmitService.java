/*
 * Reverts credit-limit and bond-limit usage of bond financing bills when their submission is
 * withdrawn. Each bill's in-memory investor entries are checked for credit limits. If any exist,
 * the credit is cancelled and then confirmed again. When an occupied bond limit is set, it is
 * handed back through the helper shared by unsubmit and unaudit.
 */
package kd.tmc.cfm.business.opservice.bond;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.tmc.cfm.common.helper.BondLimitHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.CreditLimitServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class BondBillUnSubmitService extends AbstractTmcBizOppService {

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

            //删除真实法人、授信单
            DynamicObjectCollection investEntrys = dataEntity.getDynamicObjectCollection("investor_entry");
            // Counts in the loaded entries instead of querying the stored bill as save and submit
            // do; for example, two entries of which one has an e_creditlimit give a count of 1,
            // which is enough to rebuild.
            long creditCount = investEntrys.stream().filter(o -> EmptyUtil.isNoEmpty(o.getDynamicObject("e_creditlimit"))).count();
            if(creditCount > 0){
                // Cancel runs before confirm and passes false here, where save and submit pass
                // true; confirm then passes true, as an ordinary save does.
                CreditLimitServiceHelper.cancelCreditLimit(dataEntity, null, false);
                //重新生成授信
                CreditLimitServiceHelper.confirmCreditLimit(dataEntity, null, true, dataEntity.getDate("bizdate"));
            }

            //取消占用额度，回退额度
            BigDecimal drawAmount = dataEntity.getBigDecimal("drawamount");
            DynamicObject occupyBondLimit = dataEntity.getDynamicObject("occupybondlimit");
            // Without an occupied bond limit nothing is done; unlike save and submit, old
            // occupation records are not cleaned up here.
            if(occupyBondLimit!=null){
                Object pkValue = occupyBondLimit.getPkValue();
                BondLimitHelper.changeLimitOnUnsubmitOrUnAudit(dataEntity, pkValue, drawAmount);
            }
        }

    }
}
