package kd.tmc.cfm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 产品工厂取值: the bill's own product factory, or the default one when the bill has none.
 */
public class DefaultProductFactoryHelper {

    private static final String PRODUCT_FACTORY = "cfm_productfactory";

    /**
     * Reloads the bill's product factory in full, since the bill's reference may carry only some
     * fields. A bill without one gets the default: a new, unsaved factory that calls interest,
     * like the filters elsewhere that treat productfactory = 0 as iscallint; its other flags are
     * off.
     */
    public static DynamicObject getProductFactoryOrDefault(DynamicObject bill) {
        DynamicObject pf = bill.getDynamicObject("productfactory");
        if (pf != null) {
            // A reference to a factory that no longer exists falls through to the default, as if
            // there were no factory.
            DynamicObject stored = BusinessDataServiceHelper.loadSingle(pf.getPkValue(), PRODUCT_FACTORY);
            if (stored != null) {
                return stored;
            }
        }
        // The default is never saved. Each call returns a new object, so changes made to it do not
        // carry over.
        DynamicObject defaultPf = BusinessDataServiceHelper.newDynamicObject(PRODUCT_FACTORY);
        defaultPf.set("iscallint", Boolean.TRUE);
        return defaultPf;
    }
}
