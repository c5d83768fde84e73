package kd.tmc.cfm.business.opservice.rateadjust;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;

/**
 * 利率调整单保存/提交: a loan row without its own effect date takes the bill's adjust effect date,
 * and a row without a rate adjust date takes its effect date, as the form does when the dates
 * are entered.
 */
public class RateAdjustBillSaveService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        // Both dates of each row are read and may be written in process, so they must be loaded.
        List<String> selector = super.getSelector();
        selector.add("adjusteffectdate");
        selector.add("entry");
        selector.add("entry.ladjusteffectdate");
        selector.add("entry.lrateadjustdate");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject rateAdjustBill : dataEntities) {
            Date headEffectDate = rateAdjustBill.getDate("adjusteffectdate");
            for (DynamicObject entry : rateAdjustBill.getDynamicObjectCollection("entry")) {
                // Order matters: the effect date is filled first so that the rate adjust date
                // below can fall back to it. If the head date is empty too, both stay null.
                if (entry.getDate("ladjusteffectdate") == null) {
                    entry.set("ladjusteffectdate", headEffectDate);
                }
                // Dates already set on a row are never overwritten.
                if (entry.getDate("lrateadjustdate") == null) {
                    entry.set("lrateadjustdate", entry.getDate("ladjusteffectdate"));
                }
            }
        }
    }
}
