/*
 * Backs the audit of unified borrow-and-repay bills. The selector asks for header interest terms,
 * rate adjustment rows and unified loan source rows, which the helper reads. Processing first
 * updates the related loans, then recomputes rates and saves only when the operation carries an
 * ENTRY_SAVE variable.
 */
package kd.tmc.cfm.business.opservice.unifyloanreturn;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cfm.common.helper.UnifyLoanRepayHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 统借统还审核 业务处理服务
 */
public class UnifyLoanRepayConfirmService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        // Extends the base selector so header, rate adjustment and source entry fields are loaded
        // for the helper.
        List<String> selector = super.getSelector();
        selector.add("billno");
        selector.add("id");
        selector.add("org");
        selector.add("startintdate");
        selector.add("term");
        selector.add("expiredate");
        selector.add("interesttype");
        selector.add("loanrate");
        selector.add("ratefloatpoint");
        selector.add("ratesign");
        selector.add("rateadjust_entry");
        selector.add("rateadjust_entry.ra_effectdate");
        selector.add("rateadjust_entry.ra_yearrate");
        selector.add("isunifyloanreturn");
        selector.add("unifyloanfrom_entry");
        selector.add("unifyloanfrom_entry.e_loanbillid");
        selector.add("unifyloanfrom_entry.e_useamt");
        selector.add("unifyloanfrom_entry.e_payamt");
        selector.add("unifyloanfrom_entry.e_notpayint");
        selector.add("unifyloanfrom_entry.e_payint");
        selector.add("unifyloanfrom_entry.e_useloanamt");
        selector.add("unifyloanfrom_entry.e_newloanrate");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        // Related loans are updated before any rate recalculation, for every bill passed in.
        UnifyLoanRepayHelper.updateRelateLoanUnify(dataEntities);

        // Without a non-empty ENTRY_SAVE variable the bills are neither recalculated nor saved
        // here.
        String entrySave = getOperationVariable().get("ENTRY_SAVE");
        if (EmptyUtil.isNoEmpty(entrySave)) {
            // 统筹利率计算
            for (DynamicObject loanBill : dataEntities) {
                UnifyLoanRepayHelper.calcSynthesiseRate(loanBill);
            }
            // 保存
            SaveServiceHelper.save(dataEntities);
        }
    }
}
