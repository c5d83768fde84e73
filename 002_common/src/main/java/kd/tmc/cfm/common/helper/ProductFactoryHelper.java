/*
 * Answers yes-or-no questions about a product factory record from its flag and enum fields. Each
 * check returns false for a null record instead of throwing.
 */
package kd.tmc.cfm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.cfm.common.enums.CalcIntWayEnum;
import kd.tmc.cfm.common.enums.LookBackTypeEnum;

public class ProductFactoryHelper {

    /**
     * @deprecated
     * @use isObserve
     * 是否SOFR贷款
     * @param productFactory
     * @return
     */
    @Deprecated
    public static boolean isSofrRate(DynamicObject productFactory) {
        return productFactory != null && productFactory.getBoolean("issofrrate");
    }

    /**
     * 是否为观察型
     * @param productFactory
     * @return
     */
    public static boolean isObserve(DynamicObject productFactory) {
        // Decided only by lookbacktype through LookBackTypeEnum, without checking issofrrate.
        return productFactory != null && LookBackTypeEnum.isObserve(productFactory.getString("lookbacktype"));
    }

    /**
     * @deprecated
     * @use CalcIntWayEnum isPostposition
     * 是否 SOFR-后置付息
     * @param productFactory 产品类型
     * @return
     */
    @Deprecated
    public static boolean isPostposition(DynamicObject productFactory) {
        // True only when issofrrate is set and CalcIntWayEnum reports calcintway as postposition.
        return productFactory != null && productFactory.getBoolean("issofrrate")
                && CalcIntWayEnum.isPostposition(productFactory.getString("calcintway"));
    }

    /**
     * @deprecated
     * SOFR-是否复利
     * @param productFactory 产品类型
     * @return
     */
    @Deprecated
    public static boolean iscCallCompint(DynamicObject productFactory) {
        // Both issofrrate and iscallcompint must be true.
        return productFactory != null && productFactory.getBoolean("issofrrate")
                && productFactory.getBoolean("iscallcompint");
    }

}
