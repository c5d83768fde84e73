/*
 * Stand-in for the treasury base library's guarantee-use validator on save or submit: each row of the
 * bill's guarantee entry (entry_gcontract) names a guarantee contract, once only, with a positive
 * guarantee amount.
 */
package kd.tmc.fbp.business.validate.guaranteeuse;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

public class GuaranteeUseSaveOrSubmitValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("entry_gcontract.gcontract");
        selector.add("entry_gcontract.gamount");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) {
        for (ExtendedDataEntity data : dataEntities) {
            Set<Object> seen = new HashSet<>();
            int seq = 0;
            for (DynamicObject row : data.getDataEntity().getDynamicObjectCollection("entry_gcontract")) {
                seq++;
                DynamicObject gContract = row.getDynamicObject("gcontract");
                if (gContract == null) {
                    addErrorMessage(data, String.format("担保信息第%s行：担保合同不能为空。", seq));
                } else if (!seen.add(gContract.getPkValue())) {
                    addErrorMessage(data, String.format("担保信息第%s行：担保合同重复。", seq));
                }
                BigDecimal amount = row.getBigDecimal("gamount");
                if (amount == null || amount.signum() <= 0) {
                    addErrorMessage(data, String.format("担保信息第%s行：担保金额必须大于0。", seq));
                }
            }
        }
    }
}
