/*
 * Backs the reverse audit of unified borrow-and-repay bills: the selector loads the flag and the
 * source entry amounts, interest and loan bill keys, and processing hands all bills to the helper
 * to remove the links set up by the audit.
 */
package kd.tmc.cfm.business.opservice.unifyloanreturn;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.cfm.common.helper.UnifyLoanRepayHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;

/**
 * 统借统还反审核 业务处理服务
 */
public class UnifyLoanRepayUnConfirmService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        List<String> sic = super.getSelector();
        sic.add("isunifyloanreturn");
        sic.add("unifyloanfrom_entry");
        sic.add("unifyloanfrom_entry.e_loanbillid");
        sic.add("unifyloanfrom_entry.e_useamt");
        sic.add("unifyloanfrom_entry.e_payamt");
        sic.add("unifyloanfrom_entry.e_notpayint");
        sic.add("unifyloanfrom_entry.e_payint");
        sic.add("unifyloanfrom_entry.e_useloanamt");
        return sic;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        UnifyLoanRepayHelper.removeRelateLink(dataEntities);
    }
}
