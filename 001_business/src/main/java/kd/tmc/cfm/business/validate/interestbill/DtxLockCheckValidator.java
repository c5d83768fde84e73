/*
 * Blocks an operation on bills whose distributed transaction TxCheckUtil reports as locked. The
 * whole check is skipped when the "settleautopush" option variable is present, as in the push
 * flow. Otherwise every bill id is sent in one batch lookup. Each bill found locked gets an error
 * that names receipt or payment processing, chosen by its entity type.
 */
package kd.tmc.cfm.business.validate.interestbill;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.kdtx.sdk.check.TxCheckUtil;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
* @Description 单据的分布式事务被锁定时不允许操作
*/
public class DtxLockCheckValidator extends AbstractTmcBizOppValidator {
    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        Map<String, String> variables = this.getOption().getVariables();
        String innerAutoPushFlag = variables.get("settleautopush");
        // 下推流程直接放行
        if(EmptyUtil.isEmpty(innerAutoPushFlag)){
            // Collects the ids of all bills as strings, so one lookup covers the whole batch
            // instead of one call per bill.
            List<String> ids = Arrays.stream(dataEntity).map(v -> v.getDataEntity().getString("id")).collect(Collectors.toList());
            List<String> lockedIds = TxCheckUtil.getLocked(ids);
            for(ExtendedDataEntity extendData:dataEntity){
                DynamicObject data = extendData.getDataEntity();
                // The membership test uses the same string form of id that was sent to the lookup.
                if(lockedIds.contains(data.getString("id"))){
                    this.addErrorMessage(extendData, ResManager.loadKDString("审核下推%s的分布式事务执行失败或正在执行中，请稍后重试。", "InterestBillDistTransactionValidator_0", "tmc-cfm-business", new Object[]{getCasBillName(data)}));
                }
            }
        }
    }

    /**
     * The loan bill entities ifm_loanbill and cfm_loanbill get the receipt-processing label; any
     * other entity type, such as an interest bill, gets the payment-processing label.
     */
    private String getCasBillName(DynamicObject data){
        String entityName = data.getDynamicObjectType().getName();
        if(StringUtils.equals(entityName, "ifm_loanbill") || StringUtils.equals(entityName, "cfm_loanbill")){
            // 收款处理
            return ResManager.loadKDString("收款处理", "InterestBillDistTransactionValidator_1", "tmc-cfm-business", new Object[0]);
        }else {
            return ResManager.loadKDString("付款处理", "InterestBillDistTransactionValidator_2", "tmc-cfm-business", new Object[0]);
        }
    }
}
