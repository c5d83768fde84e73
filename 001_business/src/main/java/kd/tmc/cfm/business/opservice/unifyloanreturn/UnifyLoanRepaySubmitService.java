/*
 * On submit, marks each bill flagged as unified borrow-and-repay as unified credit and recomputes
 * its synthesised rate from the source entry rows in the selector. Changes go onto the passed
 * entities; no save is called here.
 */
package kd.tmc.cfm.business.opservice.unifyloanreturn;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.cfm.common.helper.UnifyLoanRepayHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;

/**
 * 统借统还 业务处理服务
 * 统筹利率计算
 */
public class UnifyLoanRepaySubmitService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("isunifyloanreturn");
        selector.add("isunifycredit");
        selector.add("unifyloanfrom_entry");
        selector.add("unifyloanfrom_entry.e_newloanrate");
        selector.add("unifyloanfrom_entry.e_generalrate");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject loanBill : dataEntities) {
            // Bills without the flag are left untouched.
            if (loanBill.getBoolean("isunifyloanreturn")) {
                loanBill.set("isunifycredit", true);
                UnifyLoanRepayHelper.calcSynthesiseRate(loanBill);
            }
        }
    }
}
