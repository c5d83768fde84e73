/*
 * Overrides only the validator factory for the product factory save, leaving getBizOppService to
 * whatever TmcOperationServicePlugIn defines.
 */
package kd.tmc.cfm.opplugin.productfactory;

import kd.tmc.cfm.business.validate.productfactory.ProductFactorySaveValidator;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 产品工厂保存
 */
public class ProductFactorySaveOp extends TmcOperationServicePlugIn {

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new ProductFactorySaveValidator();
    }
}
