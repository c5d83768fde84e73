/*
 * For each bond bill plan being saved, a perpetual bond product forces the plan's end date to the
 * common maximum date and recomputes the term from the start date. Then, for every plan,
 * BondInvestorHelper removes the credit-limit usage held by its investor entries, keyed by the
 * plan id. The selector loads the investor entry rows and their e_creditlimit_inv field so that
 * this step can read them.
 */
package kd.tmc.cfm.business.opservice.bondbillplan;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.tmc.cfm.business.helper.BondInvestorHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

public class BondBillPlanSaveService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        List<String> selector = new ArrayList<>(20);
        selector.add("investor_entry");
        selector.add("investor_entry.e_creditlimit_inv");
        selector.add("syncbizdate");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
    	for (final DynamicObject dataEntity : dataEntities) {
    	    DynamicObject finProduct = dataEntity.getDynamicObject("finproduct");

    	    if (EmptyUtil.isNoEmpty(finProduct)) {
    	        boolean isPerpetual = finProduct.getBoolean("perpetualbond");
    	        // Both calls use DateUtils.getCommonMaxDate(), so the stored term always covers
    	        // exactly the span from startdate to the stored enddate.
    	        if (isPerpetual) {
    	            dataEntity.set("enddate", DateUtils.getCommonMaxDate());
    	            dataEntity.set("term", DateUtils.getDiff_ymd(dataEntity.getDate("startdate"), DateUtils.getCommonMaxDate()));
    	        }
    	    }

    		DynamicObjectCollection investEntrys = dataEntity.getDynamicObjectCollection("investor_entry");
            // Runs for every plan, including one with no financial product, and passes the plan's
            // own id with the entry field whose credit-limit usage is cleared.
            BondInvestorHelper.deleteCreditLimitUse(dataEntity.getLong("id"), investEntrys, "e_creditlimit_inv");
    	}
    }
}
