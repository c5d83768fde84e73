/*
 * Prepares bond-issue contracts on submit: each contract's not-drawn amount is set to its full
 * amount, and its lender nature is set to out-of-group. The selector adds the amount,
 * organisation, creditor, debtor and product fields needed by this and later steps.
 */
package kd.tmc.cfm.business.opservice.contractbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.cfm.common.enums.LenderNatureEnum;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;

/**
 * @Description 债券发行-提交
 */
public class ContractBondSubmitService extends AbstractTmcBizOppService{
    @Override
    public List<String> getSelector() {
        // Adds to the base field list; a field listed twice is harmless for loading.
        List<String> selector = super.getSelector();
        selector.add("notdrawamount");
        selector.add("amount");
        selector.add("registorg");
        selector.add("datasource");
        selector.add("lendernature");
        selector.add("org");
        selector.add("sourcebillid");
        selector.add("lenderapplyno");
        selector.add("datasource");

        selector.add("textcreditor");
        selector.add("returnreason");
        selector.add("creditorg");
        selector.add("creditor");
        selector.add("creditortype");
        selector.add("textcreditor");
        selector.add("debtortype");
        selector.add("debtor");
        selector.add("textdebtor");
        selector.add("finproduct");
        selector.add("productfactory");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject contract : dataEntities) {
            // The not-drawn amount is overwritten with the whole contract amount, whatever its
            // earlier value; for example, amount 1,000,000 gives notdrawamount 1,000,000.
            contract.set("notdrawamount", contract.getBigDecimal("amount"));

            // 借款人性质设置为集团外
            contract.set("lendernature", LenderNatureEnum.OUTGROUP.getValue());
        }
    }
}
